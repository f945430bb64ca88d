/*
 * Holds either an SDP answer or an error text from the signaling server.
 */
package app.signal;

/**
 * The server's answer to a presenter or viewer offer: the SDP answer, or an error text.
 */
public class SignalingResponse {
    public String sdpAnswer;
    public String error;

    public SignalingResponse(String sdpAnswer, String error) {
        this.sdpAnswer = sdpAnswer;
        this.error = error;
    }

    @Override
    public String toString() {
        // Example: a 1200-character answer prints {sdpAnswer=1200 chars} and a null one prints 0
        // chars. A set error is printed instead of either.
        return error != null ? "{error='" + error + "'}" : "{sdpAnswer=" + (sdpAnswer == null ? 0 : sdpAnswer.length()) + " chars}";
    }
}
