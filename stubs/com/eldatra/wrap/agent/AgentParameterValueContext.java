// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: part of an agent read from its Agent.xml.
package com.eldatra.wrap.agent;

public interface AgentParameterValueContext
{
  String getAgentParameterValueAsString(String a_parameterName);
}
