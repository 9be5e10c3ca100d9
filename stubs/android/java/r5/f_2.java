// Stand-in for the photo picker library's builder, called as the editors chain it:
// n max count, o the earlier selection, k theme, l title, p a span (columns); j(activity, code)
// opens PhotoPickerActivity for a result. m, q, h, e, s, r, g, f and y set options of the
// library's own picker that this one-grid picker has no counterpart for.
package r5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class f_2 {
    private final Bundle extras = new Bundle();

    public static f_2 i() {
        return new f_2();
    }

    public f_2 n(int maxCount) {
        extras.putInt(g_2.EXTRA_MAX_COUNT, maxCount);
        return this;
    }

    public f_2 o(ArrayList<Uri> selected) {
        extras.putParcelableArrayList(g_2.EXTRA_SELECTED, selected);
        return this;
    }

    public f_2 k(int theme) {
        extras.putInt(g_2.EXTRA_THEME, theme);
        return this;
    }

    public f_2 l(String title) {
        extras.putString(g_2.EXTRA_TITLE, title);
        return this;
    }

    public f_2 p(String span, int columns) {
        extras.putInt(span, columns);
        return this;
    }

    public f_2 m(int value) {
        return this;
    }

    public f_2 q(int value) {
        return this;
    }

    public f_2 h(boolean value) {
        return this;
    }

    public f_2 e(boolean value) {
        return this;
    }

    public f_2 s(boolean value) {
        return this;
    }

    public f_2 r(boolean value) {
        return this;
    }

    public f_2 g(boolean value) {
        return this;
    }

    public f_2 f(boolean value) {
        return this;
    }

    public f_2 y(int value) {
        return this;
    }

    public void j(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PhotoPickerActivity.class).putExtras(extras), requestCode);
    }
}
