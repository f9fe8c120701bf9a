package com.dallavan.baselib.view.round;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Draws a view's rounded background: a solid fill with an optional stroke. The corners are half
 * the view's height, so the shape is a pill at any size.
 */
public class RoundViewDelegate {

    private final View view;
    private final GradientDrawable background = new GradientDrawable();
    private int backgroundColor;
    private int strokeColor;
    private int strokeWidth;

    public RoundViewDelegate(View view) {
        this.view = view;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBgSelector();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        setBgSelector();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        setBgSelector();
    }

    /**
     * True once the delegate has drawn the background, so a relayout keeps the corners at half
     * the new height.
     */
    boolean isApplied() {
        return view.getBackground() == background;
    }

    void setBgSelector() {
        background.setColor(backgroundColor);
        background.setStroke(strokeWidth, strokeColor);
        background.setCornerRadius(view.getHeight() / 2f);
        view.setBackground(background);
    }
}
