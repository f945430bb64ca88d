/*
 * Holds one advertisement's image, link, caption and banner URLs, plus an enabled flag and a
 * display order.
 */
package app.model;

public class Advertisement {
    public String imageUrl;
    public String linkUrl;
    public String targetType;
    public String caption;
    public String bannerUrl;
    public boolean enabled;
    public int displayOrder;

    public String getImageUrl() {
        return imageUrl;
    }
}
