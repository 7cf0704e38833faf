/*
 * An ImageView whose measured height is always set equal to its measured width, so every cell that
 * uses it is square.
 */
package com.belvotor.gui.Avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //set height according width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure must run first so the width is known; a measured width of 240 px gives
        // 240 by 240.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
