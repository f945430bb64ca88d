package com.fenleto.kurentowrapper.rtc;

/**
 * Stand-in of the peer wrapper's CallConfig (the real wrapper isn't available here): how a peer captures and
 * encodes its media.
 */
public class CallConfig {
    public enum CaptureType { NATIVE, OPENGLES }

    public enum AudioCodec { OPUS }

    public enum VideoCodec { VP8, H264 }

    public enum CameraFacing { FRONT, BACK }

    /** Capture size, pixel format (ImageFormat) and frame rate of the camera. */
    public static class CaptureFormat {
        public final int width;
        public final int height;
        public final int imageFormat;
        public final double frameRate;

        public CaptureFormat(int width, int height, int imageFormat, double frameRate) {
            this.width = width;
            this.height = height;
            this.imageFormat = imageFormat;
            this.frameRate = frameRate;
        }

        /**
         * The real engine loads its camera capture tables here before formats are built; the stand-in has no
         * camera to probe, so there is nothing to load.
         */
        public static void prepare() {
        }

        @Override
        public String toString() {
            return width + "x" + height + "@" + frameRate;
        }
    }

    public final CaptureType captureType;
    public final AudioCodec audioCodec;
    public final int audioBandwidth;
    public final VideoCodec videoCodec;
    public final int videoBandwidth;
    public final CaptureFormat captureFormat;
    public CameraFacing cameraFacing;

    public CallConfig(CaptureType captureType, AudioCodec audioCodec, int audioBandwidth, VideoCodec videoCodec,
                      int videoBandwidth, CaptureFormat captureFormat, CameraFacing cameraFacing) {
        this.captureType = captureType;
        this.audioCodec = audioCodec;
        this.audioBandwidth = audioBandwidth;
        this.videoCodec = videoCodec;
        this.videoBandwidth = videoBandwidth;
        this.captureFormat = captureFormat;
        this.cameraFacing = cameraFacing;
    }
}
