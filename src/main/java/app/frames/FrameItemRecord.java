/*
 * Plain data holder: integer type, title and path, no-argument constructor.
 */
package app.frames;

public class FrameItemRecord {
    public int type;
    public String title;
    public String path;

    public FrameItemRecord() {}
}
