// Stand-in for the maker's agent platform (com.eldatra.common), which no registry serves: hands out the factory of a persistent class.
package com.eldatra.common.persistence;

import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.wrap.agent.repository.AgentRepositoryLocal;
import com.eldatra.wrap.agent.repository.AgentRepositoryLocalFactory;

public abstract class ObjectFactory
{
  public static ObjectFactory getFactory(Class a_class)
  {
    if (a_class == AgentRepositoryLocal.class)
    {
      return new AgentRepositoryLocalFactory();
    }
    throw new FetchRuntimeException("No factory for " + a_class.getName());
  }
}
