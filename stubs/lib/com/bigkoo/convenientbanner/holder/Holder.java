// Stand-in: ConvenientBanner's page holder (not served by any registry); the members that CBPageAdapter calls.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/** Builds one banner page and binds an item to it. */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
