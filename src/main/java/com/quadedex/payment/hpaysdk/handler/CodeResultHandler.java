/*
 * Reads the Code value from the reply's root element and passes it to the listener with an empty
 * message; with no listener set, the XML is not parsed at all.
 */
package com.quadedex.payment.hpaysdk.handler;

import com.quadedex.payment.hpaysdk.common.util.XmlNode;
import com.quadedex.payment.hpaysdk.common.util.XmlParser;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParserException;

public class CodeResultHandler extends BaseHandler{
    @Override
    protected void parse(StringReader msg) throws IOException, XmlPullParserException {
        if(this.listener == null) {return;}
        XmlNode node = XmlParser.parse(msg);
        String code = node.getValue("Code");
        this.listener.result(code, "");
    }
}
