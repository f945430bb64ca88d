package com.fenleto.kurentowrapper;

/**
 * Stand-in of the peer wrapper's ToastableException (the real wrapper isn't available here): an error whose
 * message is meant to be shown to the user.
 */
public class ToastableException extends Exception {
    public ToastableException(String message) {
        super(message);
    }
}
