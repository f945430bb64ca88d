package androidx.camera.core;

/**
 * Stand-in of CameraX's ImageCaptureException (camera-core is not served here): the error a
 * failed capture of the camera stand-in reports.
 */
public class ImageCaptureException extends Exception {
    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
