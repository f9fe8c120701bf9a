/*
 * Issues the health platform requests. Each method starts from newRequest, which sets the URL for
 * its request code and adds openId, then appends that call's parameters and hands the request to
 * execute. Responses reach the listener given to the constructor, with the data already converted
 * by BaseApiLoader.parseData.
 */
package com.selverio.healthy.api;

import android.content.Context;

import com.selverio.android.common.net.RequestInfo;
import com.selverio.healthy.AijkApiException2;
import com.selverio.healthy.bean.UpdateBean;

import java.util.Map;

/**
 * 健康平台的各个请求
 */
public class ApiService extends BaseApiLoader {

    public ApiService(Context context, LoaderListener listener) {
        super(context, listener);
    }

    /**
     * 1595 接入：以 openId 登记本应用
     */
    public void load() {
        // Sends no parameters beyond the openId that newRequest adds.
        execute(newRequest(CODE_OPEN));
    }

    /**
     * 1544 检测项目类型列表
     */
    public void requestItemTypeList() {
        execute(newRequest(CODE_ITEM_TYPES));
    }

    /**
     * 1543 某类目的测量记录（时间为 "" 或 yyyy-MM-dd HH:mm:ss，page 从 1 起）
     */
    public void sendRequest(String classifySn, String cardNo, String cardType, String startTime, String endTime,
                            int page, int rows, String dataId, String service) {
        // The parameter names are the server's keys. The response data is parsed into a list of
        // ListItemBean.
        execute(newRequest(CODE_RECORDS).addParam("classifySn", classifySn).addParam("cardNo", cardNo)
                .addParam("cardType", cardType).addParam("startTime", startTime).addParam("endTime", endTime)
                .addParam("page", page).addParam("rows", rows).addParam("dataId", dataId)
                .addParam("service", service));
    }

    /**
     * 1542 上传一次测量（人员信息与各设备的测量项）
     */
    public void load(UpdateBean bean) {
        RequestInfo info = newRequest(CODE_UPLOAD);
        // The whole bean is converted before anything is sent. If toMap fails, nothing is
        // executed; the request goes to fail with code "-2" and the exception message.
        try {
            for (Map.Entry<String, String> entry : bean.toMap().entrySet()) {
                info.addParam(entry.getKey(), entry.getValue());
            }
            info.addParam("dataId", bean.dataId).addParam("inputer", bean.inputer);
        } catch (AijkApiException2 e) {
            fail(info, "-2", e.getMessage());
            return;
        }
        execute(info);
    }

    /**
     * 1545 删除一条测量记录
     */
    public void request(String dataId) {
        // The key sent is "id". No response type is registered for this code, so its data stays
        // the raw string.
        execute(newRequest(CODE_DELETE).addParam("id", dataId));
    }

    /**
     * 1548 某类目各项的最近一次测量值
     */
    public void requestLastData(String cardNo, String cardType, String classifySn, String dataId) {
        execute(newRequest(CODE_LAST_VALUES).addParam("cardNo", cardNo).addParam("cardType", cardType)
                .addParam("classifySn", classifySn).addParam("dataId", dataId));
    }

    /**
     * 1590 某天的各类目记录（date 为 yyyy-MM-dd）
     */
    public void getRecentRecord(String cardNo, String cardType, String dataId, String date) {
        execute(newRequest(CODE_RECENT).addParam("cardNo", cardNo).addParam("cardType", cardType)
                .addParam("dataId", dataId).addParam("date", date));
    }

    /**
     * 1592 某类目在某状态下的建议（state：0 正常，1 偏高，2 偏低，3 无）
     */
    public void getDetectSuggest(String classifySn, String state) {
        // The response is parsed as a single SuggestBean, not a list.
        execute(newRequest(CODE_SUGGEST).addParam("classifySn", classifySn).addParam("state", state));
    }
}
