// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: what to fetch.
package com.eldatra.wrap.document.request;

public class RequestDeclaration
{
  private final String m_url;

  private RequestDeclaration(String a_url)
  {
    m_url = a_url;
  }

  public static RequestDeclaration newInstance(String a_url)
  {
    return new RequestDeclaration(a_url);
  }

  String getUrl()
  {
    return m_url;
  }
}
