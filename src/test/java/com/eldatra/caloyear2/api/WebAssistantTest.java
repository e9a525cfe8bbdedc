/*
 * Starts one AgentRunnerStandIn per class and points the AgentRunner and Mediator URL settings at
 * it through system properties, which WebAssistantContext reads ahead of its file. Before each
 * test, the WebDAV URL and the state file path are reset and ezBuilderPath is cleared, because
 * some tests change them. Server state (copied folders, enabled ids, registry entries) lasts for
 * the whole class, so each test uses its own agent id. Tests drive WebAssistant, AgentHelper and
 * MediatorHelper, then check the server folder, the plans listing, the state file and the
 * registry.
 */
package com.eldatra.caloyear2.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldatra.agentrunner.server.AgentRunnerStandIn;
import com.eldatra.caloyear2.impl.AgentHelper;
import com.eldatra.caloyear2.impl.MediatorHelper;
import com.eldatra.caloyear2.impl.Utils;
import com.eldatra.caloyear2.impl.WebAssistantContext;
import com.eldatra.common.error.FetchRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The WebAssistant jobs against the stand-in AgentRunner and Mediator server, started on a free port. */
public class WebAssistantTest
{
  /**
   * This path is relative to the working folder, so the tests must run from the project root.
   */
  private static final String REPOSITORY = "src/test/resources/repository";

  @ClassRule
  public static TemporaryFolder s_serverFolder = new TemporaryFolder();
  /**
   * A fresh folder for each test, holding that test's state file and repositories.
   */
  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  private static AgentRunnerStandIn s_server;
  private static String s_root;

  @BeforeClass
  public static void startServer()
      throws Exception
  {
    // Port 0 lets Tomcat bind any free port; getPort then reads the port that was actually bound.
    s_server = new AgentRunnerStandIn(0, s_serverFolder.getRoot());
    s_root = "http://localhost:" + s_server.getPort();
    System.setProperty("agentRunnerUrl", s_root + "/agentrunner");
    System.setProperty("availablePlansUrl", s_root + "/agentrunner/plans");
    System.setProperty("mediatorRegistryUrl", s_root + "/mediator/registry?");
  }

  /**
   * These are reset per test because one test empties webDavUrl and others change ezBuilderPath;
   * without the reset, later tests would inherit those values.
   */
  @Before
  public void pointSettingsAtThisTest()
  {
    System.setProperty("webDavUrl", s_root + "/webdav");
    System.setProperty("webAssistantStateFilePath", new File(m_folder.getRoot(), "state").getPath());
    // Cleared, getEzBuilderPath falls back to the value in WebAssistant.properties, or null if
    // that is unset.
    System.clearProperty("ezBuilderPath");
  }

  @AfterClass
  public static void stopServer()
      throws Exception
  {
    // Stops and destroys Tomcat so its port and threads are released.
    s_server.stop();
  }

  @Test
  public void deployCopiesAndEnablesTheAgentAndRecordsTheRepository()
      throws IOException
  {
    // System.out is swapped for a buffer and restored in finally, so a failing deploy does not
    // leave the console redirected.
    PrintStream console = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try
    {
      WebAssistant.main(new String[] {"deploy", REPOSITORY, "Laptops.Dell"});
    }
    finally
    {
      System.setOut(console);
    }
    // The printed text is passed as the message so that a failure shows what was actually printed.
    assertTrue(printed.toString(), printed.toString().contains("New agent created.\n"));
    assertTrue(new File(s_serverFolder.getRoot(), "Laptops.Dell/Samples/search2.html").isFile());
    assertTrue(plans().contains("<Item id=\"laptops.dell\" enabled=\"true\"/>"));
    Properties state = new Properties();
    FileInputStream in = new FileInputStream(new File(m_folder.getRoot(), "state"));
    state.load(in);
    in.close();
    // The state records the repository path exactly as it was given on the command line.
    assertEquals(REPOSITORY, state.getProperty("agentRepositoryPath"));
  }

  @Test
  public void deployWithoutPlanOrAgentDoesNotCopy()
      throws IOException
  {
    // This folder has no Plans/Production.plan, so deploying it gives the incomplete status;
    // Laptops.Nobody does not exist at all. Neither case copies anything or writes a state file.
    m_folder.newFolder("Laptops.Draft");
    String repository = m_folder.getRoot().getPath();
    assertEquals(WebAssistant.STATUS_AGENT_CREATED_INCOMPLETE, WebAssistant.deployAgent(repository, "Laptops.Draft"));
    assertEquals(WebAssistant.STATUS_AGENT_NOT_CREATED, WebAssistant.deployAgent(repository, "Laptops.Nobody"));
    assertFalse(new File(s_serverFolder.getRoot(), "Laptops.Draft").exists());
    assertFalse(new File(m_folder.getRoot(), "state").exists());
  }

  @Test
  public void deployFailsForAnAgentTheAgentRunnerDoesNotList()
      throws IOException
  {
    // Empty counts as unset in WebAssistantContext, so this deploy runs without a WebDAV URL. The
    // expected error says the agent being enabled does not exist, and the plans listing is checked
    // afterwards to make sure it never gained the agent.
    System.setProperty("webDavUrl", "");
    try
    {
      WebAssistant.deployAgent(agentWithPlan("Laptops.Uncopied"), "Laptops.Uncopied");
      fail("enabled an agent that was not copied");
    }
    catch (RuntimeException e)
    {
      assertTrue(e.getMessage(), e.getMessage().endsWith("Agent [Laptops.Uncopied] being enabled does not exist."));
    }
    assertFalse(plans().contains("laptops.uncopied"));
  }

  @Test
  public void agentHelperMainCopiesAndEnables()
      throws Exception
  {
    AgentHelper.main(new String[] {"x", agentWithPlan("Laptops.Helper"), "Laptops.Helper"});
    assertTrue(new File(s_serverFolder.getRoot(), "Laptops.Helper/Plans/Production.plan").isFile());
    assertTrue(plans().contains("<Item id=\"laptops.helper\" enabled=\"true\"/>"));
  }

  @Test
  public void buildLaunchesEzBuilderAndFailsWhenItFails()
  {
    // The first launch uses the builder path from WebAssistant.properties and must succeed.
    WebAssistant.launchEZBuilder();
    // The Unix command false exits with status 1, so the launcher must throw.
    System.setProperty("ezBuilderPath", "false");
    try
    {
      WebAssistant.launchEZBuilder();
      fail("EZBuilder exited non-zero");
    }
    catch (FetchRuntimeException e)
    {
      assertEquals("Process did not complete successfully.", e.getMessage());
    }
  }

  /**
   * The timeout turns a hang into a failure after 30000 ms.
   */
  @Test(timeout = 30000)
  public void buildDoesNotHangOnABuilderThatPrintsMuch()
      throws IOException
  {
    File builder = m_folder.newFile("ezbuilder");
    // The script writes 200000 spaces to stderr (head takes 200000 NUL bytes and tr turns them
    // into spaces). A launcher that waited for exit without reading stderr would block once the
    // pipe buffer fills. The script needs sh, head and tr.
    Files.write(builder.toPath(), "#!/bin/sh\nhead -c 200000 /dev/zero | tr '\\0' ' ' >&2\n".getBytes("UTF-8"));
    // Without the execute bit the path cannot be run as a program.
    builder.setExecutable(true);
    System.setProperty("ezBuilderPath", builder.getPath());
    WebAssistant.launchEZBuilder();
  }

  @Test
  public void otherArgumentsPrintTheUsage()
  {
    PrintStream console = System.err;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setErr(new PrintStream(printed, true));
    try
    {
      // Two arguments instead of the three that deploy takes, so the usage text goes to stderr.
      WebAssistant.main(new String[] {"deploy", REPOSITORY});
    }
    finally
    {
      System.setErr(console);
    }
    assertTrue(printed.toString(), printed.toString().contains("java com.eldatra.caloyear2.api.WebAssistant deploy repository agent"));
  }

  @Test
  public void registersTheAgentsWebServiceWithTheMediator()
      throws IOException
  {
    // This is cleared in finally because the per-test setup does not reset it.
    System.setProperty("ezBuilderFilesPath", "src/test/resources/mediator/");
    try
    {
      new MediatorHelper(new WebAssistantContext()).updateRegistryAboutService("src/test/resources/mediator/laptop_spec.xml");
      String entry = s_server.getRegistryEntry("dellcomlaptopdetail");
      assertTrue(entry, entry.contains("<domain>EquipmentPurchasing</domain>"));
      // The service URL is built from the agentRunnerUrl setting plus an axis path.
      assertTrue(entry, entry.contains("<URL>" + s_root + "/agentrunner/axis/dellcomlaptopdetail.jws</URL>"));
      assertTrue(entry, entry.contains("<source>hasModelName</source><mediator>//Row/Model</mediator>"
          + "<mdtype>Laptop_Detail__hasModelName__string</mdtype>"));
      assertTrue(entry, entry.contains("<source>Price</source><mediator>//Row/Price</mediator><mdtype>number</mdtype>"));
      assertTrue(entry, entry.contains("<source>Processor</source><mediator>//Row/Processor</mediator><mdtype>string</mdtype>"));

      // a detail wrapper name without a parenthesis is taken whole
      File spec = m_folder.newFile("spec.xml");
      String specText = new String(Files.readAllBytes(new File("src/test/resources/mediator/laptop_spec.xml").toPath()), "UTF-8");
      Files.write(spec.toPath(), specText.replace("Laptop_Detail(Dell)", "Laptop_Detail").getBytes("UTF-8"));
      // A second registration with the same Name replaces the first, so the entry read next
      // reflects the edited spec.
      new MediatorHelper(new WebAssistantContext()).updateRegistryAboutService(spec.getPath());
      entry = s_server.getRegistryEntry("dellcomlaptopdetail");
      assertTrue(entry, entry.contains("<mediator>Laptop_Detail</mediator>"));
      assertTrue(entry, entry.contains("<mdtype>Laptop_Detail__hasModelName__string</mdtype>"));
    }
    finally
    {
      System.clearProperty("ezBuilderFilesPath");
    }
  }

  /** @return a repository holding the agent folder a_agentId with a production plan */
  private String agentWithPlan(String a_agentId)
      throws IOException
  {
    m_folder.newFolder(a_agentId, "Plans");
    m_folder.newFile(a_agentId + "/Plans/Production.plan");
    return m_folder.getRoot().getPath();
  }

  private static String plans()
  {
    // The listing is fetched fresh on every call, so it shows the server's current enabled flags.
    return Utils.executeHttpReqGetContent(s_root + "/agentrunner/plans");
  }
}
