/*
 * Plain data holder: integer type, path and title, no-argument constructor.
 */
package app.frames;

public class FrameItemInfo {

    public int type;
    public String path;
    public String title;

    public FrameItemInfo() {}
}
