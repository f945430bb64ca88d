/*
 * Only close, getImage and getImageInfo are declared; CameraX's ImageProxy also has getFormat,
 * getWidth, getHeight and getPlanes.
 */
package androidx.camera.core;

import android.media.Image;

/** Stand-in of CameraX's ImageProxy (camera-core is not served here): a captured image. */
public interface ImageProxy extends AutoCloseable {
    @Override
    void close();

    Image getImage();

    ImageInfo getImageInfo();
}
