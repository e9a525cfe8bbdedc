// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: part of an agent read from its Agent.xml.
package com.eldatra.wrap.agent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class Wrapper
{
  private final String m_id;
  private final List m_pageSuppliers = new ArrayList();
  private final List m_connectors = new ArrayList();
  private final List m_sampleDocuments = new ArrayList();
  private Ect m_ect;

  Wrapper(File a_agentFolder, Element a_element)
  {
    m_id = a_element.getAttribute("id");
    for (Iterator it = Agent.children(a_element, null).iterator(); it.hasNext();)
    {
      Element part = (Element)it.next();
      String tag = part.getNodeName();
      if (tag.equals("PageSupplier"))
        m_pageSuppliers.add(new PageSupplier(part));
      else if (tag.equals("Connector"))
        m_connectors.add(new Connector(part));
      else if (tag.equals("SampleDocument"))
        m_sampleDocuments.add(new SampleDocument(new File(a_agentFolder, part.getAttribute("file")), part.getAttribute("url")));
      else if (tag.equals("Ect"))
        m_ect = new Ect(new NonLeafNode((Element)Agent.children(part, "Node").get(0)));
    }
  }

  public String getId()
  {
    return m_id;
  }

  public List getPageSuppliers()
  {
    return m_pageSuppliers;
  }

  public List getConnectors()
  {
    return m_connectors;
  }

  public Ect getEct()
  {
    return m_ect;
  }

  public List getSampleDocuments()
  {
    return m_sampleDocuments;
  }
}
