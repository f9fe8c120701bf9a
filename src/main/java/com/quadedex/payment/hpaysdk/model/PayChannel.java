package com.quadedex.payment.hpaysdk.model;

/**
 * A pay channel of the gateway: its id, name, whether it is in use ("Isuse") and why not.
 */
public class PayChannel {
    private String id;
    private String name;
    private String isuse;
    private String errMsg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsuse() {
        return isuse;
    }

    public void setIsuse(String isuse) {
        this.isuse = isuse;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
