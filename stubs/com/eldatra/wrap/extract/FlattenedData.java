// Stand-in for the maker's extraction engine (com.eldatra.wrap), which no registry serves and which is not rebuilt:
// the instances a given number of levels below the root, one tuple each, holding their leaves by name.
package com.eldatra.wrap.extract;

import com.eldatra.wrap.agent.ExtractionNode;
import com.eldatra.wrap.agent.LeafNode;
import com.eldatra.wrap.agent.NonLeafNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FlattenedData
{
  private final List m_tuples = new ArrayList();
  private final Set m_ectAttributes = new LinkedHashSet();

  public static FlattenedData flatten(ExtractedNode a_root, int a_level)
      throws FlattenerException
  {
    List instances = new ArrayList();
    instances.add(a_root);
    List ectNodes = new ArrayList();
    ectNodes.add(a_root.m_ectNode);
    for (int level = 0; level < a_level; level++)
    {
      instances = nonLeaves(instances, true);
      ectNodes = nonLeaves(ectNodes, false);
    }
    FlattenedData data = new FlattenedData();
    for (Iterator it = ectNodes.iterator(); it.hasNext();)
    {
      for (Iterator leaves = ((NonLeafNode)it.next()).getElements().iterator(); leaves.hasNext();)
      {
        ExtractionNode node = (ExtractionNode)leaves.next();
        if (node instanceof LeafNode)
          data.m_ectAttributes.add(node.getName());
      }
    }
    for (Iterator it = instances.iterator(); it.hasNext();)
    {
      Tuple tuple = new Tuple();
      for (Iterator leaves = ((ExtractedNode)it.next()).m_children.iterator(); leaves.hasNext();)
      {
        ExtractedNode leaf = (ExtractedNode)leaves.next();
        if (leaf.m_ectNode instanceof LeafNode)
          tuple.m_nodes.put(leaf.m_ectNode.getName(), leaf);
      }
      data.m_tuples.add(tuple);
    }
    return data;
  }

  /** The non-leaf children of the given extracted nodes (a_extracted) or Ect nodes. */
  private static List nonLeaves(List a_parents, boolean a_extracted)
  {
    List result = new ArrayList();
    for (Iterator it = a_parents.iterator(); it.hasNext();)
    {
      Object parent = it.next();
      List children = a_extracted ? ((ExtractedNode)parent).m_children : ((NonLeafNode)parent).getElements();
      for (Iterator kids = children.iterator(); kids.hasNext();)
      {
        Object child = kids.next();
        if ((a_extracted ? ((ExtractedNode)child).m_ectNode : child) instanceof NonLeafNode)
          result.add(child);
      }
    }
    return result;
  }

  public int size()
  {
    return m_tuples.size();
  }

  public List getEctAttributes()
  {
    return new ArrayList(m_ectAttributes);
  }

  public Tuple getTuple(int a_row)
  {
    return (Tuple)m_tuples.get(a_row);
  }

  public static class Tuple
  {
    private final Map m_nodes = new HashMap(); // leaf name -> ExtractedNode

    public ExtractedNode getNode(String a_name)
    {
      return (ExtractedNode)m_nodes.get(a_name);
    }
  }
}
