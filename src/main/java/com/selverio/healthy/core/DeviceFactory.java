/*
 * Turns one finished measurement into a device record to attach to an upload bean. buildDevice
 * picks the device fields and reading items from measureType: 0 is blood pressure, 1 blood oxygen,
 * 2 temperature and 5 blood glucose. buildHeartRateDevice builds the pulse record that goes with
 * blood pressure. A reading item is filled only when AppCache already holds an item type with the
 * matching title, so the item-type list must be loaded first; otherwise the device comes back with
 * no items.
 */
package com.selverio.healthy.core;

import android.content.Context;

import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.DateUtils;
import com.selverio.healthy.bean.Devices;
import com.selverio.healthy.bean.ItemTypeBean;
import com.selverio.healthy.bean.Items;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.utils.StandardValueUtils;

public class DeviceFactory {

    /**
     * Any other measureType returns a device with none of its fields set. Besides building the
     * device, it writes into data: case 1 links the device to data.deivce, case 0 sets
     * data.category, and case 5 sets the glucose fields and title.
     */
    public static Devices buildDevice(Context context, int measureType, MonitorDataBean data, UpdateBean uploadBean) {
        String time = DateUtils.formatTime(System.currentTimeMillis());

        Devices device = new Devices();
        switch (measureType) {
            case 1:
                // 血氧饱和度
                device.deviceSn = "100";
                device.deviceTitle = "";
                device.deviceModel = "";

                Items bx = new Items();
                // If no item type has this title, the device is returned without an item; this
                // reading sets only a lower bound, no upper.
                ItemTypeBean bxType = AppCache.getInstance().getItemTypeByTitle(context, "血氧饱和度");
                if (bxType != null) {
                    bx.itemSn = bxType.sn;
                    bx.itemTitle = "血氧饱和度";
                    bx.measureValue = data.value;
                    bx.lower = StandardValueUtils.getStandardOxygenLower(context);
                    bx.measureTip = StandardValueUtils.getOxygenStatus(context, bx.measureValue);
                    bx.measureUnits = "%";

                    device.setItem(bx);
                }

                // inputer and measureDate are set through data.deivce, which is the same object as
                // device, so the returned device carries them too.
                data.deivce = device;
                data.deivce.inputer = uploadBean.inputer;
                data.deivce.measureDate = time;
                break;
            case 0:
                // 血压
                data.category = 0;

                device.deviceSn = "100";
                device.deviceTitle = "脉搏波血压计";
                device.deviceModel = "BP-88B";
                device.inputer = uploadBean.inputer;
                device.measureDate = time;

                Items mItem = new Items();
                // Systolic and diastolic become two separate items on one device, and each is
                // skipped on its own when its item type is missing.
                ItemTypeBean shouType = AppCache.getInstance().getItemTypeByTitle(null, "收缩压");
                if (shouType != null) {
                    mItem.itemSn = shouType.sn;
                    mItem.itemTitle = "收缩压";
                    mItem.measureValue = data.systolic;
                    mItem.upper = StandardValueUtils.getStandardSystolicUpper(context);
                    mItem.lower = StandardValueUtils.getStandardSystolicLower(context);
                    mItem.measureTip = StandardValueUtils.getSystolicStatus(context, mItem.measureValue);
                    mItem.measureUnits = "mmHg";

                    device.setItem(mItem);
                }

                Items mItem2 = new Items();
                ItemTypeBean shuType = AppCache.getInstance().getItemTypeByTitle(null, "舒张压");
                if (shuType != null) {
                    mItem2.itemSn = shuType.sn;
                    mItem2.itemTitle = "舒张压";
                    mItem2.measureValue = data.diastolic;
                    mItem2.upper = StandardValueUtils.getStandardDiastolicUpper(context);
                    mItem2.lower = StandardValueUtils.getStandardDiastolicLower(context);
                    mItem2.measureTip = StandardValueUtils.getDiastolicStatus(context, mItem2.measureValue);
                    mItem2.measureUnits = "mmHg";

                    device.setItem(mItem2);
                } else {
                    break;
                }
                break;
            case 5:
                // 血糖
                device.deviceSn = "100";
                device.deviceTitle = "微测一诺血糖仪";
                device.deviceModel = "VGS01";
                device.inputer = uploadBean.inputer;
                device.measureDate = time;

                Items mVal = new Items();
                // The glucose title comes from getSugarType, and that one title drives both the
                // item-type lookup and the choice between fasting and postprandial limits.
                String sugarTitle = StandardValueUtils.getSugarType(context);
                ItemTypeBean xtType = AppCache.getInstance().getItemTypeByTitle(context, sugarTitle);
                // With no matching item type, the device leaves with its fields set but no item,
                // and data's glucose fields and title stay untouched.
                if (xtType == null) break;
                mVal.itemSn = xtType.sn;
                mVal.itemTitle = sugarTitle;
                mVal.measureValue = data.value;
                mVal.measureUnits = "mmol/L";
                device.setItem(mVal);

                // isBeforeEat may return null; null and false both take the postprandial branch,
                // so only an explicit true uses the fasting limits and fills data.fastingXT.
                Boolean beforeEat = StandardValueUtils.isBeforeEat(sugarTitle);
                if(beforeEat != null && beforeEat){
                    mVal.upper = StandardValueUtils.getStandardFastingBloodUpper(context);
                    mVal.lower = StandardValueUtils.getStandardFastingBloodLower(context);
                    mVal.measureTip = StandardValueUtils.getFastingBloodStatus(context, mVal.measureValue);
                    data.fastingXT = data.value;
                }else {
                    mVal.upper = StandardValueUtils.getStandardPostprandialBloodUpper(context);
                    mVal.lower = StandardValueUtils.getStandardPostprandialBloodLower(context);
                    mVal.measureTip = StandardValueUtils.getPostprandialBloodStatus(context, mVal.measureValue);
                    data.postprandialXT = data.value;
                }
                data.title = sugarTitle;
                break;
            case 2:
                // 体温
                device.deviceSn = "100";
                device.deviceTitle = "棒米体温计";
                device.deviceModel = "BT-A41";
                device.inputer = uploadBean.inputer;
                device.measureDate = time;

                Items mItem3 = new Items();
                ItemTypeBean temperType = AppCache.getInstance().getItemTypeByTitle(context, "体温");
                // Temperature follows the systolic pattern: upper and lower limits from
                // StandardValueUtils plus a status tip worked out from the measured value.
                if (temperType != null) {
                    mItem3.itemSn = temperType.sn;
                    mItem3.itemTitle = "体温";
                    mItem3.measureValue = data.value;
                    mItem3.upper = StandardValueUtils.getStandardTemperatureUpper(context);
                    mItem3.lower = StandardValueUtils.getStandardTemperatureLower(context);
                    mItem3.measureTip = StandardValueUtils.getTemperatureStatus(context, mItem3.measureValue);
                    mItem3.measureUnits = "℃";

                    device.setItem(mItem3);
                }
                break;
        }
        return device;
    }

    /**
     * Reuses the blood pressure device's serial, title and model, and carries data.pulse as one
     * heart-rate item.
     */
    public static Devices buildHeartRateDevice(Context context, int measureType, MonitorDataBean data, UpdateBean uploadBean) {

        // 心率
        String time = DateUtils.formatTime(System.currentTimeMillis());

        Devices device = new Devices();
        device.deviceSn = "100";
        device.deviceTitle = "脉搏波血压计";
        device.deviceModel = "BP-88B";
        device.inputer = uploadBean.inputer;
        device.measureDate = time;

        Items mItem1 = new Items();
        ItemTypeBean heardRateType = AppCache.getInstance().getItemTypeByTitle(null, "心率");
        if (heardRateType != null) {
            mItem1.itemSn = heardRateType.sn;
            mItem1.itemTitle = "心率";
            // Appending "" turns pulse into its string form, the same value passed to
            // getRateStatus below.
            mItem1.measureValue = data.pulse + "";
            mItem1.upper = StandardValueUtils.getStandardRateUpper(context);
            mItem1.lower = StandardValueUtils.getStandardRateLower(context);
            mItem1.measureTip = StandardValueUtils.getRateStatus(context, data.pulse + "");
            mItem1.measureUnits = "bpm";

            device.setItem(mItem1);
        }

        return device;
    }
}
