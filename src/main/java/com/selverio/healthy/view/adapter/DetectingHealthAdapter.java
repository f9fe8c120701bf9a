/*
 * Binds each DetectingHealth item to one grid cell, showing its text and its image resource.
 * Clicks go through the base adapter's setClickListener, which receives the cell's view, item and
 * position.
 */
package com.selverio.healthy.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.selverio.android.common.BaseListAdapter;
import com.selverio.android.common.util.ViewUtils;
import com.selverio.healthy.bean.DetectingHealth;

import java.util.List;

public class DetectingHealthAdapter extends BaseListAdapter<DetectingHealth> {

    public DetectingHealthAdapter(Context context, List<DetectingHealth> list, int healthyType) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are. A new cell is inflated with attachToRoot false,
        // so that the list can add the view that getView returns.
        convertView = (convertView != null)
                ? convertView : inflater.inflate(R.layout.jkjc_layout_detectinghealthgridview, parent, false);
        // Both child views are looked up on the cell through ViewUtils.findCachedView, and not
        // with a plain findViewById call.
        TextView txt_shuju = (TextView) ViewUtils.findCachedView(convertView, R.id.detecthealthgridview_text);
        ImageView img_huo = (ImageView) ViewUtils.findCachedView(convertView, R.id.detecthealth_gridview_image);
        DetectingHealth detecthealth = getItem(position);

        txt_shuju.setText(detecthealth.getShuju());
        img_huo.setImageResource(detecthealth.getImage());
        // Runs on every bind, so a recycled cell is handed the item and position it now shows.
        setClickListener(convertView, detecthealth, position);
        return convertView;
    }
}
