// Stand-in for the maker's extraction engine (com.eldatra.wrap), which no registry serves and which is not rebuilt:
// the tree of what a wrapper extracted from one document.
package com.eldatra.wrap.extract;

import com.eldatra.wrap.agent.AgentParameterValueContext;

import java.net.URL;
import java.util.Iterator;

public class Idt
{
  private static final String INPUT_PREFIX = "$Input.";

  private final ExtractedNode m_root;

  Idt(ExtractedNode a_root)
  {
    m_root = a_root;
  }

  public ExtractedNode getRoot()
  {
    return m_root;
  }

  /** Replaces each content that is a $Input. reference with the context's value for it. */
  public void doPostExtractionProcessing(AgentParameterValueContext a_context, boolean a_trim, boolean a_keepMarkup, URL a_sourceUrl)
  {
    resolveInputs(m_root, a_context);
  }

  private static void resolveInputs(ExtractedNode a_node, AgentParameterValueContext a_context)
  {
    if (a_node.m_content != null && a_node.m_content.startsWith(INPUT_PREFIX))
    {
      a_node.m_content = a_context.getAgentParameterValueAsString(a_node.m_content);
    }
    for (Iterator it = a_node.m_children.iterator(); it.hasNext();)
    {
      resolveInputs((ExtractedNode)it.next(), a_context);
    }
  }
}
