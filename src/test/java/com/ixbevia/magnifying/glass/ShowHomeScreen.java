/*
 * Renders the first screen only after its queued work has run. The activity is built through its
 * full start lifecycle and the main looper is drained. Only then are the view sizes read, both for
 * the printed tree and for the bitmap.
 */
package com.ixbevia.magnifying.glass;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does (IndexActivity under Robolectric), prints the views of its first
 * screen and writes a picture of it to target/home-screen.png. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowHomeScreen {

    @Test
    public void show() throws Exception {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View content = activity.findViewById(android.R.id.content);
        print(content, "");
        // The bitmap takes the content view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap picture = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // White is drawn first so that areas no view paints come out white rather than transparent
        // in the PNG.
        canvas.drawColor(0xffffffff);
        content.draw(canvas);
        // The relative path resolves against the working directory, and a missing target directory
        // makes the stream fail to open.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the home screen: target/home-screen.png");
    }

    /**
     * Prints depth first, each child indented two spaces more than its parent. A line holds the
     * class name, then " @" and the id's entry name if an id is set, then the quoted text for a
     * TextView, then width x height, and "(hidden)" when the view is not shown.
     */
    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " @" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " " + view.getWidth() + "x" + view.getHeight() + (view.isShown() ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
