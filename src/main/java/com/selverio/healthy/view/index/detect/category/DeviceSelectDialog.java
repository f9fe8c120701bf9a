/*
 * Lists device categories, each with a title and an icon, in a dialog sized to 80% of the base
 * width. onCreate reads the list and the connection type from arguments "key1" and "key2", and
 * initView uses both, so arguments must be set before the dialog is created. A close button
 * dismisses the dialog. A tip line below the list shows a highlighted phrase; when tapped, it
 * passes an ExtraItemBean titled by the connection type to the listener held by AijkApi2.
 */
package com.selverio.healthy.view.index.detect.category;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.selverio.android.common.BaseListAdapter;
import com.selverio.android.common.util.ViewUtils;
import com.selverio.basics.util.DensityUtils;
import com.selverio.healthy.AijkApi2;
import com.selverio.healthy.bean.DeviceCategoryBean;
import com.selverio.healthy.bean.ExtraItemBean;
import com.selverio.healthy.view.base.BaseDialogFragment;

import java.util.ArrayList;

public class DeviceSelectDialog extends BaseDialogFragment {
    /**
     * Read from arguments "key1". initView calls size() on it, so it must be present.
     */
    ArrayList<DeviceCategoryBean> devices;

    /**
     * 连接类别
     */
    int linkType = 0;

    @Override
    public int getDialogWidth() {
        // For example, a base width of 1000 px gives 800 px; the cast drops any fraction.
        return (int) (super.getDialogWidth() * 0.8);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jkjc_dialog_device_select;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.pop_members);
        // With more than three devices, the list height is fixed to three 60 dp rows and the rest
        // scroll; five devices still give 180 dp. Three or fewer keep the layout height.
        if (devices.size() > 3) {
            listView.getLayoutParams().height = DensityUtils.dpToPx(host, 60f) * 3;
        }
        listView.setDivider(new ColorDrawable(host.getResources().getColor(R.color.jkjc_Gray_stroke)));
        // The divider is one pixel high and uses the gray stroke color.
        listView.setDividerHeight(1);
        listView.setAdapter(new BaseListAdapter<DeviceCategoryBean>(host, devices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when no recycled view is offered, then filled from the
                // item at that position.
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.jkjc_dialog_device_adapter, parent, false);
                final DeviceCategoryBean item = getItem(position);

                bindText(convertView, R.id.d_name, item.title);

                ((ImageView) ViewUtils.findCachedView(convertView, R.id.d_img)).setImageResource(item.resId);
                return convertView;
            }
        });

        TextView linkTip = (TextView) view.findViewById(R.id.link_tip);
        setTipText(linkTip, host.getString(R.string.link_extra_tip_fail));
        setPressAlphaEffect(linkTip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered, the tap does nothing.
                if (AijkApi2.getOnDetectOpenExtraListener() != null) {

                    ExtraItemBean extraItemBean = new ExtraItemBean();
                    String titleText = "";
                    // Maps linkType to a title string. Values with no case here, such as 3 or 6,
                    // leave titleText as it was initialized.
                    switch (linkType) {
                        case 0:
                            titleText = getString(R.string.link_extra_bp);
                            break;
                        case 1:
                            titleText = getString(R.string.link_extra_bh);
                            break;
                        case 2:
                            titleText = getString(R.string.link_extra_tempture);
                            break;
                        case 4:
                            titleText = getString(R.string.link_extra_weight);
                            break;
                        case 5:
                            titleText = getString(R.string.link_extra_bs);
                            break;
                        case 7:
                            titleText = getString(R.string.link_extra_tz);
                            break;
                        default:
                            break;
                    }
                    extraItemBean.title = titleText;

                    AijkApi2.getOnDetectOpenExtraListener().OnExtraClick(1, host, view, extraItemBean);
                }
            }
        });
    }

    void setTipText(TextView linkTip, String tipText) {
        // When AijkApi2 reports that no store link is needed, the tip is blanked and disabled, so
        // its click listener no longer fires.
        if (!AijkApi2.isNeedLinkStore()) {
            linkTip.setText("");
            linkTip.setEnabled(false);
            return;
        }

        linkTip.setVisibility(View.VISIBLE);

        String targetText = getString(R.string.link_extra_tip_target);

        // indexOf returns -1 when the target phrase is missing. setSpan then gets a negative start
        // and throws, and the catch shows the tip without color.
        int fromIndex = tipText.indexOf(targetText);
        int endIndex = fromIndex + targetText.length();

        try {
            SpannableString spannableString = new SpannableString(tipText);
            // Colors only the target phrase, from its first occurrence to its end.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(host, R.color.jkjc_orange)),
                    fromIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            linkTip.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();

            linkTip.setText(tipText);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unchecked cast of the serialized list; getArguments() must not be null here.
        this.devices = (ArrayList<DeviceCategoryBean>) getArguments().getSerializable("key1");

        // linkType stays 0 when "key2" is absent.
        linkType = getArguments().getInt("key2", this.linkType);
    }
}
