// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (not served):
// writes the request object as a SOAP 1.1 envelope and reads the answer back into SoapObjects
// (a struct or an untyped empty element becomes a SoapObject, a value a String, a Fault a SoapFault).
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the answer, or throws the fault the server answered. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        SoapObject body = (SoapObject) bodyIn;
        // getResponse in this stub gives only the first property of the answer, even when the body
        // has several. ksoap2 returns a Vector of all properties when there are more than one. An
        // empty or missing body gives null.
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    /** The request as XML text. */
    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:i=\"").append(XSI).append("\"")
                .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:v=\"").append(ENV).append("\">")
                .append("<v:Header /><v:Body>")
                .append("<n0:").append(request.getName()).append(" xmlns:n0=\"").append(request.getNamespace()).append("\">");
        writeProperties(sb, request);
        return sb.append("</n0:").append(request.getName()).append("></v:Body></v:Envelope>").toString();
    }

    private static void writeProperties(StringBuilder sb, SoapObject so) {
        for (int i = 0; i < so.getPropertyCount(); i++) {
            String name = so.getPropertyName(i);
            Object value = so.getProperty(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:nil=\"true\" />");
            } else if (value instanceof SoapObject) {
                sb.append('<').append(name).append('>');
                writeProperties(sb, (SoapObject) value);
                sb.append("</").append(name).append('>');
            } else {
                String type = value instanceof Integer ? "d:int" : value instanceof Boolean ? "d:boolean" : "d:string";
                sb.append('<').append(name).append(" i:type=\"").append(type).append("\">")
                        .append(escape(value.toString())).append("</").append(name).append('>');
            }
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Reads an answer: bodyIn becomes the SoapObject of the body's element, or a SoapFault. */
    public void parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Element body = firstChild(root, "Body");
        Element content = body == null ? null : firstChild(body, null);
        if (content == null) throw new SoapFault("no SOAP body in the answer");
        if ("Fault".equals(localName(content))) {
            Element faultString = firstChild(content, "faultstring");
            bodyIn = new SoapFault(faultString == null ? content.getTextContent() : faultString.getTextContent());
        } else {
            bodyIn = read(content);
        }
    }

    private static Object read(Element element) {
        if ("true".equals(element.getAttributeNS(XSI, "nil"))) return null;
        boolean hasElements = firstChild(element, null) != null;
        String text = element.getTextContent();
        // text, or a typed value even when empty; an untyped empty element is an empty struct
        if (!hasElements && (!text.isEmpty() || element.hasAttributeNS(XSI, "type"))) return text;
        SoapObject so = new SoapObject(element.getNamespaceURI(), localName(element));
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) so.addProperty(localName(n), read((Element) n));
        }
        return so;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(localName(n)))) return (Element) n;
        }
        return null;
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }
}
