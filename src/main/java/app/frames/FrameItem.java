/*
 * Value holder for one frame: the constructor sets all three fields and the getters return the two
 * image strings unchanged.
 */
package app.frames;

/**
 * One frame from the server list: its id, the full image URL and the thumbnail URL.
 */
public class FrameItem {
    public int id;
    public String image;
    public String thumbnail;

    public FrameItem(int id, String image, String thumbnail) {
        this.id = id;
        this.image = image;
        this.thumbnail = thumbnail;
    }

    public String getImage() {
        return image;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
