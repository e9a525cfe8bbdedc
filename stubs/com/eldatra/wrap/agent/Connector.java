// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: part of an agent read from its Agent.xml.
package com.eldatra.wrap.agent;

import java.util.List;

import org.w3c.dom.Element;

public class Connector
{
  private final List m_inputNames;

  Connector(Element a_element)
  {
    m_inputNames = Agent.texts(a_element, "InputName");
  }

  public List getInputNamesBelongingToWrapper()
  {
    return m_inputNames;
  }
}
