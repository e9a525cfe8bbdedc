// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: a store of agents.
package com.eldatra.wrap.agent.repository;

import com.eldatra.common.data.hierarchy.HierarchicalId;
import com.eldatra.wrap.agent.Agent;

public interface AgentRepository
{
  void refreshHierarchy();

  /** @return the agent, or null for an unknown id */
  Agent getAgent(HierarchicalId a_id);
}
