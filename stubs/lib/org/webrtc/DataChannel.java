package org.webrtc;

import java.nio.ByteBuffer;

/**
 * Stand-in of org.webrtc.DataChannel (the native WebRTC engine can't load here). The peer stand-in opens no
 * data channels, so none of these is ever made by it; the type is here for the callbacks that name it.
 */
public class DataChannel {
    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    private State state = State.CONNECTING;
    private Observer observer;

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public State state() {
        return state;
    }
}
