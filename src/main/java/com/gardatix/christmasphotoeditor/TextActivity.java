/*
 * The handover uses two fields on Global. onCreate sets the shown flag and clears the image bytes,
 * and a non-blank done stores new PNG bytes and clears the flag before finishing. renderText sizes
 * a transparent bitmap from the widest line and the number of lines, then draws the text line by
 * line.
 */
package com.gardatix.christmasphotoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;

import app.frames.LocaleHelper;

/**
 * Types a text for the editors. Done draws it into a PNG that Global carries back, and the
 * editor adds it as a sticker on resume. Back hands nothing over.
 */
public class TextActivity extends AppCompatActivity {
    private EditText textInput;
    private Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        global = (Global) getApplication();
        // Until done runs, the editor's resume only clears the flag and finds no image.
        global.setShown(true);
        global.setImageData(null);

        LocaleHelper localeHelper = new LocaleHelper(getApplicationContext());
        textInput = findViewById(R.id.etText);
        textInput.setHint(localeHelper.getLocalizedString(R.string.type_text));
        Button doneButton = findViewById(R.id.btnDone);
        doneButton.setText(localeHelper.getLocalizedString(R.string.done));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDone();
            }
        });
    }

    /**
     * A blank text hands nothing over, as back does.
     */
    private void onDone() {
        String text = textInput.getText().toString();
        // trim means a text made only of spaces or newlines counts as blank.
        if (text.trim().length() > 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            renderText(text).compress(Bitmap.CompressFormat.PNG, 100, out);
            global.setImageData(out.toByteArray());
            // Stored before finish, so the bytes are in place when the editor resumes.
            global.setShown(false);
        }
        finish();
    }

    /**
     * Draws each line in the app's red on a transparent bitmap just large enough for the text.
     */
    private Bitmap renderText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.red_color));
        // The size is 40 scaled by density: on a density-2 screen it is 80 px, and the padding
        // below is then 20 px.
        paint.setTextSize(40 * getResources().getDisplayMetrics().density);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        // split drops trailing empty strings, so a final newline adds no blank line.
        String[] lines = text.split("\n");
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        int padding = (int) (paint.getTextSize() / 4);
        // The max with 1 keeps both sizes positive, which createBitmap requires.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(width) + 2 * padding),
                Math.max(1, (int) Math.ceil(lineHeight * lines.length) + 2 * padding), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            // ascent is negative, so the first baseline sits the padding plus the ascent's size
            // below the top, and each later line is one lineHeight lower.
            canvas.drawText(lines[i], padding, padding - metrics.ascent + i * lineHeight, paint);
        }
        return bitmap;
    }
}
