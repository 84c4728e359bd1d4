/*
 * Has the system media scanner index one file path. The constructor connects at once, the
 * connected callback starts the scan, and completion disconnects. Each instance holds a single
 * path.
 */
package com.ixbevia.magnifying.glass;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Connects to the media scanner, has it scan one file, then disconnects.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private final MediaScannerConnection mConnection;
    private final String mPath;

    public SingleMediaScanner(Context context, String path) {
        mPath = path;
        mConnection = new MediaScannerConnection(context, this);
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file.
        mConnection.scanFile(mPath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mConnection.disconnect();
    }
}
