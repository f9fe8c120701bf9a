package com.dallavan.baselib.view.round;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with a rounded background kept by its RoundViewDelegate; a plain colour background set
 * in XML becomes the delegate's fill colour.
 */
public class RoundTextView extends TextView {

    private final RoundViewDelegate delegate;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this);
        if (getBackground() instanceof ColorDrawable) {
            delegate.setBackgroundColor(((ColorDrawable) getBackground()).getColor());
        }
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && delegate.isApplied()) {
            delegate.setBgSelector();
        }
    }
}
