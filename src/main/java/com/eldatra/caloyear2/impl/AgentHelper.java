/*
 * Carries out the file-system, process and network steps of a deploy, using a WebAssistantContext
 * that each instance must receive. It can start the builder program and wait for it to exit. It
 * checks for an agent folder and its production plan under the context's repository path, and
 * uploads an agent folder tree over WebDAV. It enables an agent on the agent runner after
 * confirming that the runner lists a plan for it. The runner proxy is created on the first
 * enableAgent call and reused by later calls on the same instance. Checked I/O and interrupt
 * failures in instance methods are rethrown as FetchRuntimeException.
 */
package com.eldatra.caloyear2.impl;

import com.eldatra.agentrunner.executor2.AgentRunnerProxy;
import com.eldatra.common.data.hierarchy.HierarchicalId;
import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.other.dom.Nodes;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import javax.xml.transform.TransformerException;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class AgentHelper
{

  /**
   * Source of paths, URLs, credentials and the logger for every instance method; non-null once the
   * constructor returns.
   */
  private WebAssistantContext m_context;
  /**
   * Stays null until the first enableAgent call creates it.
   */
  private AgentRunnerProxy m_agentServer = null;
  /**
   * Set by processInputFiles to the derived spec path in the builder files directory.
   */
  private String m_ezSpecFilePath;

  private static String FS_DELIM = "/";
  private static String WS_DELIM = "_";

  public AgentHelper(WebAssistantContext a_context)
  {
    m_context = a_context;
    // The check runs after assignment but before any use, so the rest of the class can call
    // getContext without null checks.
    if (m_context == null)
    {
      throw new FetchRuntimeException("Context is not set when creating AgentHelper");
    }
  }


  public void launchEzBuilder()
  {
    getContext().getLogger().debug("Entering buildAgent()");
    String agentBuilderStartupCmd = getContext().getEzBuilderPath();
    // The command is later split on runs of whitespace, so a builder path containing spaces is
    // passed as several separate tokens.
    agentBuilderStartupCmd = agentBuilderStartupCmd + " -a-m-e-h";
    getContext().getLogger().debug("EzBuilder launch command: " + agentBuilderStartupCmd);

    Process proc = null;
    try
    {
      // inheritIO connects the child's standard streams to this JVM's console, so the builder's
      // output appears directly.
      proc = new ProcessBuilder(agentBuilderStartupCmd.split("\\s+")).inheritIO().start();
      getContext().getLogger().info("EZ Builder launched.");

      // Blocks until the builder exits; any nonzero exit code is reported as a failure.
      proc.waitFor();
      if (proc.exitValue() != 0)
      {
        throw new FetchRuntimeException("Process did not complete successfully.");
      }
    }

    catch (IOException e)
    {
      String errMsg = "Exception while executing the EZBuilder command in buildAgent().";
      throw new FetchRuntimeException(errMsg, e);
    }
    catch (InterruptedException e)
    {
      String errMsg = "Exception while waiting on the process in buildAgent().";
      throw new FetchRuntimeException(errMsg, e);
    }

    getContext().getLogger().debug("Exiting buildAgent()");
  }


  /**
   * Derives the agent name as normalized start URL followed by normalized detail wrapper. It
   * rewrites the name, start URL, wrapper and schema-template text nodes of the parsed spec in
   * memory, then prints the resulting document.
   */
  private void processInputFiles(String a_agentSpecsFilePath)
  {
    File specXmlFile = new File(a_agentSpecsFilePath);
    Document specDoc = Nodes.parse(specXmlFile);
    Node specsFileRoot = specDoc.getDocumentElement();

    XmlHelper.getAgentName(specsFileRoot);
    XmlHelper.getSchemaTemplateFile(specsFileRoot);
    String startUrl = XmlHelper.getAgentStartUrl(specsFileRoot);
    String detailWrapper = XmlHelper.getDetailWrapperName(specsFileRoot);

    // The spec stores the start URL without a scheme or host prefix, so one is added here.
    String ezStartUrl = "http://www." + startUrl;
    String ezDetailWrapper = Utils.normalizeDetailWrapper(detailWrapper);
    String ezAgentName = Utils.normalizeStartUrl(startUrl) + ezDetailWrapper;


    // The builder files directory is concatenated without a separator, so its value must already
    // end with one.
    m_ezSpecFilePath = getContext().getEzBuilderFilesPath() + ezAgentName + "_ezspec.xml";
    String ezSchemaFilePath = getContext().getEzBuilderFilesPath() + ezAgentName + "_ezschema.xml";

    // now change the agent name, start URL, detail wrapper and schema template nodes in the spec document

    Node schemaTemplateFileNode = null;
    Node startUrlNode = null;
    Node detailWrapperNode = null;
    Node agentNameNode = null;

    try
    {


      // Paths are relative to the spec root element. Each element must have text content, because
      // a null result makes the following setNodeValue throw a NullPointerException, which the
      // handlers below do not catch.
      agentNameNode = XPathAPI.selectSingleNode(specsFileRoot, "Name/text()");
      startUrlNode = XPathAPI.selectSingleNode(specsFileRoot, "StartUrl/text()");
      detailWrapperNode = XPathAPI.selectSingleNode(specsFileRoot, "WDETAIL/Name/text()");
      schemaTemplateFileNode = XPathAPI.selectSingleNode(specsFileRoot, "WDETAIL/SchemaTemplate/text()");

      agentNameNode.setNodeValue(ezAgentName);
      startUrlNode.setNodeValue(ezStartUrl);
      detailWrapperNode.setNodeValue(ezDetailWrapper);
      schemaTemplateFileNode.setNodeValue(ezSchemaFilePath);

    }
    catch (TransformerException e)
    {
      String errMsg = "Error while editing data in specs file for schemafile node " +
          "in preprocessInputFiles()";
      throw new FetchRuntimeException(errMsg, e);
    }
    catch (DOMException e)
    {
      String errMsg = "Error while editing data in specs file for schemafile node " +
          "in preprocessInputFiles()";
      throw new FetchRuntimeException(errMsg, e);
    }
    // The edited document goes to standard output only; the spec file on disk is left as it was.
    System.out.println(Utils.xmlToString(specDoc));
  }


  public void enableAgent(String a_agentPath)
  {
    getContext().getLogger().debug("Entering enableAgent()");

    // Fetches the runner's list of available plans. The agent must appear there, or the call fails
    // before the runner is contacted.
    String plansXml = Utils.executeHttpReqGetContent(getContext().getAvailablePlansUrl());
    Node plansRoot = XmlHelper.getRootFromXmlString(plansXml);
    // The plan is looked up with the lower-cased id, while the original casing is still used for
    // enabling below.
    Node planNode = XmlHelper.getPlanNode(plansRoot, a_agentPath.toLowerCase());
    if (planNode == null)
    {
      String errMsg = "Agent [" + a_agentPath + "] being enabled does not exist.";
      throw new FetchRuntimeException(errMsg);
    }

    // Credentials are copied from the context only when the proxy is created, so later context
    // changes do not reach an existing proxy.
    if (m_agentServer == null)
    {
      String serverUrlString = getContext().getAgentRunnerUrl() + "/agent";
      m_agentServer = AgentRunnerProxy.newInstance(serverUrlString);
      m_agentServer.setUserName(getContext().getAgentRunnerUsername());
      m_agentServer.setPassword(getContext().getAgentRunnerPassword());
      getContext().getLogger().debug("Environment to enable the agent is set.");
    }

    HierarchicalId agentId = HierarchicalId.newInstance(a_agentPath);
    // The runner's enable call takes a list, so the single id is wrapped in a one-element list.
    List singleAgentList = Collections.singletonList(agentId);
    getAgentServer().enableItemsAsXmlDocument(singleAgentList);
    getContext().getLogger().info("Agent " + a_agentPath + " enabled.");
    getContext().getLogger().debug("Exiting enableAgent()");
  }


  private WebAssistantContext getContext()
  {
    return m_context;
  }

  private AgentRunnerProxy getAgentServer()
  {
    return m_agentServer;
  }

  private String getEzSpecFilePath()
  {
    return m_ezSpecFilePath;
  }


  public  void copyAgentToWebDavFolder(String a_repositoryPath, String a_agentPath)
  {
    getContext().getLogger().debug("Entering copyAgentToWebDAVFolder()");
    String url = getContext().getWebDavUrl();
    // A null WebDAV URL skips the copy with a log message; it is not treated as an error.
    if (url != null)
    {
      try
      {
        // The agent id is used directly as the folder name under the repository.
        String combinedPath = a_repositoryPath + "/" + a_agentPath;
        getContext().getLogger().info("Copying [" + combinedPath + "] to Web DAV URL [" + url + "]");
        copyToWebDavFolder(new File(combinedPath), url);
      }
      catch (IOException e)
      {
        throw new FetchRuntimeException("WebDAV copy failed due to I/O exception", e);
      }
    }
    else
    {
      getContext().getLogger().info("No WebDAV URL defined.  Will not copy agent.");
    }

    getContext().getLogger().debug("Exiting copyAgentToWebDAVFolder()");
  }


  public static void copyToWebDavFolder(File src, String url)
      throws IOException
  {
    // Fails before any connection is opened if the source is missing.
    if (!src.exists()) throw new IllegalArgumentException("File does not exist: " + src.getName());

    HttpURL httpUrl = new HttpURL(url);
    WebdavResource wdr = new WebdavResource(httpUrl);

    Stack files = new Stack();
    files.push(src);

    Stack paths = new Stack();
    // The root's parent path is the URL's path, so the source folder's own name becomes the top
    // remote collection.
    paths.push(httpUrl.getPath());

    try
    {
      while (!files.empty())
      {
        File file = (File)files.pop();
        String path = (String)paths.pop();
        path = path + "/" + file.getName();

        if (file.isDirectory())
        {
          System.out.println("MKCOL: " + path);
          // A 405 Method Not Allowed reply, which WebDAV servers return when the collection
          // already exists, is accepted so that repeated deploys can continue.
          if (!wdr.mkcolMethod(path) && wdr.getStatusCode() != HttpStatus.SC_METHOD_NOT_ALLOWED)
          {
            throw new IOException("MKCOL " + path + " failed: " + wdr.getStatusMessage());
          }

          File[] children = file.listFiles();

          // Children are pushed only after their collection has been created, so a parent is
          // always made before its contents. Popping then handles them in reverse listing order.
          for (int i = 0; i < children.length; i++)
          {
            File child = children[i];
            files.push(child);
            paths.push(path);
          }
        }
        else
        {
          System.out.println("PUT: " + path);
          if (!wdr.putMethod(path, file))
          {
            throw new IOException("PUT " + path + " failed: " + wdr.getStatusMessage());
          }
        }
      }
    }
    finally
    {
      // The connection is closed even when a MKCOL or PUT fails.
      wdr.close();
    }
  }




  public  boolean doesAgentExist(String a_agentPath)
  {
    String path = getContext().getAgentRepositoryPath() + "/" + a_agentPath;
    getContext().getLogger().debug("Checking for agent existence at [" + path + "]");
    File agentFolder = new File(path);
    // True for any existing path, whether it is a file or a folder.
    return agentFolder.exists();
  }

  public  boolean doesAgentPlanExist(String a_agentPath)
  {
    // The plan location is fixed relative to the agent folder.
    String path = getContext().getAgentRepositoryPath() + "/" + a_agentPath + "/Plans/Production.plan";
    getContext().getLogger().debug("Checking for agent plan existence at [" + path + "]");
    File planFile = new File(path);
    return planFile.exists();
  }



  /**
   * Reads args[1] as the repository path and args[2] as the agent id, with a default context, then
   * copies and enables in the same order as a deploy.
   */
  public static void main(String[] args)
  throws Exception
  {
    WebAssistantContext ctx = new WebAssistantContext();
    AgentHelper agentHelper = new AgentHelper(ctx);
    agentHelper.copyAgentToWebDavFolder(args[1], args[2]);
    agentHelper.enableAgent(args[2]);
  }


}
