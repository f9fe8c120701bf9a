/*
 * Builds an XmlNode tree from a pull parser using a stack of open elements. A start tag pushes a
 * new node and text accumulates into a buffer. An end tag pops the node, sets its trimmed text and
 * attaches it to the node below it. Each child therefore has its text before addChild records it
 * by name. The element that closes with the stack empty becomes the root.
 */
package com.quadedex.payment.hpaysdk.common.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads a gateway reply into a tree of XmlNode and answers its root element.
 */
public class XmlParser {

    public static XmlNode parse(Reader reader) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        Deque<XmlNode> open = new ArrayDeque<XmlNode>();
        StringBuilder text = new StringBuilder();
        XmlNode root = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                open.push(new XmlNode(parser.getName()));
                // The buffer is reset at each start tag and each end tag, so a parent keeps only
                // the text after its last child: <a>x<b>y</b>z</a> gives b the text "y" and a the
                // text "z".
                text.setLength(0);
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                XmlNode node = open.pop();
                node.setText(text.toString().trim());
                text.setLength(0);
                if (open.isEmpty()) {
                    root = node;
                } else {
                    open.peek().addChild(node);
                }
            }
        }
        // Input with no element at all fails here instead of returning null.
        if (root == null) {
            throw new XmlPullParserException("no root element");
        }
        return root;
    }
}
