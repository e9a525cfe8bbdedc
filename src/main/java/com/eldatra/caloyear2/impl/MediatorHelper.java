/*
 * Builds an XML registration message that describes an agent as a web service and sends it to the
 * mediator registry URL from the context, logging both the message and the reply. The message
 * draws on three files. The original spec supplies the start URL, detail wrapper and schema
 * template path. The derived spec file's path is rebuilt from those values in the same way
 * AgentHelper builds it. The schema file's items, paths and types produce one output element per
 * item, in order.
 */
package com.eldatra.caloyear2.impl;

import com.eldatra.common.util.misc.EncodeUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MediatorHelper
{

  /**
   * Unlike in AgentHelper, the context is not null-checked here; a null context fails at the first
   * getContext use.
   */
  private WebAssistantContext m_context;


  public MediatorHelper(WebAssistantContext a_context)
  {
    m_context = a_context;
  }


  public void updateRegistryAboutService(String a_agentSpecsFilePath)
  {
    Document xmlProtocol = createMediatorProtocol(a_agentSpecsFilePath);
    String xmlString = Utils.xmlToString(xmlProtocol);
    getContext().getLogger().info("Sending to Mediator registry: " + xmlString);
    // "newdata=" is appended directly, so the registry URL must already end with its query
    // separator.
    String url = getContext().getMediatorRegistryUrl() + "newdata=" + EncodeUtil.encodeUrl(xmlString);
    String reply = Utils.executeHttpReqGetContent(url);
    getContext().getLogger().info("Reply from registry: " + reply);
  }


  private Document createMediatorProtocol(String a_agentSpecsFilePath)
  {
    Node specsFileRoot = XmlHelper.getRoot(a_agentSpecsFilePath);
    String ezDetailWrapper = Utils.normalizeDetailWrapper(XmlHelper.getDetailWrapperName(specsFileRoot));
    String ezAgentName = Utils.normalizeStartUrl(XmlHelper.getAgentStartUrl(specsFileRoot)) + ezDetailWrapper;

    // This is the same naming rule as AgentHelper.processInputFiles, so the derived spec file must
    // already exist at this path.
    String ezSpecsFilePath = getContext().getEzBuilderFilesPath() + ezAgentName + "_ezspec.xml";
    Node ezSpecsFileRoot = XmlHelper.getRoot(ezSpecsFilePath);
    Document doc = XmlHelper.createNewDocument();
    Element root = XmlHelper.createMediatorRoot(doc);
    doc.appendChild(root);

    root.appendChild(XmlHelper.createMediatorNameElement(doc, XmlHelper.getAgentName(ezSpecsFileRoot)));
    root.appendChild(XmlHelper.createMediatorDomainElement(doc, getContext().getMediatorDomain()));
    // The service URL is formed as runner URL + "/axis/" + agent name from the derived spec +
    // ".jws".
    String webServiceUrl = getContext().getAgentRunnerUrl() + "/axis/" + XmlHelper.getAgentName(ezSpecsFileRoot) + ".jws";
    root.appendChild(XmlHelper.createMediatorUrlElement(doc, webServiceUrl));
    root.appendChild(XmlHelper.createMediatorWebsiteElement(doc, XmlHelper.getAgentStartUrl(specsFileRoot)));
    root.appendChild(XmlHelper.createMediatorClassElement(
        doc, XmlHelper.getAgentName(ezSpecsFileRoot), XmlHelper.getDetailWrapperName(specsFileRoot)));
    root.appendChild(XmlHelper.createMediatorClassPathElement(doc));
    root.appendChild(XmlHelper.createMediatorInputElement(doc));

    String schemaFilePath = XmlHelper.getSchemaTemplateFile(specsFileRoot);
    Node schemaFileRoot = XmlHelper.getRoot(schemaFilePath);
    // The three arrays are read with the same index, so the paths and types arrays must be at
    // least as long as the items array.
    String[] schemaItems = XmlHelper.getSchemaItems(schemaFileRoot);
    String[] schemaPaths = XmlHelper.getSchemaPathExpressions(schemaFileRoot);
    String[] schemaItemTypes = XmlHelper.getSchemaItemTypes(schemaFileRoot);
    String schemaItemType = null;

    for (int i = 0; i < schemaItems.length; ++i)
    {
      // Example: the detail wrapper "Car(x)" becomes "Car__hasModelName__string". The item's type
      // entry is not consulted for this item.
      if (schemaItems[i].equalsIgnoreCase("hasModelName"))
      {
        String detailWrapperName = XmlHelper.getDetailWrapperName(specsFileRoot);
        int index = detailWrapperName.indexOf("(");
        schemaItemType = (index < 0 ? detailWrapperName : detailWrapperName.substring(0, index)) + "__hasModelName__string";
      }
      else if (schemaItemTypes[i].equalsIgnoreCase("2"))
      {
        schemaItemType = "string";
      }
      else
      {
        schemaItemType = "number";
      }

      root.appendChild(XmlHelper.createMediatorOutputElement(doc, schemaItems[i], schemaItemType, schemaPaths[i]));
    }

    return doc;
  }


  private WebAssistantContext getContext()
  {
    return m_context;
  }


}
