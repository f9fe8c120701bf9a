/*
 * Spacer view whose height is the system status bar height. It reads that height through
 * reflection on the platform's internal dimension class and uses 20dp when the lookup fails or
 * gives 0.
 */
package com.selverio.healthy.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.selverio.basics.util.DensityUtils;

import java.lang.reflect.Field;

public class StateBarView extends View {

    private int statusBarHeight;

    public StateBarView(Context paramContext) {
        super(paramContext);
        initStatusBarHeight();
    }

    public StateBarView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initStatusBarHeight();
    }

    private void initStatusBarHeight() {
        try {
            // The internal R$dimen class holds the status_bar_height resource id as a static
            // field; the id is then resolved to pixels through the app's resources.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getContext().getResources()
                    .getDimensionPixelSize(resourceId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } finally {
            // Runs after a successful lookup too, so a resolved height of 0 also falls back; 20dp
            // at density 3 is 60px.
            if (statusBarHeight == 0) {
                statusBarHeight = DensityUtils.dpToPx(getContext(), 20.0F);
            }
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStateBarHeight() {
        return statusBarHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // Height is always the status bar height, whatever the parent's height spec.
        setMeasuredDimension(widthMeasureSpec, statusBarHeight);
    }
}
