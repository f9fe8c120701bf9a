/*
 * Shows the details of one account transaction: a code image built from its trade number, the
 * formatted amount, the patient's name and card number, the trade number, the time and the pay
 * type. The family and the item both arrive as intent extras from the record list, and initUIData
 * reads them once.
 */
package com.dallavan.recharge.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.QrCodeUtils;
import com.dallavan.baselib.model.ConsumptionItemVo;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.recharge.R;

@Route(path = "/recharge/RecordDetailActivity")
public class RecordDetailActivity extends BaseActivity {

    /**
     * Both fields are package-private so the injector in the same package can set them. initUIData
     * dereferences each one, so neither may be null.
     */
    @Autowired(name = "familyVo")
    FamilyVo familyVo;
    @Autowired(name = "consumptionItemVo")
    ConsumptionItemVo consumptionItemVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity_record_detail);
        initUIData();
    }

    private void initUIData() {
        setupToolbar("交易详情");

        // 初始化界面控件
        ImageView qrCodeIv = (ImageView) findViewById(R.id.qr_code_iv);
        TextView costTv = (TextView) findViewById(R.id.cost_tv);
        TextView jzrTv = (TextView) findViewById(R.id.jzr_tv);
        TextView mzhmTv = (TextView) findViewById(R.id.mzhm_tv);
        TextView tradeNumberTv = (TextView) findViewById(R.id.trade_number_tv);
        TextView timeTv = (TextView) findViewById(R.id.time_tv);
        TextView payTypeTv = (TextView) findViewById(R.id.pay_type_tv);

        // 设置数据
        if (!TextUtils.isEmpty(consumptionItemVo.tradeNo)) {
            qrCodeIv.setImageBitmap(QrCodeUtils.createCode(
                    context,
                    consumptionItemVo.tradeNo,
                    DensityUtil.dp2px(320f),
                    DensityUtil.dp2px(80f),
                    false)
            );
        }
        // itemAmount is stored as text and is parsed as a double only when it is non-empty. When
        // it is empty, the cost view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(consumptionItemVo.itemAmount)) {
            costTv.setText(PriceUtil.formatPrice(Double.parseDouble(consumptionItemVo.itemAmount), 12, 16));
        }
        jzrTv.setText(familyVo.realname);
        mzhmTv.setText(familyVo.cardNumber);
        tradeNumberTv.setText(consumptionItemVo.tradeNo);
        timeTv.setText(consumptionItemVo.itemTime);
        payTypeTv.setText(consumptionItemVo.getPayTypeStr());

    }

}
