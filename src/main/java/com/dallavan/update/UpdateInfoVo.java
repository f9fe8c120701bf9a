package com.dallavan.update;

/**
 * The "version" answer for a newer version: where the apk is, what changed, its version and
 * whether the update is forced (forceupdate 1).
 */
public class UpdateInfoVo {
    public String appurl;
    public String des;
    public String appversion;
    public int forceupdate;

    public boolean isForceUpdate() {
        return forceupdate == 1;
    }
}
