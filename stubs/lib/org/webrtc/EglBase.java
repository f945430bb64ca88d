package org.webrtc;

/** Stand-in of org.webrtc.EglBase (the native WebRTC engine can't load here): a rendering context handle, no GL. */
public class EglBase {
    /** The shareable context of an EglBase. */
    public interface Context {
    }

    private final Context context = new Context() {
    };
    private boolean released;

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        if (released) throw new IllegalStateException("EglBase released");
        return context;
    }

    public void release() {
        released = true;
    }
}
