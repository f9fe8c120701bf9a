package com.dallavan.baselib;

/**
 * 公共配置
 */
public class BaseConfig {

    /**
     * 安装包下载目录，以 "/" 结尾：即 UserPrefs 的缓存目录（已建好）
     */
    public static String getDownloadPath() {
        return UserPrefs.getCachePath();
    }
}
