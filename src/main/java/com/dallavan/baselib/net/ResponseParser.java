package com.dallavan.baselib.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.net.entity.RetrofitModel;

/**
 * 解析接口返回
 */
class ResponseParser {

    private static final ResponseParser instance = new ResponseParser();

    static ResponseParser getInstance() {
        return instance;
    }

    /**
     * The envelope of a reply, data kept as its JSON text (a string value as it is); null when
     * the body is no JSON object.
     */
    RetrofitModel parse(String body) {
        JSONObject json;
        try {
            json = JSON.parseObject(body);
        } catch (RuntimeException e) {
            return null;
        }
        if (json == null) {
            return null;
        }
        RetrofitModel model = new RetrofitModel();
        model.status = json.getIntValue("status");
        model.code = json.getIntValue("code");
        model.msg = json.getString("msg");
        model.data = json.getString("data");
        model.extras = json.getString("extras");
        return model;
    }
}
