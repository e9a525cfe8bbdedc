// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: part of an agent read from its Agent.xml.
package com.eldatra.wrap.agent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class PageSupplier
{
  private final List m_inputNames;
  private final List m_inputValues = new ArrayList(); // rows, each a list of values

  PageSupplier(Element a_element)
  {
    m_inputNames = Agent.texts(a_element, "InputName");
    for (Iterator it = Agent.children(a_element, "Row").iterator(); it.hasNext();)
    {
      m_inputValues.add(Agent.texts((Element)it.next(), "Value"));
    }
  }

  public List getInputNames()
  {
    return m_inputNames;
  }

  public List getInputValues()
  {
    return m_inputValues;
  }
}
