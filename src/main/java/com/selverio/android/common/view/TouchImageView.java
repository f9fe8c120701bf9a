package com.selverio.android.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selverio.android.common.widget.ScaleImageview;

/**
 * The image view that zooms with two fingers and drags with one, as the image pages use it:
 * the kit's ScaleImageview under the name its layouts give.
 */
public class TouchImageView extends ScaleImageview {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
