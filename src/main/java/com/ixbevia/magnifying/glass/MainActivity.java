/*
 * Lets the user pick an image from the gallery and shows it in a TouchImageView for zooming and
 * panning. A click on the gs view starts an ACTION_PICK request tagged with PICK_IMAGE.
 * onActivityResult only acts on that code. It opens the returned Uri through the content resolver
 * and decodes it straight into the view.
 */
package com.ixbevia.magnifying.glass;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.ixbevia.magnifying.glass.old_emp.ScreenActivity;
import com.kt.magnifying.glass.magnifier.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image magnifier: shows an image picked from the gallery in a TouchImageView, to zoom and pan it.
 */
public class MainActivity extends ScreenActivity {
    private static final int PICK_IMAGE = 1;

    private TouchImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        imageView = findViewById(R.id.iv_main);
        findViewById(R.id.gs).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a Uri return early and leave
        // the current image as it is.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        // try-with-resources closes the stream even when decoding throws. A Uri that cannot be
        // opened is only logged.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            Log.e("MainActivity", "Failed to read the picked image.", e);
        }
    }
}
