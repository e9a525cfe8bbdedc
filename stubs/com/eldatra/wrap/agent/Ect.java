// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: part of an agent read from its Agent.xml.
// The extraction tree: its root Node stands for the whole document.
package com.eldatra.wrap.agent;

public class Ect
{
  private final NonLeafNode m_root;

  Ect(NonLeafNode a_root)
  {
    m_root = a_root;
  }

  public NonLeafNode getRoot()
  {
    return m_root;
  }
}
