/*
 * Unlike CameraX's ImageCapture, it has no builder, no takePicture and only one error code.
 */
package androidx.camera.core;

/**
 * Stand-in of CameraX's ImageCapture (camera-core is not served here): only the error codes and
 * the in-memory capture callback the app uses.
 */
public final class ImageCapture {
    public static final int ERROR_CAMERA_CLOSED = 3;

    private ImageCapture() {
    }

    /** Receives the captured image, or the error, on the executor given to takePicture. */
    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
            image.close();
        }

        public void onError(ImageCaptureException exception) {
        }
    }
}
