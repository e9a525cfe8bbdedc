// Stand-in for the maker's AgentRunner client (com.eldatra.agentrunner), which no registry serves:
// posts an enable request to the AgentRunner's agent url with HTTP Basic auth.
package com.eldatra.agentrunner.executor2;

import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.other.dom.Nodes;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.w3c.dom.Document;

public class AgentRunnerProxy
{
  private final String m_url;
  private String m_userName;
  private String m_password;

  private AgentRunnerProxy(String a_url)
  {
    m_url = a_url;
  }

  public static AgentRunnerProxy newInstance(String a_url)
  {
    return new AgentRunnerProxy(a_url);
  }

  public void setUserName(String a_userName)
  {
    m_userName = a_userName;
  }

  public void setPassword(String a_password)
  {
    m_password = a_password;
  }

  /** @param a_ids the HierarchicalIds of the items to enable */
  public Document enableItemsAsXmlDocument(List a_ids)
  {
    StringBuffer request = new StringBuffer("<EnableItems>");
    for (Iterator it = a_ids.iterator(); it.hasNext();)
    {
      String id = it.next().toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
      request.append("<Item id=\"").append(id).append("\"/>");
    }
    request.append("</EnableItems>");
    try
    {
      HttpURLConnection connection = (HttpURLConnection)new URL(m_url).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      String credentials = m_userName + ":" + m_password;
      connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
      OutputStream out = connection.getOutputStream();
      out.write(request.toString().getBytes("UTF-8"));
      out.close();
      int status = connection.getResponseCode();
      if (status >= 400)
      {
        throw new FetchRuntimeException("AgentRunner at " + m_url + " refused to enable items: HTTP " + status);
      }
      Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
      String reply = scanner.hasNext() ? scanner.next() : "";
      scanner.close();
      return Nodes.parse(reply);
    }
    catch (IOException e)
    {
      throw new FetchRuntimeException("Cannot reach AgentRunner at " + m_url, e);
    }
  }
}
