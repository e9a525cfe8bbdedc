// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: opens a local agent repository.
package com.eldatra.wrap.agent.repository;

import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.common.persistence.ObjectFactory;

import java.io.File;

public class AgentRepositoryLocalFactory extends ObjectFactory
{
  public Object retrieveObject(String a_folder)
  {
    File folder = new File(a_folder);
    if (!folder.isDirectory())
    {
      throw new FetchRuntimeException("No agent repository at " + a_folder);
    }
    return new AgentRepositoryLocal(folder);
  }
}
