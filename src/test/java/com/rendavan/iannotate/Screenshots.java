/*
 * Renders an activity's decor view into an ARGB bitmap and saves it as a PNG file. It also writes
 * an indented text outline of the visible views, giving each TextView's text in quotes. The two
 * static helpers share no state. save writes under the directory named by the screenshot.dir
 * system property, or target/screenshots when that property is unset.
 */
package com.rendavan.iannotate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Draws an activity's decor view into a PNG, and prints its visible view tree with texts. */
final class Screenshots {
    static File save(Activity a, String name) throws IOException {
        View decor = a.getWindow().getDecorView();
        // Width and height are clamped to at least 1 because createBitmap rejects a zero size,
        // which a decor view reports before it has been laid out.
        Bitmap b = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File f = new File(dir, name);
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static void dump(View v, String indent, StringBuilder out) {
        // A view that is invisible or gone is skipped along with its whole subtree, so hidden
        // children never show up in the outline.
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        out.append(indent).append(v.getClass().getSimpleName()).append(text).append('\n');
        // Children are visited in index order, and each level is indented two spaces deeper than
        // its parent.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ", out);
    }
}
