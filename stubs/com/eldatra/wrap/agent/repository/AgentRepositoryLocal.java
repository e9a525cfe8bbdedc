// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves:
// agents in a folder, each the sub-folder named by its id holding Agent.xml.
package com.eldatra.wrap.agent.repository;

import com.eldatra.common.data.hierarchy.HierarchicalId;
import com.eldatra.other.dom.Nodes;
import com.eldatra.wrap.agent.Agent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AgentRepositoryLocal implements AgentRepository
{
  private static final String AGENT_FILE = "Agent.xml";

  private final File m_folder;
  private final Map m_agentFolders = new HashMap(); // HierarchicalId -> File

  AgentRepositoryLocal(File a_folder)
  {
    m_folder = a_folder;
  }

  public void refreshHierarchy()
  {
    m_agentFolders.clear();
    File[] folders = m_folder.listFiles();
    for (int i = 0; i < folders.length; i++)
    {
      if (new File(folders[i], AGENT_FILE).isFile())
      {
        m_agentFolders.put(HierarchicalId.newInstance(folders[i].getName()), folders[i]);
      }
    }
  }

  public Agent getAgent(HierarchicalId a_id)
  {
    File folder = (File)m_agentFolders.get(a_id);
    if (folder == null)
    {
      return null;
    }
    return new Agent(folder, Nodes.parse(new File(folder, AGENT_FILE)).getDocumentElement());
  }
}
