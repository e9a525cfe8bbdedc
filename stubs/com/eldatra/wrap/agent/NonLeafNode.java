// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: part of an agent read from its Agent.xml.
package com.eldatra.wrap.agent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class NonLeafNode extends ExtractionNode
{
  private final List m_elements = new ArrayList();

  NonLeafNode(Element a_element)
  {
    super(a_element);
    for (Iterator it = Agent.children(a_element, null).iterator(); it.hasNext();)
    {
      Element child = (Element)it.next();
      if (child.getNodeName().equals("Node"))
        m_elements.add(new NonLeafNode(child));
      else if (child.getNodeName().equals("Leaf"))
        m_elements.add(new LeafNode(child));
    }
  }

  /** The live list of child nodes. */
  public List getElements()
  {
    return m_elements;
  }
}
