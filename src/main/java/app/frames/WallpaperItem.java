/*
 * Plain holder for a wallpaper's id, its image string and its thumbnail string.
 */
package app.frames;

/**
 * One wallpaper or greeting from the server list. Public fields with no checks.
 */
public class WallpaperItem {
    public int id;
    public String image;
    public String thumbnail;

}
