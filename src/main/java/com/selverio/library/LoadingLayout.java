/*
 * A horizontal spinner-and-label row whose state picks which of three stored labels is shown. Each
 * setter stores its value and then reapplies the current state, so the change shows at once. The
 * spinner is visible only while refreshing and only when a drawable has been set.
 */
package com.selverio.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header or footer of a pull-to-refresh view: a spinner and a label that follows the pull state.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {

    static final int PULL = 0;
    static final int RELEASE = 1;
    static final int REFRESHING = 2;

    private final ImageView spinner;
    private final TextView label;
    private CharSequence pullLabel;
    private CharSequence releaseLabel;
    private CharSequence refreshingLabel;
    private int state = PULL;

    LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel,
                  CharSequence refreshingLabel) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12 dp on every side, which is 24 px at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        spinner = new ImageView(context);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        label = new TextView(context);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.pullLabel = pullLabel;
        this.releaseLabel = releaseLabel;
        this.refreshingLabel = refreshingLabel;
        // Applying PULL here shows the pull label from the start and hides the still empty
        // spinner.
        setState(PULL);
    }

    void setState(int state) {
        this.state = state;
        // Any state other than RELEASE or REFRESHING shows the pull label.
        label.setText(state == REFRESHING ? refreshingLabel : state == RELEASE ? releaseLabel : pullLabel);
        spinner.setVisibility(spinner.getDrawable() != null && state == REFRESHING ? VISIBLE : GONE);
    }

    CharSequence getLabel() {
        // Returns the text currently displayed, which follows the state rather than any one stored
        // label.
        return label.getText();
    }

    @Override
    public void setPullLabel(CharSequence label) {
        pullLabel = label;
        setState(state);
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
        setState(state);
    }

    @Override
    public void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
        setState(state);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        // A null drawable keeps the spinner hidden in every state.
        spinner.setImageDrawable(drawable);
        setState(state);
    }
}
