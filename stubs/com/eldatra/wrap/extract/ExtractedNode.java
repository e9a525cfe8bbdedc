// Stand-in for the maker's extraction engine (com.eldatra.wrap), which no registry serves and which is not rebuilt:
// one instance of an Ect node in a document, with what it extracted.
package com.eldatra.wrap.extract;

import com.eldatra.wrap.agent.ExtractionNode;

import java.util.ArrayList;
import java.util.List;

public class ExtractedNode
{
  final ExtractionNode m_ectNode;
  String m_content;
  final List m_children = new ArrayList();

  ExtractedNode(ExtractionNode a_ectNode, String a_content)
  {
    m_ectNode = a_ectNode;
    m_content = a_content;
  }

  public String getExtractedContent()
  {
    return m_content;
  }
}
