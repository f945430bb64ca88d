/*
 * Holds a media item's URL, title, MIME type, duration in seconds, thumbnail and format.
 */
package app.model;

public class MediaInfo {
    public String url;
    public String title;
    public String mimeType;
    public int durationSeconds;
    public String thumbnailUrl;
    public String format;
}
