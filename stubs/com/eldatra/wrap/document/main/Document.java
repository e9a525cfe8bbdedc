// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: a fetched or stored page's text.
package com.eldatra.wrap.document.main;

public class Document
{
  private final String m_content;

  public Document(String a_content)
  {
    m_content = a_content;
  }

  public String getContent()
  {
    return m_content;
  }
}
