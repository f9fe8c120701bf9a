/*
 * Caches child-view lookups per parent in a SparseArray kept in the parent's tag, so repeated
 * lookups of one id run the tree search once.
 */
package com.selverio.android.common.util;

import android.util.SparseArray;
import android.view.View;

/**
 * View 工具类
 */
public class ViewUtils {
    @SuppressWarnings("unchecked")
    public static <T extends View> T findCachedView(View parentView, int id) {
        // The parent's tag must be unset or such a cache; any other tag object makes this cast
        // throw.
        SparseArray<View> holder = (SparseArray) parentView.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            parentView.setTag(holder);
        }
        View childView = holder.get(id);
        if (childView == null) {
            childView = parentView.findViewById(id);
            holder.put(id, childView);
        }
        return (T) childView;
    }
}
