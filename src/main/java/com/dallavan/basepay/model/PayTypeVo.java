package com.dallavan.basepay.model;

import android.content.Context;

import com.dallavan.basepay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：支付方式选择对象
 */
public class PayTypeVo {
    public boolean isSelected;
    public String payTypeItem;
    public String payTypeTips;
    public int payType;
    public int payIcon;

    /**
     * Builds a fresh list on every call, so isSelected flags set by one picker are not shared with
     * another. It currently holds one entry with type code 2, whose name, tip and icon come from
     * resources.
     */
    public static List<PayTypeVo> getPayTypeList(Context context) {
        List<PayTypeVo> payTypes = new ArrayList<>();
        PayTypeVo payTypeVo;

        payTypeVo = new PayTypeVo();
        payTypeVo.payType = 2;  //支付宝
        payTypeVo.payTypeItem = context.getResources().getString(R.string.base_alipay);
        payTypeVo.payTypeTips = context.getResources().getString(R.string.base_recommend_alipay_use);
        payTypeVo.payIcon = R.drawable.basepay_alipay;
        payTypes.add(payTypeVo);

        return payTypes;
    }
}
