package app.client.core.model;

/** Marks a screen that prepares a broadcast. */
public interface BroadcastListener {
}
