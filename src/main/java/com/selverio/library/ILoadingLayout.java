package com.selverio.library;

import android.graphics.drawable.Drawable;

/**
 * The texts and spinner of a pull-to-refresh header or footer.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    /** A null drawable hides the spinner. */
    void setLoadingDrawable(Drawable drawable);
}
