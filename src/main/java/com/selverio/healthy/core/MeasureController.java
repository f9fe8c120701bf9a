/*
 * Carries a finished measurement through to its upload. init requests the item-type list and
 * dataLoadDone stores it in AppCache. onMeasured then builds a device through DeviceFactory, puts
 * it on the caller's UpdateBean and hands the bean to DataUploader. setMeasureType must run before
 * onMeasured because it picks the branch, and measureType starts at 0, so blood pressure is the
 * default.
 */
package com.selverio.healthy.core;

import android.content.Context;

import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.DataLoader.LoaderListener;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.DateUtils;
import com.selverio.android.common.util.ListUtils;
import com.selverio.healthy.api.ApiService;
import com.selverio.healthy.api.BaseApiLoader;
import com.selverio.healthy.bean.Devices;
import com.selverio.healthy.bean.ItemTypeBean;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.upload.DataUploader;

import java.util.ArrayList;
import java.util.Date;

public class MeasureController implements LoaderListener {
    private Context context;
    /**
     * Held instead of uploaded when autoUpload is false: the last blood pressure bean and its
     * heart-rate companion.
     */
    private UpdateBean pendingBean;
    private UpdateBean heartBean;
    DataUploader uploader;
    private int measureType;
    private boolean autoUpload;

    public MeasureController(Context context) {
        this.context = context;
        this.uploader = new DataUploader(context, this);
        autoUpload = true;
    }

    /**
     * 取检测项目类型（建测量记录时按名称查项目编号），结果经本监听器存入 AppCache
     */
    public void init() {
        new ApiService(context, this).requestItemTypeList();
    }

    /**
     * Call after init's response has arrived; until then AppCache's list is empty and nothing is
     * sent.
     */
    public void uploadPending() {
        if (!ListUtils.isEmpty(AppCache.getInstance().getItemTypeList())) {
            uploader.uploadCache();
        }
    }

    public void setMeasureType(int measureType) {
        this.measureType = measureType;
    }

    /**
     * Mutates both arguments: data gets source, meter type, timestamp and category, and
     * updateBean's device list is emptied and refilled with exactly one new device. A measureType
     * outside 0, 1, 2 and 5 changes only data's stamps and uploads nothing.
     */
    public void onMeasured(MonitorDataBean data, UpdateBean updateBean) {
        data.source = 2;
        data.meter_type = 10;
        data.date = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        DateUtils.formatTime(System.currentTimeMillis());
        switch (measureType) {
            case 1:
                // 血氧饱和度
                data.category = 1;
                Devices insDevice = DeviceFactory.buildDevice(context,measureType,data,updateBean);
                updateBean.clearDevice();
                updateBean.setDevice(insDevice);
                if (autoUpload) {
                    uploader.upload(updateBean);
                }
                break;
            case 0:
                // 血压
                data.category = 0;
                Devices device = DeviceFactory.buildDevice(context,measureType,data,updateBean);
                updateBean.clearDevice();
                updateBean.setDevice(device);
                if (autoUpload) {
                    uploader.upload(updateBean);
                } else {
                    pendingBean = updateBean;
                }
                // Heart rate goes out as a second upload on a fresh bean holding only updateBean's
                // identity fields, so the blood pressure bean keeps just its own device.
                UpdateBean heartBean = UpdateBean.instanceHeart(updateBean);
                //心率
                Devices hDevice = DeviceFactory.buildHeartRateDevice(context,measureType,data,heartBean);
                heartBean.clearDevice();
                heartBean.setDevice(hDevice);
                if (autoUpload) {
                    uploader.upload(heartBean);
                } else {
                    // The local heartBean hides the field, so this. is needed to store it.
                    this.heartBean = heartBean;
                }
                break;
            case 5:
                // 血糖
                data.category = 5;
                Devices glDevice = DeviceFactory.buildDevice(context,measureType,data,updateBean);
                updateBean.clearDevice();
                updateBean.setDevice(glDevice);
                if (autoUpload) {
                    uploader.upload(updateBean);
                }
                break;
            case 2:
                // 体温
                data.category = 2;
                Devices glDevice5 = DeviceFactory.buildDevice(context,measureType,data,updateBean);
                updateBean.clearDevice();
                updateBean.setDevice(glDevice5);
                if (autoUpload) {
                    uploader.upload(updateBean);
                }
                break;
        }
    }

    @Override
    public boolean dataStartLoad(DataLoader loader, RequestInfo info) {
        return false;
    }

    /**
     * Only the item-type response is handled and other request codes are ignored; if the cast or
     * store fails, the exception is printed and the cache keeps its old list.
     */
    @Override
    public void dataLoadDone(DataLoader loader, RequestInfo info, String code, ResponseData data) {
        if (info.getRequestCode() == BaseApiLoader.CODE_ITEM_TYPES) {
            try {
                AppCache.getInstance().setItemTypeList((ArrayList<ItemTypeBean>) data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestNeedLogin(DataLoader loader, RequestInfo info, String code) {

    }
}
