/*
 * A single-method listener that hands a finished request's result back to its caller as an untyped
 * object.
 */
package com.dallalin.app.network.api;

/**
 * Receives the outcome of an APICalls request. The object passed is the retrofit2.Response of the
 * call, which the receiver casts to the Response type of the model it asked for.
 */
public interface ResponseCallBack {

    void onResponse(Object response);
}
