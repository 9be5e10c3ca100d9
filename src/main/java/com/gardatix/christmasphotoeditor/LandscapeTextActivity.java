/*
 * The same text screen as TextActivity, locked to landscape.
 */
package com.gardatix.christmasphotoeditor;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * The text screen for the double frame editor, shown in landscape.
 */
public class LandscapeTextActivity extends TextActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before the parent's onCreate sets the content view.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
    }
}
