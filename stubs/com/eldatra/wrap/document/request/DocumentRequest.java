// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: an HTTP GET with java.net.
package com.eldatra.wrap.document.request;

import com.eldatra.wrap.document.main.Document;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class DocumentRequest
{
  private final RequestDeclaration m_declaration;
  private int m_responseCode;

  public DocumentRequest(RequestDeclaration a_declaration)
  {
    m_declaration = a_declaration;
  }

  public Document getDocument()
      throws DocumentRequestException
  {
    String url = m_declaration.getUrl();
    try
    {
      HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
      m_responseCode = connection.getResponseCode();
      if (m_responseCode >= 400)
      {
        throw new DocumentRequestException("GET " + url + " answered " + m_responseCode, null);
      }
      Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
      String content = scanner.hasNext() ? scanner.next() : "";
      scanner.close();
      return new Document(content);
    }
    catch (IOException e)
    {
      throw new DocumentRequestException("GET " + url + " failed: " + e.getMessage(), e);
    }
  }

  public int getResponseCode()
  {
    return m_responseCode;
  }
}
