// Stand-in for the photo picker library's constants: the span keys the editors pass to f_2.p,
// the extras the picker screen reads, and the result key the editors read.
package r5;

public class g_2 {
    public static final String FOLDER_SPAN = "FOLDER_SPAN";
    public static final String DETAIL_SPAN = "DETAIL_SPAN";
    /** Result: an ArrayList<Uri> of the picked images' content URIs. */
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SELECTED = "PRESELECTED";
    static final String EXTRA_THEME = "THEME";
    static final String EXTRA_TITLE = "TITLE";
}
