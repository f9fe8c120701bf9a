package com.quadedex.payment.hpaysdk.interfaces;

import com.quadedex.payment.hpaysdk.model.PayChannel;

import java.util.List;

/**
 * The callback of a channel-list request: the gateway's pay channels, or a failure through
 * result(code, message).
 */
public interface HPayResultGetChannelListener extends HPayResultListener {
    void result(String code, List<PayChannel> channels);
}
