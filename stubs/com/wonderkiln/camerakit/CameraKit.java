// Stand-in for com.wonderkiln.camerakit.CameraKit (CameraKit for Android). Not the real library:
// it is not served here and drives a camera device. See CameraView for what the stand-in does.
package com.wonderkiln.camerakit;

/**
 * CameraKit's constants.
 */
public final class CameraKit {

    private CameraKit() {
    }

    /** Constant values. */
    public static final class Constants {

        /** The camera on the back of the device. */
        public static final int FACING_BACK = 0;

        /** The camera on the screen side of the device. */
        public static final int FACING_FRONT = 1;

        private Constants() {
        }
    }
}
