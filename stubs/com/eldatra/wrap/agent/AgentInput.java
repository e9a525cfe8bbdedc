// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: part of an agent read from its Agent.xml.
package com.eldatra.wrap.agent;

public class AgentInput
{
  private final String m_defaultValue;

  AgentInput(String a_defaultValue)
  {
    m_defaultValue = a_defaultValue;
  }

  public String getDefaultValue()
  {
    return m_defaultValue;
  }
}
