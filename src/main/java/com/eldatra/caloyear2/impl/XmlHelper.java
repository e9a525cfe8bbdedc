package com.eldatra.caloyear2.impl;

import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.other.dom.Nodes;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Xml helper class to parse and manipulate the xml data files used
 * in the system. All the file types are parsedhere and a dom tree
 * is created. Relevant elements of the tree are then extracted by
 * the "get" functions.
 */
public class XmlHelper {
	
	/**
	 * Returns the root of the workflow xml file passed
	 * to build the tree and return its root.
	 * 
	 * @param a_xmlFilePath the xml file path
	 * 
	 * @return returns the root of the tree representing
	 * 			the workflow xml file
	 */
	public static Node getRoot(String a_xmlFilePath) {
		File xmlFile = new File(a_xmlFilePath);
		Document doc = Nodes.parse(xmlFile);
		return doc.getDocumentElement();
	}
	
	
	/**
	 * Returns the root of a xml tree passed by passing the
	 * string representation of that xml.
	 * 
	 * @param a_xml the xml string
	 * 
	 * @return returns the root of the tree
	 */
	public static Node getRootFromXmlString(String a_xml) {
		Document doc = Nodes.parse(a_xml);
		return doc.getDocumentElement();
	}
	
	
	/**
	 * Helper method to return specific data about the agent,
	 * in this case, the agent's name. This method returns the Name
	 * value passed.
	 * 
	 * @param a_root the root node of the file containing the 
	 * 			expression of the details about the agent, in particular
	 * 			the root corresponds to the plan node, where the agent
	 * 			attributes are.
	 * 
	 * @return returns the agent name contained in the direct
	 * descendant <Name...> element of a node indexed by the workflow plan
	 */
	public static String getAgentName(Node a_root) {
		Node agentNameNode = null;
		try {
			agentNameNode = XPathAPI.selectSingleNode(a_root, "Name/text()");
		}
		catch(TransformerException e) {
			String errMsg = "Error while selecting agent name node in " + "getAgentName()";
			throw new FetchRuntimeException(errMsg, e);
		}
		// With no Name child, or an empty one, the selected node is null and this call throws
		// NullPointerException rather than FetchRuntimeException. Only the first text node is
		// read, so text split by a comment or CDATA section is cut short.
		return agentNameNode.getNodeValue();
	}
	
	
	/**
	 * Helper method to return specific data about the agent,
	 * in this case, the agent's start url.
	 * 
	 * @param a_root the root node of the file containing the agent
	 * 			data expression, the agent's detail.
	 * 
	 * @return returns the agent start url
	 */
	public static String getAgentStartUrl(Node a_root) {
		Node agentStartUrlNode = null;
		try {
			agentStartUrlNode = XPathAPI.selectSingleNode(a_root, "StartUrl/text()");
		}
		catch(TransformerException e) {
			String errMsg = "Error while selecting agent start url node in " + "getAgentStartUrl()";
			throw new FetchRuntimeException(errMsg, e);
		}
		// Same rule as the agent name: an absent or empty StartUrl ends in NullPointerException
		// here.
		return agentStartUrlNode.getNodeValue();
	}
	
	
	/**
	 * Helper method to get the name of the detail wrapper used.
	 * 
	 * @param a_root the root node of the file containing the agent
	 * 			data expression, the agent's detail.
	 * 
	 * @return returns the detail wrapper name
	 */
	public static String getDetailWrapperName(Node a_root) {
		Node detailWrapperNameNode = null;
		try {
			detailWrapperNameNode = XPathAPI.selectSingleNode(a_root, "WDETAIL/Name/text()");
		}
		catch(TransformerException e) {
			String errMsg = "Error while selecting detail wrapper name node in " + "getDetailWrapperName()";
			throw new FetchRuntimeException(errMsg, e);
		}
		// Only the first WDETAIL child's Name is used when several exist.
		return detailWrapperNameNode.getNodeValue();
	}
	
	
	/**
	 * Helper method to get the name of the template schema file.
	 * 
	 * @param a_root the root node of the file containing the agent
	 * 			data expression, the agent's detail.
	 * 
	 * @return the name of the template schema file
	 */
	public static String getSchemaTemplateFile(Node a_root) {
		Node schemaTemplateFileNode = null;
		try {
			schemaTemplateFileNode = XPathAPI.selectSingleNode(a_root, "WDETAIL/SchemaTemplate/text()");
		}
		catch(TransformerException e) {
			String errMsg = "Error while selecting schema template file node" + "in getSchemaTemplateFile()";
			throw new FetchRuntimeException(errMsg, e);
		}
		return schemaTemplateFileNode.getNodeValue();
	}
	
	
	/**
	 * Returns the schema items of the agent.
	 * 
	 * @param a_root the root node of the file containing the agent
	 * 			data expression, the agent's detail.
	 * 
	 * @return returns the schema elements as strings
	 */
	public static String[] getSchemaItems(Node a_root) {
		NodeList schemaItemsList = null;
		try {
			schemaItemsList = XPathAPI.selectNodeList(a_root, "ITEM/Name/text()");
		}
		catch(TransformerException e) {
			String errMsg = "Error while getting the schema items from the" + "Schema Xml file in getSchemaItems()";
			throw new FetchRuntimeException(errMsg, e);
		}
		// This array, the path expressions and the item types are matched up by index only when
		// every ITEM has exactly one Name, one PathExpression and a type. An ITEM missing one of
		// these shifts every later entry in that array.
		String[] schemaItems = new String[schemaItemsList.getLength()];
		for (int i = 0; i < schemaItemsList.getLength(); i++) {
			schemaItems[i] = schemaItemsList.item(i).getNodeValue();
		}
		return schemaItems;
	}
	
	
	/**
	 * Returns the path expressions of the agent's schema items.
	 * 
	 * @param a_root the root of the xml tree of file containing the wdetail, as well
	 * 			as the plan related to the agent
	 * 
	 * @return returns the xPaths required to traverse the agent's
	 * output hierarchy.
	 */
	public static String[] getSchemaPathExpressions(Node a_root) {
		NodeList schemaPathsList = null;
		try {
			schemaPathsList = XPathAPI.selectNodeList(a_root, "ITEM/PathExpression/text()");
		}
		catch(TransformerException e) {
			String errMsg = "Error while getting the schema items from the" + "Schema Xml file in getSchemaItems()";
			throw new FetchRuntimeException(errMsg, e);
		}
		String[] schemaPaths = new String[schemaPathsList.getLength()];
		for (int i = 0; i < schemaPathsList.getLength(); i++) {
			schemaPaths[i] = schemaPathsList.item(i).getNodeValue();
		}
		return schemaPaths;
	}
	
	
	/**
	 * Returns the types of the agent's schema items.
	 * 
	 * @param a_root the root of the xml tree of file containing the wdetail, as well
	 * 			as the plan related to the agent
	 * 
	 * @return returns the types of the agent schema items
	 */
	public static String[] getSchemaItemTypes(Node a_root) {
		NodeList schemaItemTypesList = null;
		try {
			schemaItemTypesList = XPathAPI.selectNodeList(a_root, "ITEM/@type");
		}
		catch(TransformerException e) {
			String errMsg = "Error while getting the schema items from the" + "Schema Xml file in getSchemaItems()";
			throw new FetchRuntimeException(errMsg, e);
		}
		String[] schemaItemTypes = new String[schemaItemTypesList.getLength()];
		for (int i = 0; i < schemaItemTypesList.getLength(); i++) {
			// Attribute nodes return their value here; an ITEM without a type attribute is left
			// out of the list rather than given a null entry.
			schemaItemTypes[i] = schemaItemTypesList.item(i).getNodeValue();
			System.out.println("Type is:" + schemaItemTypes[i]);
		}
		return schemaItemTypes;
	}
	
	
	/**
	 * Helper method to remove all the path expressions from
	 * the wdetail part of the xml data file.
	 * 
	 * @param a_root the root node of the tree of the wdetail file
	 */
	public static void removePathExpressions(Node a_root) {
		NodeList schemaPathsList = null;
		try {
			schemaPathsList = XPathAPI.selectNodeList(a_root, "ITEM/PathExpression");
		}
		catch(TransformerException e) {
			String errMsg = "Error while getting the schema items from the" + "Schema Xml file in getSchemaItems()";
			throw new FetchRuntimeException(errMsg, e);
		}
		for (int i = 0; i < schemaPathsList.getLength(); i++) {
			// Each PathExpression is detached from its own ITEM, so the tree under a_root is
			// changed in place. Running this before getSchemaPathExpressions leaves that method
			// returning an empty array.
			schemaPathsList.item(i).getParentNode().removeChild(schemaPathsList.item(i));
		}
	}
	
	
	/**
	 * Creates and returns a new Document.
	 * 
	 * @return the newly created document
	 */
	public static Document createNewDocument() {
		// A default factory is not namespace-aware, so elements built in this document carry no
		// namespace.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		try {
			docBuilder = factory.newDocumentBuilder();
		}
		catch(ParserConfigurationException e) {
			String errMsg = "Error in instantiation DocumentBuilder in " + "createNewDocument()";
			throw new FetchRuntimeException(errMsg, e);
		}
		// The document starts with no root element; the caller has to append one, such as the one
		// from createMediatorRoot.
		return docBuilder.newDocument();
	}
	
	
	/**
	 * Creates and returns the root element of the mediator for the agent.
	 * 
	 * @return the root of the mediator document 
	 */
	public static Element createMediatorRoot(Document a_doc) {
		// The element is created but not attached; appending it to a_doc makes it the document
		// element, and a second root cannot be appended.
		return a_doc.createElement("agent");
	}
	
	
	/**
	 * Generates the agent name element of the mediator.
	 * 
	 * @return form of the name element of the mediator for the agent
	 */
	public static Element createMediatorNameElement(Document a_doc, String a_agentName) {
		Element name = a_doc.createElement("Name");
		name.appendChild(a_doc.createTextNode(a_agentName));
		return name;
	}
	
	
	/**
	 * Generates the agent website element of the mediator.
	 * 
	 * @return form of the website element of the mediator for the agent
	 */
	public static Element createMediatorWebsiteElement(Document a_doc, String a_site) {
		Element name = a_doc.createElement("website");
		name.appendChild(a_doc.createTextNode(a_site));
		return name;
	}
	
	
	/**
	 * Generates the agent domain element of the mediator.
	 * 
	 * @return form of the domain element of the mediator for the agent
	 */
	public static Element createMediatorDomainElement(Document a_doc, String a_domain) {
		Element domain = a_doc.createElement("domain");
		domain.appendChild(a_doc.createTextNode(a_domain));
		return domain;
	}
	
	
	/**
	 * Generates the agent start url of the mediator.
	 * 
	 * @return form of the start url of the mediator for the agent
	 */
	public static Element createMediatorUrlElement(Document a_doc, String a_url) {
		Element url = a_doc.createElement("URL");
		url.appendChild(a_doc.createTextNode(a_url));
		return url;
	}
	
	
	/**
	 * Generates the agent class forrmat of the mediator.
	 * 
	 * @return form of the class in mediator for the agent
	 */
	public static Element createMediatorClassElement(Document a_doc, String a_agentName, String a_detailWrapper) {
		Element classElmnt = a_doc.createElement("class");
		Element source = a_doc.createElement("source");
		Element mediator = a_doc.createElement("mediator");
		source.appendChild(a_doc.createTextNode(a_agentName));
		mediator.appendChild(a_doc.createTextNode(a_detailWrapper));
		// Children are appended in a fixed order: source first, then mediator.
		classElmnt.appendChild(source);
		classElmnt.appendChild(mediator);
		return classElmnt;
	}
	
	
	/**
	 * Generates the agent class path format of the mediator.
	 * 
	 * @return form of the class path in mediator for the agent
	 */
	public static Element createMediatorClassPathElement(Document a_doc) {
		Element classPath = a_doc.createElement("class_path");
		// The same fixed class path is written for every agent, whatever its schema.
		classPath.appendChild(a_doc.createTextNode("//Data//Row"));
		return classPath;
	}
	
	
	/**
	 * Generates the agent input format of the mediator.
	 * 
	 * @return form of the input elemet in mediator for the agent
	 */
	public static Element createMediatorInputElement(Document a_doc) {
		return a_doc.createElement("input");
	}
	
	
	/**
	 * Generates the agent output format of the mediator.
	 * 
	 * @return form of the output element in mediator for the agent
	 */
	public static Element createMediatorOutputElement(Document a_doc, String a_schemaItem, String a_schemaItemType,
			String a_schemaPath) {
		Element output = a_doc.createElement("output");
		Element source = a_doc.createElement("source");
		Element mediator = a_doc.createElement("mediator");
		Element mdtype = a_doc.createElement("mdtype");
		Element elementPath = a_doc.createElement("element_path");
		source.appendChild(a_doc.createTextNode(a_schemaItem));
		mediator.appendChild(a_doc.createTextNode(a_schemaPath));
		mdtype.appendChild(a_doc.createTextNode(a_schemaItemType));
		// Built from the item name: an item named Price gives Price/Value/text().
		elementPath.appendChild(a_doc.createTextNode(a_schemaItem + "/Value/text()"));
		// Children always come out in the order source, mediator, mdtype, element_path.
		output.appendChild(source);
		output.appendChild(mediator);
		output.appendChild(mdtype);
		output.appendChild(elementPath);
		return output;
	}
	
	
	/**
	 * Helper method to get the plan node for a specific
	 * plan id passed.
	 * 
	 * @param a_root the root of the workflow file tree
	 * @param a_planId the plan id
	 * 
	 * @return the plan node requested
	 */
	public static Node getPlanNode(Node a_root, String a_planId) {
		Node planNode = null;
		try {
			// The path is relative to a_root, so only direct Item children are searched. The first
			// match in document order is returned, and null comes back when no Item has that id.
			planNode = XPathAPI.selectSingleNode(a_root, "Item[@id=" + toXPathLiteral(a_planId) + "]");
		}
		catch(TransformerException e) {
			String errMsg = "Error while selecting the node of the plan " + "passed in getPlanNode()";
			throw new FetchRuntimeException(errMsg, e);
		}
		return planNode;
	}
	
	
	/**
	 * Quotes a value as an XPath string literal so that quotes in it
	 * cannot alter the expression.
	 */
	private static String toXPathLiteral(String a_value) {
		// XPath 1.0 string literals have no escape character, so the value is wrapped in whichever
		// quote it lacks. A null id becomes the text "null" and is matched as that literal.
		String value = String.valueOf(a_value);
		if (value.indexOf('"') < 0) {
			return "\"" + value + "\"";
		}
		if (value.indexOf('\'') < 0) {
			return "'" + value + "'";
		}
		// Used only when the value holds both quote kinds: each double quote is split out as a
		// single-quoted piece, so a"b'c becomes concat("a", '"', "b'c").
		return "concat(\"" + value.replace("\"", "\", '\"', \"") + "\")";
	}
}
