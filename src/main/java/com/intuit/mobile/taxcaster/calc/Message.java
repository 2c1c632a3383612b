package com.intuit.mobile.taxcaster.calc;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *         TCML message static methods.
 *         All of the message code is here, so if you want to change how
 *         the serialize/de serialization code works, or change the URIs, here's
 *         where to do it.
 *         todo: handle error messages returned from the server
 */

public class Message {

    // These come first in the URL

    static String TaxContentVersion = "TY2014.01.001";
    static String TaxServiceServer = "calc-service.example";

    public static String TaxServiceURL = "https://" + TaxServiceServer + "/tcs/TaxCalculators/";

    // These come second in the URL

    static String TaxServiceURLCommon = TaxServiceURL + TaxContentVersion;

    // These are the full URL's, or part of them

    static String TaxServiceCreateSessionPostBaseUriTemplate   = TaxServiceURLCommon + "/%1/FED_IND_INCOME_1040?authId=%1&content=xml&appId=APP_ID";
    static String TaxServiceCloseSessionBaseUriTemplate        = TaxServiceURLCommon + "/%1/flushFromCache?authId=%1&appId=APP_ID";

    // These are for the client fields
    static String TaxServicePostBaseUriTemplate                = TaxServiceURLCommon + "/%1/%2?authId=%1&content=xml&appId=APP_ID";
    static String TaxServicePostFieldsUriTemplate              = TaxServiceURLCommon + "/%1/?authId=%1&content=xml&appId=APP_ID";
    static String TaxServiceGetBaseUriTemplate                 = TaxServiceURLCommon + "/%1/events?authId=%1&appId=APP_ID";
    static String TaxServiceGetFieldUriTemplate                = TaxServiceURLCommon + "/%1/%2?authId=%1&content=xml&appId=APP_ID";
    static String TaxServiceGetFieldsUriTemplate               = TaxServiceURLCommon + "/%1/filter?authId=%1&content=xml&appId=APP_ID";

    //  This one is special, it gets the TotalRemain when trying to get the RefundAmount
    static String TaxServiceGetRefundUriTemplate               = TaxServiceURLCommon + "/%1/FED_IND_INCOME_1040/root/rInputs/rTCTax/TotalRemain/" +
                                                                "?authId=%1&content=xml&appId=APP_ID";

    // These are for project creation

    public static String prepareProjectCreationURI(String projectId){
        // Every "%1" is replaced, so the project id fills both the path segment and the authId
        // query parameter.
        return TaxServiceCreateSessionPostBaseUriTemplate.replace("%1", projectId);
    }

    // These are to send a finalize message, delete the project from the cache

    public static String prepareProjectCloseURI(String projectId){
        return TaxServiceCloseSessionBaseUriTemplate.replace("%1", projectId);
    }

    // These are to get the RefundAmount
    public static String prepareGetRefundURI(String projectId) {
        return TaxServiceGetRefundUriTemplate.replace("%1", projectId);
    }

    // These are to send a GET to get a field value
    public static String prepareGetFieldURI(String projectId, FieldId field){
        // "%1" is replaced before "%2", so a project id containing "%2" would also be replaced by
        // the field URI.
        return TaxServiceGetFieldUriTemplate.replace("%1", projectId).replace("%2", field.getUri());
    }

    // This is to send an empty body in a POST to get a field value
    public static String prepareGetFieldBody(){
        return "";
    }

    // These are to build the URI for setting a single field value
    public static String prepareSetFieldURI(String projectId, FieldId field){
        return TaxServicePostBaseUriTemplate.replace("%1", projectId).replace("%2", field.getUri());
    }

    // The value is sent as the body unchanged
    public static String prepareSetFieldBody(String value){
        return value;
    }

    // These are to send a GET with an empty body for getting filtered field values

    public static String prepareGetFieldsURI(String projectId) {
        return TaxServiceGetFieldsUriTemplate.replace("%1", projectId);
    }

    // This is to build a TCML filter string to send in the body for getting many values
    public static String prepareGetFieldsBody(Collection<FieldId> fields) {
        // e.g.
        // <TCML>
        // <group template="INCOME">
        //   <resource template="f3K24_016E0AF500">
        //   </resource>
        // </group>
        // <group template="CountryForChildTaxCreditQuestion">
        //   <resource template="f8K11_046EA4AE50">
        //   </resource>
        // </group>
        // </TCML>

        String result = "<TCML>\n";
        // Iteration order of the collection decides group order; a topic that reappears after
        // another topic opens a second group element with the same template.
        Iterator<FieldId> iter = fields.iterator();
        String prevGroup = null;

        while(iter.hasNext()){
            FieldId field = iter.next();
            // getTopic must not return null, since equals is called on it below.
            String group = field.getTopic();

            // groups should be contiguous in the field set
            // but just in case, handle different groups in different places
            if(!group.equals(prevGroup)){
                if(prevGroup!=null){
                    result += "</group>\n";
                }
                // Topic, TCS id and value are concatenated without XML escaping, so a quote,
                // ampersand or angle bracket in them yields malformed TCML.
                result += "<group template=\"" + group +"\">\n";
                prevGroup = group;
            }

            result += "<resource template=\"" + field.getTcsId() + "\">\n";
            result += "</resource>\n";
        }
        // This close is unconditional, so an empty collection produces
        // "<TCML>\n</group>\n</TCML>\n" with an unmatched closing tag.
        result += "</group>\n";
        result += "</TCML>\n";

        return result;
    }

    // These are to send a POST for setting filtered field values

    public static String prepareSetFieldsURI(String projectId) {
        return TaxServicePostFieldsUriTemplate.replace("%1", projectId);
    }

    // This is to build a TCML request string for setting many values
    public static String prepareSetFieldsBody(HashMap<FieldId, String> fieldsAndValues) {
        // e.g.
        // <TCML>
        // <group template="INCOME">
        //   <resource template="f3K24_016E0AF500">
        //      <value>4</value>
        //   </resource>
        // </group>
        // <group template="CountryForChildTaxCreditQuestion">
        //   <resource template="f8K11_046EA4AE50">
        //     <value>206</value>
        //   </resource>
        // </group>
        // </TCML>

        String result = "<TCML>\n";
        String prevGroup = null;

        // HashMap key order is unspecified, so fields of one topic are often not adjacent and the
        // same group template can appear several times.
        Iterator<FieldId> iter = fieldsAndValues.keySet().iterator();
        while(iter.hasNext()) {
            FieldId field = iter.next();
            String value = fieldsAndValues.get(field);
            String group = field.getTopic();

            // groups should be contiguous in the field set
            // but just in case, handle different groups in different places
            if(!group.equals(prevGroup)){
                if(prevGroup!=null){
                    result += "</group>\n";
                }
                result += "<group template=\"" + group +"\">\n";
                prevGroup = group;
            }

            result += "<resource template=\"" + field.getTcsId() + "\">\n";
            // A null value is written as the text "null"; others are escaped for XML.
            result += "<value>" + StringEscapeUtils.escapeXml(value) + "</value>\n";
            result += "</resource>\n";
        }
        // As in the filter body, an empty map still emits a closing group tag with no opening one.
        result += "</group>\n";
        result += "</TCML>\n";

        return result;
    }

    // These are to process the returned XML string to extract a value.

    public static String processSetFieldResult(String responseBody) {
        return "";
    }

    /**
     * Only the first "Field" child of the root that contains a "value" element is read, and its
     * text is returned; fieldsByName is not consulted.
     */
    public static String processGetFieldResult(String responseXML, HashMap<String, FieldId> fieldsByName) {
        // XmlToDocument returns null when parsing fails, which is reported as a null value.
        Document doc = XmlToDocument(responseXML);
        if (doc == null) {
            return null;
        }

        NodeList fieldNodes = doc.getDocumentElement().getChildNodes();

        for (
            int curNode = 0;
            curNode < fieldNodes.getLength();
            curNode++) {

            Node fieldNode = fieldNodes.item(curNode);
            if (!fieldNode.getNodeName().equals("Field")) continue;
            NodeList fieldElements = fieldNode.getChildNodes();

            for (
                int curElement = 0;
                curElement < fieldElements.getLength();
                curElement++) {

                Node element = fieldElements.item(curElement);
                String elementName = element.getNodeName();
                if (elementName.equals("name")) {
                    // This result is discarded; it throws NullPointerException if a "name" element
                    // has no child.
                    element.getFirstChild().getNodeValue();
                }

                if (elementName.equals("value")) {
                    Node valueNode = element.getFirstChild();
                    // An empty value element returns "" instead of failing.
                    return valueNode != null
                           ? valueNode.getNodeValue()
                           : "";
                }
            }
        }

        // Also returned when no Field or value element is found, so the caller cannot tell a
        // missing value from an empty one.
        return "";
    }

    public static String processSetFieldsResult(String responseBody) {
        return "";
    }

    // Build a set of fields and values from a XML response string, or null when it cannot be
    // parsed. fieldsByName is needed to look up the FieldId by name.
    public static HashMap<FieldId, String> processGetFieldsResult(String responseXML, Collection<FieldId> fields, HashMap<String, FieldId> fieldsByName) {
        HashMap<FieldId, String> result = new HashMap<FieldId, String>();
        Document doc = XmlToDocument(responseXML);
        if (doc == null) {
            return null;
        }

        NodeList groupNodes = doc.getDocumentElement().getChildNodes();

        for (
                int curNode = 0;
                curNode < groupNodes.getLength();
                curNode++) {

            Node groupNode = groupNodes.item(curNode);

            if (!groupNode.getNodeName().equals("group")) continue;

            NodeList resourceElements = groupNode.getChildNodes();

            for (
                    int curElement = 0;
                    curElement < resourceElements.getLength();
                    curElement++) {

                Node element = resourceElements.item(curElement);
                String elementName = element.getNodeName();

                if (elementName.equals("resource")) {

                    // A resource without a "template" attribute throws NullPointerException here.
                    String fieldName = element.getAttributes().getNamedItem("template").getNodeValue();

                    NodeList valueNodes = element.getChildNodes();

                    for (
                            int curValueNode = 0;
                            curValueNode < valueNodes.getLength();
                            curValueNode++) {

                        Node valueNode = valueNodes.item(curValueNode);
                        String valueNodeName = valueNode.getNodeName();

                        if (valueNodeName.equals("value")) {
                            // An empty value element has no first child and gives "", as in the
                            // single-field parser.
                            Node textNode = valueNode.getFirstChild();
                            String fieldValue = textNode != null ? textNode.getNodeValue() : "";
                            // A template not present in fieldsByName gives a null key, and the
                            // value is stored under null.
                            FieldId fieldId = fieldsByName.get(fieldName);
                            result.put(fieldId, fieldValue);
                            // Only the first value element of each resource is kept.
                            break;
                        }
                    }
                }
            }
        }


        return result;
    }

    /**
     * Returns null when the XML cannot be parsed, after recording the exception type through
     * DataCapture.
     */
    private static Document XmlToDocument(String xml) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // reject DOCTYPE declarations where the parser supports it
        try {
            // Where this feature is not supported the exception is swallowed and parsing continues
            // without it.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();

        } catch (ParserConfigurationException e) {
            DataCapture.trackError("ParserConfigurationException");
            e.printStackTrace();
        }

        Document doc = null;
        try {
            // If builder creation failed, builder is null and this line throws
            // NullPointerException, which the catches below do not handle.
            doc = builder.parse(new InputSource(new StringReader(xml)));
        } catch (SAXException e) {
            DataCapture.trackError("SAXException");
            e.printStackTrace();
        } catch (IOException e) {
            DataCapture.trackError("IOException");
            e.printStackTrace();
        }

        return doc;
    }
}
