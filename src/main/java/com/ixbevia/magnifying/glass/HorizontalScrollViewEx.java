/*
 * Horizontal scroll view that records, after each layout pass, the tallest height it has been laid
 * out at. It also sets the view found as R.id.scrollView to a height of 64 density-independent
 * pixels, casting its params to RelativeLayout params.
 */
package com.ixbevia.magnifying.glass;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.karumi.dexter.R;

public class HorizontalScrollViewEx extends HorizontalScrollView
{
    private int mHeight = 0;

    public HorizontalScrollViewEx(Context context)
    {
        super(context);
    }

    public HorizontalScrollViewEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HorizontalScrollViewEx(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // Only ever grows: passes of 120 and then 64 pixels leave mHeight at 120, which
        // getFullHeight reports.
        mHeight = Math.max(mHeight, b - t);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.scrollView).getLayoutParams();
        final float scale = getResources().getDisplayMetrics().density;
        params.height = (int) (scale * 64.0f);

        setLayoutParams(params);
        requestLayout();
    }

    public int getFullHeight(){
        return mHeight;
    }

}
