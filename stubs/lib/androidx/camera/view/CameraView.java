/*
 * No camera is ever opened. bindToLifecycle only records the owner and paints a flat preview
 * colour, and a capture is encoded from a bitmap. Camera-view's CameraView instead starts CameraX
 * preview and capture use cases on a real device.
 */
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/**
 * Stand-in of camera-view's CameraView (no served camera-view version has it, and there is no
 * camera device here): not the real thing. The preview is a solid colour per lens, and a capture
 * gives a JPEG image of that plain colour, delivered on the given executor.
 */
public class CameraView extends FrameLayout {
    private static final int LENS_FACING_FRONT = 0;
    private static final int LENS_FACING_BACK = 1;
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    private LifecycleOwner lifecycleOwner;
    private Integer lensFacing = LENS_FACING_BACK;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Opens the camera for the owner's lifecycle; it closes when the owner is destroyed. */
    public void bindToLifecycle(LifecycleOwner owner) {
        lifecycleOwner = owner;
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY && lifecycleOwner == source) {
                    lifecycleOwner = null;
                    setBackgroundColor(Color.BLACK);
                }
            }
        });
        setBackgroundColor(frameColor());
    }

    public void setCameraLensFacing(Integer lensFacing) {
        this.lensFacing = lensFacing;
        if (lifecycleOwner != null) setBackgroundColor(frameColor());
    }

    public void takePicture(Executor executor, final ImageCapture.OnImageCapturedCallback callback) {
        if (lifecycleOwner == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new ImageCaptureException(ImageCapture.ERROR_CAMERA_CLOSED,
                            "Not bound to a valid Camera", null));
                }
            });
            return;
        }
        // The frame size is the view's own size, or 640x480 before layout, and not a camera
        // capture resolution.
        int width = getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
        int height = getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(frameColor());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        frame.recycle();
        final ImageProxy proxy = new CapturedImage(jpeg.toByteArray(), width, height);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onCaptureSuccess(proxy);
            }
        });
    }

    /** The plain colour the stand-in camera sees: one for the front lens, one for the back. */
    private int frameColor() {
        return lensFacing != null && lensFacing == LENS_FACING_FRONT ? Color.rgb(70, 110, 160) : Color.rgb(90, 140, 90);
    }

    /** A captured JPEG in one plane, as CameraX gives an in-memory capture. */
    private static final class CapturedImage extends Image implements ImageProxy, ImageInfo {
        private final ByteBuffer data;
        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private boolean closed;

        CapturedImage(byte[] jpeg, int width, int height) {
            this.data = ByteBuffer.wrap(jpeg);
            this.width = width;
            this.height = height;
        }

        @Override
        public Image getImage() {
            return closed ? null : this;
        }

        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public int getRotationDegrees() {
            // Always 0 here, where CameraX reports the rotation derived from the sensor and
            // display.
            return 0;
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            if (closed) throw new IllegalStateException("Image is already closed");
            return new Plane[]{new Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return data.duplicate();
                }
            }};
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
