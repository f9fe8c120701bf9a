/*
 * Base for handlers that receive server replies as Android messages. A message whose what is 0
 * carries an XML string for the subclass's parse; any other what carries a ResultInfo that is
 * forwarded straight to the listener. The context and listener must be set through the setters
 * before messages arrive, since subclasses read them during parse.
 */
package com.quadedex.payment.hpaysdk.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quadedex.payment.hpaysdk.common.ResultCode;
import com.quadedex.payment.hpaysdk.common.ResultInfo;
import com.quadedex.payment.hpaysdk.interfaces.HPayResultListener;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseHandler extends Handler {
    protected Context context;
    protected HPayResultListener listener;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(HPayResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg){
        if (msg.what == 0){
            try {
                this.parse(new StringReader((String)msg.obj));
            }catch (Exception e){
                Log.e("HPayHandler", e.getMessage());
                // A parse error of any kind reports the failure code with a fixed message saying
                // XML parsing failed.
                listener.result(ResultCode.FAILED.getCode(), "XML解析失败");
            }
        }else {
            if(listener == null)return;
            ResultInfo result = (ResultInfo)msg.obj;
            this.listener.result(result.getStatus().getCode(), result.getMessage());
        }
    }

    protected abstract void parse(StringReader msg) throws IOException, XmlPullParserException;
}
