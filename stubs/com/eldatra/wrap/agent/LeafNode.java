// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: part of an agent read from its Agent.xml.
package com.eldatra.wrap.agent;

import org.w3c.dom.Element;

public class LeafNode extends ExtractionNode
{
  private final String m_value;

  LeafNode(Element a_element)
  {
    super(a_element);
    m_value = a_element.hasAttribute("value") ? a_element.getAttribute("value") : null;
  }

  /** The content as written, for a leaf without a pattern. */
  public String getValue()
  {
    return m_value;
  }
}
