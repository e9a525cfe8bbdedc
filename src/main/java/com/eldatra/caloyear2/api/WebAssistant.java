/*
 * Starts an external agent-building program, or deploys an agent from a repository and reports a
 * status code. Each static entry point creates a fresh private instance with its own
 * WebAssistantContext, which supplies the logger, paths and URLs, and passes the work to
 * AgentHelper. In a deploy, the agent folder is checked first and then its production plan file.
 * Only when both exist is the agent copied over WebDAV, enabled on the agent runner, and the
 * assistant state written. main turns the returned code into a console message and exits with
 * STATUS_ERROR (-1) on an error code or a runtime exception.
 */
package com.eldatra.caloyear2.api;

import com.eldatra.caloyear2.impl.AgentHelper;
import com.eldatra.caloyear2.impl.WebAssistantContext;
import com.eldatra.caloyear2.impl.WebAssistantState;

import org.apache.log4j.Logger;

public class WebAssistant
{

  /**
   * Negative values are failures; main also uses STATUS_ERROR as the process exit status.
   */
  public static final int STATUS_ERROR = -1;
  /**
   * Used only as the starting value in deployAgent and buildAgent: each branch of buildAgent
   * overwrites it, and failures are thrown rather than returned.
   */
  public static final int STATUS_INCOMPLETE = -2;

  /**
   * Positive values describe how far a deploy got; main maps each one to its own message.
   */
  public static final int STATUS_AGENT_CREATED_INCOMPLETE = 1;
  public static final int STATUS_AGENT_CREATED_COMPLETE = 2;
  public static final int STATUS_AGENT_MODIFIED = 3;
  public static final int STATUS_AGENT_NOT_CREATED = 4;




  /* Call this if you just want to fire up the EZBuilder...
   */
  public static void launchEZBuilder()
  {
    // A new instance per call means a new context, so no state carries over between launches.
    WebAssistant assistant = new WebAssistant();
    assistant.launchEZBuilderImpl();
  }


  /**
   * Call this to deploy and enable an agent from the repository.
   * @param a_agentRepositoryFolderName absolute file system path to the .agent folder containing ALL agent files; parent folder to the agent name
   * @param a_agentId hierarchical id of the agent (<cca category> . X)
   * @return  one of the WebAssistant.STATUS_* constants
   */
  public static int deployAgent(String a_agentRepositoryFolderName, String a_agentId)
  {
    int result = STATUS_INCOMPLETE;
    // Declared outside the try so the catch can reach its logger; it stays null if the constructor
    // itself failed.
    WebAssistant webAssistant = null;
    try
    {
      webAssistant = new WebAssistant();
      result = webAssistant.buildAgent(a_agentRepositoryFolderName, a_agentId);
    }
    catch (Throwable t)
    {
      StringBuffer errMsg = new StringBuffer();
      errMsg.append("CALO WebAssistant failure during processing: ");
      errMsg.append(t.getMessage());
      Logger logger = null;
      // If construction failed there is no context and so no logger, and the failure is only
      // rethrown.
      if(webAssistant != null)
      {
        logger = webAssistant.getContext().getLogger();
      }
      if (logger != null)
      {
        logger.error(errMsg, t);
      }
      // Wraps every Throwable, Errors included, in a RuntimeException, which is the type main
      // catches.
      throw new RuntimeException(t);
    }
    return result;
  }



  /**
   * Accepts exactly "build", or "deploy <repository> <agent>"; any other argument count or first
   * word prints usage.
   */
  public static void main(String args[])
  {
    if ((args.length == 1) && args[0].equals("build"))
    {
      launchEZBuilder();
    }
    else if ((args.length == 3) && args[0].equals("deploy"))
    {
      try
      {

        // args[1] is the repository folder and args[2] is the hierarchical agent id.
        int status = deployAgent(args[1], args[2]);
        switch (status)
        {
          case WebAssistant.STATUS_AGENT_CREATED_INCOMPLETE:
            System.out.println("New agent created, but no plan generated.");
            break;
          case WebAssistant.STATUS_AGENT_CREATED_COMPLETE:
            System.out.println("New agent created.");
            break;
          case WebAssistant.STATUS_AGENT_MODIFIED:
            System.out.println("Existing agent modified.");
            break;
          case WebAssistant.STATUS_AGENT_NOT_CREATED:
            System.out.println("No agent created.");
            break;
          // Reached for negative codes or any unknown value.
          default:
            System.out.println("Error during processing.");
            System.exit(STATUS_ERROR);
        }
      }
      catch (RuntimeException ex)
      {
        // Only the exception message is printed; the stack trace is logged by deployAgent when a
        // logger was available.
        System.err.println("Exception thrown: " + ex.getMessage());
        System.exit(STATUS_ERROR);
      }
    }
    else
    {
      usage();
    }
  }






  /**
   * Shared by this instance and every AgentHelper it creates, so settings made here are visible to
   * those helpers.
   */
  private WebAssistantContext m_context = new WebAssistantContext();


  /**
   * Private, so instances come only from the static entry points.
   */
  private WebAssistant()

  {
    ;
  }

  private void launchEZBuilderImpl()
  {
    getContext().getLogger().info("Starting assistance.");
    AgentHelper agentHelper = new AgentHelper(getContext());
    getContext().getLogger().info("Launching agent building environment.");
    agentHelper.launchEzBuilder();
  }



  /**
   * Deploy agent
   * @param a_agentRepositoryFolderName absolute file system path to the .agent folder containing ALL agent files; parent folder to the agent name
   * @param a_agentId hierarchical id of the agent (<cca category> . X)
   * @return  one of the STATUS_* constants from this class

   */
  private int buildAgent(String a_agentRepositoryFolderName, String a_agentId)
  {
    int result = WebAssistant.STATUS_INCOMPLETE;



    // Must be set before the existence checks, which read the repository path back from the shared
    // context.
    getContext().setAgentRepositoryPath(a_agentRepositoryFolderName);
    AgentHelper agentHelper = new AgentHelper(getContext());
      // Decision: no agent folder gives NOT_CREATED; a folder without Plans/Production.plan gives
      // CREATED_INCOMPLETE; with both present the agent is copied, enabled and saved, giving
      // CREATED_COMPLETE.
      boolean agentExists = agentHelper.doesAgentExist(a_agentId);
      if (agentExists)
      {
        getContext().getLogger().info("Agent exists.");
          boolean planExists = agentHelper.doesAgentPlanExist(a_agentId);
          if (planExists)
          {

            // The copy runs before enabling. The state file is written only if both calls return
            // without throwing; any exception propagates to deployAgent.
            getContext().getLogger().info("Copying agent to WebDAV folder.");
            agentHelper.copyAgentToWebDavFolder(a_agentRepositoryFolderName, a_agentId);
            getContext().getLogger().info("Enabling agent.");
            agentHelper.enableAgent(a_agentId);
            WebAssistantState.writeWebAssistantState(getContext().getWebAssistantState(), getContext().getWebAssistantStateFilePath());
            result = WebAssistant.STATUS_AGENT_CREATED_COMPLETE;
          }
          else
          {
            getContext().getLogger().info("Agent created, but no plan generated. Not enabling, scheduling, registering, etc.");
            result = WebAssistant.STATUS_AGENT_CREATED_INCOMPLETE;
          }
      }
      else
      {
        getContext().getLogger().info("Agent not created. Not enabling, scheduling, registering, etc.");
        result = WebAssistant.STATUS_AGENT_NOT_CREATED;
      }
    return result;
  }



  private WebAssistantContext getContext()
  {
    return m_context;
  }



  /**
   * Usage goes to standard error.
   */
  private static void usage()
  {
    System.err.println("java com.eldatra.caloyear2.api.WebAssistant build");
    System.err.println("java com.eldatra.caloyear2.api.WebAssistant deploy repository agent");
  }

}
