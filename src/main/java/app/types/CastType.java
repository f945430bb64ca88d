/*
 * Lists the broadcast layouts; each layout carries a string value that is used both for parsing
 * and for its seat count.
 */
package app.types;

public enum CastType {

    singleVideo("1"),
    groupVideo4Seats("4"),
    groupVideo6Seats("6"),
    groupVideo9Seats("9"),
    audio("audio");

    public String value = "";

    CastType(String value) {
        this.value = value;
    }


    public static CastType fromValue(String value) {
        // Matches in declaration order and ignores case. Null or any unknown text, for example
        // "2", gives singleVideo, while "AUDIO" gives audio.
        if (value != null && value.equalsIgnoreCase(singleVideo.value)) {
            return singleVideo;
        }
        if (value != null && value.equalsIgnoreCase(groupVideo4Seats.value)) {
            return groupVideo4Seats;
        }
        if (value != null && value.equalsIgnoreCase(groupVideo6Seats.value)) {
            return groupVideo6Seats;
        }
        if (value != null && value.equalsIgnoreCase(groupVideo9Seats.value)) {
            return groupVideo9Seats;
        }
        if (value != null && value.equalsIgnoreCase(audio.value)) {
            return audio;
        }
        return singleVideo;
    }


    /**
     * For example, groupVideo6Seats gives 6 and singleVideo gives 3.
     */
    public int getSeatCount() {
        int seatCount = 3;
        try {
            // single video counts as 3 seats; non-numeric values fall back to 3
            String seatCountValue = (value.equalsIgnoreCase("1")) ? "3" : value;
            seatCount = Integer.parseInt(seatCountValue);
        } catch (Exception e) {
        }
        return seatCount;
    }
}
