package com.quadedex.payment.hpaysdk.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of a gateway reply: its name, its text, and its child elements; the text of each
 * child is also kept by name in an XmlValues.
 */
public class XmlNode {
    private final String name;
    private String text = "";
    private final List<XmlNode> children = new ArrayList<XmlNode>();
    private final XmlValues values = new XmlValues();

    XmlNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    void setText(String text) {
        this.text = text;
    }

    void addChild(XmlNode child) {
        children.add(child);
        if (values.get(child.getName()) == null) {
            values.put(child.getName(), child.getText());
        }
    }

    /** The text of the first child element with this name, or null when there is none. */
    public String getValue(String childName) {
        return values.get(childName);
    }

    /** The child elements with this name; with recursive, those of every depth below too. */
    public List<XmlNode> getChildren(String childName, boolean recursive) {
        List<XmlNode> found = new ArrayList<XmlNode>();
        for (XmlNode child : children) {
            if (child.getName().equals(childName)) {
                found.add(child);
            }
            if (recursive) {
                found.addAll(child.getChildren(childName, true));
            }
        }
        return found;
    }
}
