/*
 * Parses a channel-list reply into PayChannel objects and hands the list to a channel listener
 * with the success code. Each channel element's ChannelId, ChannelName, Isuse and Errmsg values
 * are copied into one PayChannel.
 */
package com.quadedex.payment.hpaysdk.handler;

import com.quadedex.payment.hpaysdk.common.ResultCode;
import com.quadedex.payment.hpaysdk.common.util.XmlNode;
import com.quadedex.payment.hpaysdk.common.util.XmlParser;
import com.quadedex.payment.hpaysdk.interfaces.HPayResultGetChannelListener;
import com.quadedex.payment.hpaysdk.model.PayChannel;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ChannelHandler extends BaseHandler {
    @Override
    protected void parse(StringReader data) throws IOException, XmlPullParserException {
        List<XmlNode> list = XmlParser.parse(data).getChildren("channel", false);
        List<PayChannel> payChannels = new ArrayList<PayChannel>();
        for (XmlNode channelNode : list){
            PayChannel payChannel = new PayChannel();
            payChannel.setId(channelNode.getValue("ChannelId"));
            payChannel.setName(channelNode.getValue("ChannelName"));
            payChannel.setIsuse(channelNode.getValue("Isuse"));
            payChannel.setErrMsg(channelNode.getValue("Errmsg"));
            payChannels.add(payChannel);
        }
        // The list is built before this check, so malformed XML still reaches the base class's
        // failure report, but a listener of any other type receives nothing at all.
        if(!(listener instanceof HPayResultGetChannelListener)){return;}
        // The local variable shadows the field so that result can be called with the channel list.
        HPayResultGetChannelListener listener = (HPayResultGetChannelListener)this.listener;
        // 回调支付渠道信息
        listener.result(ResultCode.SUCCSS.getCode(), payChannels);
    }
}
