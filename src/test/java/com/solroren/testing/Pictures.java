/*
 * Turns a Robolectric screen into test evidence. save draws the activity's decor view into an ARGB
 * bitmap, lays the latest showing dialog centred over a half-dark shade, and writes a PNG under
 * target/pictures, relative to the working directory. describe walks a view tree depth-first and
 * prints one indented line per visible text view. save needs a laid-out window, since
 * Bitmap.createBitmap throws for a zero width or height.
 */
package com.solroren.testing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What a screen shows: its window (and the dialog over it) drawn as a picture into
 * target/pictures/NAME.png, and its texts, fields and buttons as lines. The picture is drawn only
 * in a test class run with @GraphicsMode(GraphicsMode.Mode.NATIVE).
 */
public final class Pictures {

    private Pictures() {
    }

    public static File save(Activity screen, String name) {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Black at alpha 0x80 darkens the screen by about half; it is drawn before the dialog,
            // so the dialog itself is not shaded.
            canvas.drawColor(Color.argb(0x80, 0, 0, 0));
            canvas.save();
            // Centres the dialog; for example, a 480x800 screen and a 400x300 dialog translate by
            // (40, 250).
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f,
                    (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            // Undoes the translation so that the canvas is back in screen coordinates.
            canvas.restore();
        }
        File png = new File("target/pictures", name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            // Turns the I/O failure into a test failure, so callers need not declare IOException.
            throw new AssertionError(e);
        }
        return png;
    }

    /** One line per visible text, field or button, in screen order. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // EditText and Button both extend TextView, so they are checked before falling back to
            // "text".
            String kind = view instanceof EditText ? "field" : view instanceof Button ? "button" : "text";
            // Empty text falls back to the hint in parentheses; for example, an empty field with
            // hint Login gives "  field: (Login)". A view with neither gives no line.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                out.append("  ").append(kind).append(": ").append(shown)
                        .append(view.isEnabled() ? "" : " [disabled]").append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Only view groups are descended into; a TextView's content is its own line.
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
