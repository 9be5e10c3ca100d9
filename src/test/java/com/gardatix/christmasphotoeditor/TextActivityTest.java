/*
 * Checks the text screen that an editor's text tool opens. Done puts PNG bytes on the Global
 * application, and the editor turns them into one sticker when it resumes. Back leaves no bytes.
 * openText pauses the editor before building the text screen, so each later resume follows a real
 * pause, and it types the same text every time. The second test uses DoubleFrameEdit, which opens
 * the landscape variant.
 */
package com.gardatix.christmasphotoeditor;

import static com.gardatix.christmasphotoeditor.GreetingEditActivityTest.stickerCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /** Taps the editor's text tool and opens the text screen it starts, with the editor paused below it. */
    private static TextActivity openText(ActivityController<?> editor, Class<?> screen) {
        editor.get().findViewById(R.id.llText).performClick();
        Intent started = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Pausing here matches the editor going behind the new screen. The tests resume it once
        // the text screen has finished.
        editor.pause();
        TextActivity text = (TextActivity) Robolectric.buildActivity(screen.asSubclass(TextActivity.class), started).setup().get();
        ((EditText) text.findViewById(R.id.etText)).setText("Merry Christmas");
        return text;
    }

    @Test
    public void doneHandsTextImageToEditorAsSticker() {
        Host.grantAll();
        ActivityController<SingleFrameEdit> editor = Robolectric.buildActivity(SingleFrameEdit.class).setup();
        TextActivity text = openText(editor, TextActivity.class);
        text.findViewById(R.id.btnDone).performClick();
        assertTrue(text.isFinishing());
        byte[] png = ((Global) text.getApplication()).getImageData();
        // A PNG file starts with byte 0x89 followed by the letters P, N and G, so bytes 1 to 3 are
        // checked. If they do not match, the message shows the first eight bytes.
        assertTrue(Arrays.toString(Arrays.copyOf(png, 8)), png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
        editor.resume();
        assertEquals(1, stickerCount(editor.get().findViewById(R.id.sticker_view)));
    }

    @Test
    public void backHandsNothingAndNoEarlierText() {
        Host.grantAll();
        ActivityController<DoubleFrameEdit> editor = Robolectric.buildActivity(DoubleFrameEdit.class).setup();
        openText(editor, LandscapeTextActivity.class).findViewById(R.id.btnDone).performClick();
        editor.resume();

        TextActivity text = openText(editor, LandscapeTextActivity.class);
        // The landscape variant asks for landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, text.getRequestedOrientation());
        text.onBackPressed();
        assertTrue(text.isFinishing());
        assertNull(((Global) text.getApplication()).getImageData());
        editor.resume();
        // An extra pause and resume after back must not add a second sticker from the earlier
        // Done, so the count stays at 1.
        editor.pause().resume();
        assertEquals(1, stickerCount(editor.get().findViewById(R.id.sticker_view)));
    }
}
