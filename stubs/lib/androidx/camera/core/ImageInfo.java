/*
 * Only getRotationDegrees is declared, unlike CameraX's ImageInfo, which also has getTimestamp.
 */
package androidx.camera.core;

/** Stand-in of CameraX's ImageInfo (camera-core is not served here). */
public interface ImageInfo {
    int getRotationDegrees();
}
