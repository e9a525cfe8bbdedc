// Stand-in for the maker's extraction engine (com.eldatra.wrap), which no registry serves and which is not rebuilt:
// the Ect's root Node stands for the whole document; a Node with a pattern gives one instance per match (group 1)
// in its parent instance's text; a Leaf's content is group 1 of its pattern's first match, or its value as written.
package com.eldatra.wrap.extract;

import com.eldatra.wrap.agent.ExtractionNode;
import com.eldatra.wrap.agent.LeafNode;
import com.eldatra.wrap.agent.NonLeafNode;
import com.eldatra.wrap.agent.Wrapper;
import com.eldatra.wrap.document.main.Document;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Extractor
{
  public static Idt run(Wrapper a_wrapper, Document a_document)
      throws ExtractorException
  {
    try
    {
      return new Idt(extract(a_wrapper.getEct().getRoot(), a_document.getContent()));
    }
    catch (PatternSyntaxException e)
    {
      throw new ExtractorException("Bad pattern: " + e.getMessage());
    }
  }

  private static ExtractedNode extract(NonLeafNode a_node, String a_text)
  {
    ExtractedNode instance = new ExtractedNode(a_node, a_text);
    for (Iterator it = a_node.getElements().iterator(); it.hasNext();)
    {
      ExtractionNode child = (ExtractionNode)it.next();
      Matcher matcher = (child.getPattern() == null) ? null : Pattern.compile(child.getPattern()).matcher(a_text);
      if (child instanceof LeafNode)
      {
        String content = (matcher == null) ? ((LeafNode)child).getValue() : (matcher.find() ? matcher.group(1) : null);
        instance.m_children.add(new ExtractedNode(child, content));
      }
      else if (matcher == null)
      {
        instance.m_children.add(extract((NonLeafNode)child, a_text));
      }
      else
      {
        while (matcher.find())
        {
          instance.m_children.add(extract((NonLeafNode)child, matcher.group(1)));
        }
      }
    }
    return instance;
  }
}
