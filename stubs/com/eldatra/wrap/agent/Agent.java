// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: part of an agent read from its Agent.xml.
// An agent is the folder REPOSITORY/AGENT_ID holding Agent.xml: <Agent> with <Input name default> and <Wrapper> elements.
package com.eldatra.wrap.agent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Agent
{
  private final Map m_inputs = new LinkedHashMap(); // name -> AgentInput
  private final List m_wrappers = new ArrayList();

  public Agent(File a_folder, Element a_root)
  {
    for (Iterator it = children(a_root, "Input").iterator(); it.hasNext();)
    {
      Element input = (Element)it.next();
      m_inputs.put(input.getAttribute("name"), new AgentInput(input.getAttribute("default")));
    }
    for (Iterator it = children(a_root, "Wrapper").iterator(); it.hasNext();)
    {
      m_wrappers.add(new Wrapper(a_folder, (Element)it.next()));
    }
  }

  public List getWrappers()
  {
    return m_wrappers;
  }

  public List getAgentInputNames()
  {
    return new ArrayList(m_inputs.keySet());
  }

  public AgentInput getAgentInput(String a_name)
  {
    return (AgentInput)m_inputs.get(a_name);
  }

  /** The child elements of a_parent named a_tag, or all of them when a_tag is null. */
  static List children(Element a_parent, String a_tag)
  {
    List result = new ArrayList();
    for (Node child = a_parent.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child instanceof Element && (a_tag == null || a_tag.equals(child.getNodeName())))
      {
        result.add(child);
      }
    }
    return result;
  }

  static List texts(Element a_parent, String a_tag)
  {
    List result = new ArrayList();
    for (Iterator it = children(a_parent, a_tag).iterator(); it.hasNext();)
    {
      result.add(((Element)it.next()).getTextContent().trim());
    }
    return result;
  }
}
