// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: part of an agent read from its Agent.xml.
package com.eldatra.wrap.agent;

import org.w3c.dom.Element;

public abstract class ExtractionNode
{
  private final String m_name;
  private final String m_pattern;

  ExtractionNode(Element a_element)
  {
    m_name = a_element.getAttribute("name");
    m_pattern = a_element.hasAttribute("pattern") ? a_element.getAttribute("pattern") : null;
  }

  public String getName()
  {
    return m_name;
  }

  /** A regular expression whose group 1 is what the node extracts, or null. */
  public String getPattern()
  {
    return m_pattern;
  }
}
