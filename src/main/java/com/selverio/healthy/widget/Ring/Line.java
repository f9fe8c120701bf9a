/*
 * Draws a row of vertical bars, one per LineModel, each with a label across the top, a faint guide
 * line and the model's value printed above its bar. updateData turns each model's current/max
 * ratio into a bar height in pixels. It then either redraws at once or runs one ValueAnimator per
 * bar that grows the bar from zero. onMeasure recomputes the spacing and the largest bar height
 * and refits the bars whenever the view is measured. The shared models list is what onDraw reads.
 */
package com.selverio.healthy.widget.Ring;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selverio.healthy.bean.LineModel;

import java.util.ArrayList;
import java.util.Iterator;

public class Line extends View {
    Paint linePaint;
    Paint valuePaint;
    Paint textPaint;
    Paint barPaint;
    int width;
    int height;
    /**
     * Pixels from the bottom edge to just below the label row (height - labelHeight - barWidth); a
     * ratio of 1.0 maps to this height.
     */
    int maxBarHeight;
    /**
     * Horizontal step between bars: width / (count + 1), so n bars split the width into n + 1
     * equal gaps.
     */
    int barSpacing;
    int barWidth;
    int labelHeight;
    ArrayList<LineModel> models;
    /**
     * Set from the start of an animated updateData until every bar's animator has ended; while
     * set, animated updates start no animators and onMeasure leaves bar heights alone.
     */
    boolean animating;

    public Line(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initModels();
        this.initPaints();
    }

    private void initModels() {
        this.models = new ArrayList();

        // Seven empty placeholders, so the guide lines and labels draw before any data arrives.
        // onMeasure spaces bars by the model count, which gives width/8 for these 7.
        for (int i = 0; i < 7; ++i) {
            LineModel model = LineModel.create(0, 0, "");
            this.models.add(model);
        }

    }

    private void initPaints() {
        this.barWidth = this.dpToPx(5.0F);
        this.labelHeight = this.dpToPx(14.0F);
        this.textPaint = new Paint(1);
        this.textPaint.setColor(-1426063361);
        this.textPaint.setTextSize((float) this.dpToPx(11.0F));
        this.linePaint = new Paint(1);
        this.linePaint.setColor(1358954495);
        this.linePaint.setStrokeWidth(2.0F);
        this.valuePaint = new Paint(1);
        this.valuePaint.setColor(-1);
        this.valuePaint.setTextSize((float) this.labelHeight);
        this.barPaint = new Paint(1);
        this.barPaint.setColor(-6529);
        this.barPaint.setStrokeCap(Paint.Cap.ROUND);
        this.barPaint.setStrokeWidth((float) this.barWidth);
    }

    /**
     * Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5, truncated to 8.
     */
    public int dpToPx(float value) {
        float density = this.getContext().getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5F);
    }

    /**
     * Null or empty data changes nothing. Otherwise the model objects in data replace the shown
     * list, so later changes to those objects show on the next draw. Their present, lineCurrent
     * and lineText are set from current and max.
     */
    public void updateData(final ArrayList<LineModel> data, boolean animate) {
        if (data != null && data.size() != 0) {
            for (int i = 0; i < data.size(); ++i) {
                LineModel model = data.get(i);
                model.present = 1.0F * (float) model.current / (float) model.max;
                // Kept at least 1, so a zero value, or a call before the first measure while
                // maxBarHeight is still 0, leaves lineCurrent positive and onMeasure's > 0 check
                // refits it later. Example: maxBarHeight 262 and 50 of 200 give 0.25 * 262 = 65
                // px.
                model.lineCurrent = Math.max(1, (int) ((float) this.maxBarHeight * model.present));
                model.lineText = model.current;
            }

            // Uses the width from the last measure; before the first measure this is 0, and
            // onMeasure sets the spacing again.
            this.barSpacing = this.width / (data.size() + 1);
            this.models.clear();
            this.models.addAll(data);
            if (!animate) {
                this.invalidate();
            } else {
                // While an earlier animation runs, the new values are already stored, but no
                // animator starts and nothing is invalidated here.
                if (this.animating) {
                    return;
                }

                // One-element array, so the anonymous end listeners can share and increment the
                // count of finished animators.
                final int[] finished = new int[]{0};
                Iterator iterator = data.iterator();

                while (iterator.hasNext()) {
                    final LineModel model = (LineModel) iterator.next();
                    ValueAnimator animator = ValueAnimator.ofInt(new int[]{0, model.lineCurrent});
                    // Duration scales with the ratio: a bar at half its max grows for 1000 ms, a
                    // full bar for 2000 ms, and a zero bar ends at once.
                    animator.setDuration((long) (2000.0F * model.present));
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();
                            model.lineCurrent = Math.max(1, value);
                            // The printed number counts up with the animation fraction while the
                            // bar grows.
                            model.lineText = (int) ((float) model.current * animation.getAnimatedFraction());
                            Line.this.postInvalidate();
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            finished[0]++;
                            // animating clears only when the last of the data.size() animators
                            // ends.
                            if (finished[0] == data.size()) {
                                Line.this.animating = false;
                            }

                            // Snaps the bar to its exact final height and value, recomputed from
                            // the current maxBarHeight, so a remeasure during the animation is
                            // applied.
                            model.lineCurrent = Math.max(1, (int) ((float) Line.this.maxBarHeight * model.present));
                            model.lineText = model.current;
                            Line.this.postInvalidate();
                        }
                    });
                    animator.start();
                }

                this.animating = true;
            }
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < this.models.size(); ++i) {
            LineModel model = this.models.get(i);
            // Bar i sits at (i + 1) * barSpacing: with width 800 and 7 bars, x = 100, 200, ...
            // 700.
            float start = (float) (this.barSpacing * (i + 1));
            // The label is centred on the bar's x, with its baseline at labelHeight.
            int textStart = (int) ((float) start - this.textPaint.measureText(model.head) / 2.0F);
            canvas.drawText(model.head, (float) textStart, (float) this.labelHeight, this.textPaint);
            // The guide line runs from the bottom edge up to just under the label row.
            canvas.drawLine(start, (float) this.height, start, (float) (this.labelHeight + this.barWidth), this.linePaint);
            // A model whose lineCurrent is 0 shows only its label and guide line.
            if (model.lineCurrent > 0) {
                int barStop = this.height - model.lineCurrent;
                // Clamps the bar top so the value text, drawn 2 * barWidth above it, stays clear
                // of the label row: with labelHeight 28 and barWidth 10, the top never rises above
                // y = 86.
                if (barStop < this.labelHeight * 2 + this.barWidth * 3) {
                    barStop = this.labelHeight * 2 + this.barWidth * 3;
                }

                // The bar starts barSpacing below the bottom edge, so its round bottom cap falls
                // outside the view and only the rounded top shows.
                canvas.drawLine(start, (float) (this.height + this.barSpacing), start, (float) barStop, this.barPaint);
                int valueStart = (int) ((float) start - this.valuePaint.measureText("" + model.lineText) / 2.0F);
                canvas.drawText("" + model.lineText, (float) valueStart, (float) (barStop - this.barWidth * 2), this.valuePaint);
            }
        }

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = this.getMeasuredWidth();
        this.height = this.getMeasuredHeight();
        this.barSpacing = this.width / (this.models.size() + 1);
        // Example: height 300, labelHeight 28 and barWidth 10 give maxBarHeight 262.
        this.maxBarHeight = this.height - this.labelHeight - this.barWidth;
        // Skipped while animating, because the animators set lineCurrent on every frame and their
        // end listeners apply the new maxBarHeight.
        if (!this.animating) {
            for (LineModel model : this.models) {
                // Bars at 0 stay at 0; each positive bar is refitted to the new maxBarHeight from
                // its stored ratio.
                if (model.lineCurrent > 0) {
                    model.lineCurrent = Math.max(1, (int) ((float) this.maxBarHeight * model.present));
                }
            }
        }
    }

    public void setData(ArrayList<LineModel> data) {
        this.updateData(data, false);
    }
}
