/* Stand-in for AIESB's com.asiainfo.openplatform.common.util.XMLUtils (not served by any registry): an XML document as nested maps under the root. */
package com.asiainfo.openplatform.common.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class XMLUtils {

    /** listNames: elements that repeat (kept as one entry each here) */
    public static Map xml2Map(String xml, Set listNames) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        return (Map) toValue(root);
    }

    private static Object toValue(Element element) {
        Map map = new HashMap();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                map.put(n.getNodeName(), toValue((Element) n));
            }
        }
        return map.isEmpty() ? element.getTextContent() : map;
    }
}
