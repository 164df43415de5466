/*
 * Builds the whole file into a JDOM document and evaluates the XPath expression against its root.
 */
package ch.epfl.trans.util;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * Queries XML files with XPath.
 */
public class Parser {

    /**
     * Returns the elements of the XML file that match the XPath expression, e.g. "//vehicle".
     */
    public static List getPatternElements(String xmlFile, String xpath) throws JDOMException, IOException {
        // The file is parsed again on every call; nothing is cached between queries.
        Document document = new SAXBuilder().build(new File(xmlFile));
        // The raw list may hold attributes or text rather than elements, depending on the
        // expression.
        return XPath.newInstance(xpath).selectNodes(document);
    }
}
