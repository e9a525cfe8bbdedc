// Stand-in for the maker's agent platform (com.eldatra.common), which no registry serves: an agent id as written, dots and all.
package com.eldatra.common.data.hierarchy;

public class HierarchicalId
{
  private final String m_id;

  private HierarchicalId(String a_id)
  {
    m_id = a_id;
  }

  public static HierarchicalId newInstance(String a_id)
  {
    return new HierarchicalId(a_id);
  }

  public boolean equals(Object a_other)
  {
    return (a_other instanceof HierarchicalId) && m_id.equals(((HierarchicalId)a_other).m_id);
  }

  public int hashCode()
  {
    return m_id.hashCode();
  }

  public String toString()
  {
    return m_id;
  }
}
