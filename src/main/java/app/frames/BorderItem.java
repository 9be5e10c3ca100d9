/*
 * Plain holder for a border's id, its title and its image string.
 */
package app.frames;

/**
 * One border from the server list. Public fields with no checks.
 */
public class BorderItem {
    public int id;
    public String title;
    public String image;

}
