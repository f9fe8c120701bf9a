package com.dallavan.baselib.net.entity;

/**
 * 接口返回：{status, code, msg, data, extras}，status 为 1 表示成功；data 保留原始 JSON 文本
 */
public class RetrofitModel {

    public int status;
    public int code;
    public String msg;
    public String data;
    public String extras;
}
