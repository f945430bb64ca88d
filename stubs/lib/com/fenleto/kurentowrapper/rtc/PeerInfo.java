package com.fenleto.kurentowrapper.rtc;

/** Stand-in of the peer wrapper's PeerInfo (the real wrapper isn't available here): which connection a callback is about. */
public class PeerInfo {
    public final String connectionId;
    public final boolean isLocal;

    public PeerInfo(String connectionId, boolean isLocal) {
        this.connectionId = connectionId;
        this.isLocal = isLocal;
    }

    @Override
    public String toString() {
        return connectionId;
    }
}
