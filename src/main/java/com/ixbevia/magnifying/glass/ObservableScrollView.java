/*
 * A ScrollView that passes every change of scroll position, with the new and old offsets, to one
 * ScrollViewListener. Setting a listener replaces the previous one.
 */
package com.ixbevia.magnifying.glass;

import android.content.Context;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll to its ScrollViewListener.
 */
public class ObservableScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener, which is the default or the result of passing null, scrolls are
        // handled by ScrollView alone.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
