// Stand-in for the maker's AgentRunner server and for the Mediator registry, which cannot be had: embedded Tomcat on localhost.
//   /webdav                the AgentRunner's WebDAV folder: Tomcat's own WebdavServlet over FOLDER
//   /agentrunner/plans     <Plans><Item id="..." enabled="..."/>...</Plans>, one Item per agent folder in FOLDER
//                          that holds Plans/Production.plan, its id the folder's name in lower case
//   /agentrunner/agent     takes AgentRunnerProxy's <EnableItems> POST and enables the items it names
//   /mediator/registry     takes newdata=XML (an agent's description) and keeps it by its Name
// Usage: java -cp "target/classes:target/lib/*" com.eldatra.agentrunner.server.AgentRunnerStandIn PORT FOLDER
package com.eldatra.agentrunner.server;

import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.other.dom.Nodes;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AgentRunnerStandIn
{
  private final Tomcat m_tomcat = new Tomcat();
  private final File m_folder;
  private final Set m_enabled = new HashSet(); // lower-case ids
  private final Map m_registry = new HashMap(); // Name -> description XML

  public static void main(String[] args)
      throws Exception
  {
    AgentRunnerStandIn server = new AgentRunnerStandIn(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("AgentRunner stand-in on http://localhost:" + server.getPort() + " serving " + server.m_folder);
    server.m_tomcat.getServer().await();
  }

  public AgentRunnerStandIn(int a_port, File a_folder)
      throws IOException, LifecycleException
  {
    m_folder = a_folder.getAbsoluteFile();
    m_folder.mkdirs();
    m_tomcat.setBaseDir(Files.createTempDirectory("agentrunner-standin").toString());
    m_tomcat.setPort(a_port);
    m_tomcat.getConnector().setProperty("address", "localhost");

    Context webdav = m_tomcat.addContext("/webdav", m_folder.getPath());
    webdav.setMapperContextRootRedirectEnabled(false);
    org.apache.catalina.Wrapper servlet = Tomcat.addServlet(webdav, "webdav", new WebdavServlet());
    servlet.addInitParameter("readonly", "false");
    servlet.addInitParameter("listings", "true");
    webdav.addServletMappingDecoded("/*", "webdav");

    Context agentRunner = m_tomcat.addContext("/agentrunner", m_folder.getPath());
    Tomcat.addServlet(agentRunner, "plans", new HttpServlet()
    {
      protected void doGet(HttpServletRequest a_request, HttpServletResponse a_response)
          throws IOException
      {
        answer(a_response, 200, plans());
      }
    });
    agentRunner.addServletMappingDecoded("/plans", "plans");
    Tomcat.addServlet(agentRunner, "agent", new HttpServlet()
    {
      protected void doPost(HttpServletRequest a_request, HttpServletResponse a_response)
          throws IOException
      {
        enable(a_request, a_response);
      }
    });
    agentRunner.addServletMappingDecoded("/agent", "agent");

    Context mediator = m_tomcat.addContext("/mediator", m_folder.getPath());
    Tomcat.addServlet(mediator, "registry", new HttpServlet()
    {
      protected void doGet(HttpServletRequest a_request, HttpServletResponse a_response)
          throws IOException
      {
        register(a_request.getParameter("newdata"), a_response);
      }
    });
    mediator.addServletMappingDecoded("/registry", "registry");

    m_tomcat.start();
  }

  public int getPort()
  {
    return m_tomcat.getConnector().getLocalPort();
  }

  /** @return the description that the registry keeps under a_name, or null */
  public synchronized String getRegistryEntry(String a_name)
  {
    return (String)m_registry.get(a_name);
  }

  public void stop()
      throws LifecycleException
  {
    m_tomcat.stop();
    m_tomcat.destroy();
  }

  /** The lower-case ids of the agent folders that hold Plans/Production.plan. */
  private List planIds()
  {
    List ids = new ArrayList();
    File[] agents = m_folder.listFiles();
    Arrays.sort(agents);
    for (int i = 0; i < agents.length; i++)
    {
      if (new File(agents[i], "Plans/Production.plan").isFile())
      {
        ids.add(agents[i].getName().toLowerCase());
      }
    }
    return ids;
  }

  private synchronized String plans()
  {
    StringBuffer plans = new StringBuffer("<Plans>");
    for (Iterator it = planIds().iterator(); it.hasNext();)
    {
      String id = (String)it.next();
      plans.append("<Item id=\"").append(id).append("\" enabled=\"").append(m_enabled.contains(id)).append("\"/>");
    }
    return plans.append("</Plans>").toString();
  }

  private synchronized void enable(HttpServletRequest a_request, HttpServletResponse a_response)
      throws IOException
  {
    Scanner scanner = new Scanner(a_request.getInputStream(), "UTF-8").useDelimiter("\\A");
    String body = scanner.hasNext() ? scanner.next() : "";
    NodeList items;
    try
    {
      items = Nodes.parse(body).getElementsByTagName("Item");
    }
    catch (FetchRuntimeException e)
    {
      answer(a_response, 400, "<Error>" + e.getMessage() + "</Error>");
      return;
    }
    List listed = planIds();
    StringBuffer reply = new StringBuffer("<EnableItems>");
    for (int i = 0; i < items.getLength(); i++)
    {
      String id = ((Element)items.item(i)).getAttribute("id").toLowerCase();
      if (!listed.contains(id))
      {
        answer(a_response, 404, "<Error>No plan for item " + id + "</Error>");
        return;
      }
      m_enabled.add(id);
      reply.append("<Item id=\"").append(id).append("\" enabled=\"true\"/>");
    }
    answer(a_response, 200, reply.append("</EnableItems>").toString());
  }

  private synchronized void register(String a_newData, HttpServletResponse a_response)
      throws IOException
  {
    if (a_newData == null)
    {
      answer(a_response, 400, "Missing newdata.\n");
      return;
    }
    try
    {
      Element agent = Nodes.parse(a_newData).getDocumentElement();
      String name = agent.getElementsByTagName("Name").item(0).getTextContent();
      String domain = agent.getElementsByTagName("domain").item(0).getTextContent();
      m_registry.put(name, a_newData);
      answer(a_response, 200, "Registered agent " + name + " in domain " + domain + " with "
          + agent.getElementsByTagName("output").getLength() + " outputs.\n");
    }
    catch (RuntimeException e) // newdata not XML, or without Name or domain
    {
      answer(a_response, 400, "Malformed newdata: " + e + "\n");
    }
  }

  private static void answer(HttpServletResponse a_response, int a_status, String a_body)
      throws IOException
  {
    a_response.setStatus(a_status);
    a_response.setContentType(a_body.startsWith("<") ? "text/xml;charset=UTF-8" : "text/plain;charset=UTF-8");
    a_response.getWriter().write(a_body);
  }
}
