/*
 * An image view that fills the width its parent offers and sets its height from the drawable's
 * intrinsic aspect ratio. It uses the normal ImageView measuring when there is no drawable or the
 * drawable reports no intrinsic width.
 */
package com.app.iTrackFMS.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRationImageView extends ImageView {

    public AspectRationImageView(Context context) {
        super(context);
    }

    public AspectRationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null) {
            // The width is taken from the spec's size whatever its mode.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int iWidth = d.getIntrinsicWidth();
            // Drawables without an intrinsic size report -1, and 0 would divide by zero, so both
            // fall back to the default measuring.
            if (iWidth > 0) {
                // Integer math truncates the height. For example, a width of 1080 and a 400×300
                // drawable give 1080*300/400 = 810.
                int height = width * d.getIntrinsicHeight() / iWidth;
                setMeasuredDimension(width, height);
            } else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
