/*
 * Callback that receives the new and previous scroll offsets of an ObservableScrollView.
 */
package com.ixbevia.magnifying.glass;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
