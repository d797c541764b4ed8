/*
 * Hands out upload notification ids from one process-wide atomic counter, so calls from several
 * threads still get distinct ids. The first call in a process returns 1001 and the next 1002.
 */
package com.dallalin.app.utils.commons;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * App-wide values.
 */
public class Constants {

    /**
     * Upload notification ids start at 1001, so they never meet the push notifications, whose ids
     * are random numbers below 500.
     */
    private static final AtomicInteger notificationId = new AtomicInteger(1000);

    /**
     * A new id for an upload's notification; each call gives a different one.
     */
    public static int getNotificationID() {
        return notificationId.incrementAndGet();
    }
}
