/*
 * Turns a tree of XmlNode objects into an XML string through the Android pull-parser serializer.
 * toXml opens a UTF-8 document and hands the root to writeNode, which recurses into child nodes.
 * XmlRootElement provides a fixed root tag holding flat text elements, added in order.
 */
package cn.sytarex.support;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public class XmlWriter {
    /**
     * Children may mix XmlNode instances, written as nested elements, with other objects, written
     * in their string form. A null attribute map or child list means none.
     */
    public interface XmlNode {
        public String getTagName();

        public List<? extends Object> getChildren();

        public Map<String, String> getAttributes();
    }

    public static class XmlTextElement implements XmlNode {
        private final String tagName;
        private final String text;

        public XmlTextElement(String name, String text) {
            this.tagName = name;
            this.text = text;
        }

        @Override
        public String getTagName() {
            return tagName;
        }

        /**
         * Wraps the text as the only child, so a null text is written as the literal "null".
         */
        @Override
        public List<String> getChildren() {
            List<String> list = new ArrayList<String>(1);
            list.add(text);
            return list;
        }

        @Override
        public Map<String, String> getAttributes() {
            return null;
        }
    }

    public static class XmlRootElement implements XmlNode {
        private static final String ROOT_TAG = "xLive";

        private List<XmlTextElement> children = new ArrayList<XmlTextElement>();

        /**
         * Adds a text child in call order and keeps repeated tag names. For example,
         * addElement("id","7") serializes as <xLive><id>7</id></xLive> after the XML declaration.
         */
        public void addElement(String tagName, String value) {
            children.add(new XmlTextElement(tagName, value));
        }

        @Override
        public String getTagName() {
            return ROOT_TAG;
        }

        @Override
        public List<XmlTextElement> getChildren() {
            return children;
        }

        @Override
        public Map<String, String> getAttributes() {
            return null;
        }
    }

    /**
     * Returns null for a null root or when the serializer throws; the failure is logged as a
     * warning without the exception.
     */
    public static String toXml(XmlNode root) {
        if (root != null) {
            StringWriter writer = new StringWriter();
            XmlSerializer xmlWriter = Xml.newSerializer();

            try {
                xmlWriter.setOutput(writer);
                xmlWriter.startDocument("UTF-8", null);

                writeNode(xmlWriter, root);

                xmlWriter.endDocument();

                return writer.toString();
            } catch (Exception e) {
                Log.w("TAG", "Failed build xml.");
            }
        }

        return null;
    }

    /**
     * Attributes come right after startTag because the serializer accepts them only before any
     * content. Non-node children are joined and written once, after all nested elements. So the
     * children "a", node X, "b" produce element X first, followed by the text "ab".
     */
    private static void writeNode(XmlSerializer writer, XmlNode node)
            throws IllegalArgumentException, IllegalStateException, IOException {
        if (node != null) {
            String nodeName = node.getTagName();
            writer.startTag(null, nodeName);

            Map<String, String> attributes = node.getAttributes();
            if (attributes != null && !attributes.isEmpty()) {
                Set<Map.Entry<String, String>> entrys = attributes.entrySet();
                for (Map.Entry<String, String> entry : entrys) {
                    writer.attribute(null, entry.getKey(), entry.getValue());
                }
            }

            List<? extends Object> children = node.getChildren();
            if (children != null && !children.isEmpty()) {
                StringBuilder textBuilder = new StringBuilder();
                for (Object childNode : children) {
                    if (childNode instanceof XmlNode) {
                        writeNode(writer, (XmlNode) childNode);
                    } else {
                        textBuilder.append(childNode);
                    }
                }
                if (textBuilder.length() > 0) {
                    writer.text(textBuilder.toString());
                }
            }

            writer.endTag(null, nodeName);
        }
    }
}
