/*
 * Runs the AgentInfoTest command line on the sample repository and compares the tail of what it
 * prints. It also checks that AgentInfo refuses an unknown agent, a missing repository and
 * out-of-range indexes, each with an exact or leading message.
 */
package com.eldatra.caloyear3.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldatra.caloyear3.test.AgentInfoTest;
import com.eldatra.common.error.FetchRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AgentInfoJobTest
{
  /**
   * This path is relative to the working folder, so the tests must run from the project root.
   */
  private static final String REPOSITORY = "src/test/resources/repository";

  @Test
  public void printsTheSampleAgentsInputsAndOutputsWithTheirExamples()
  {
    PrintStream console = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try
    {
      AgentInfoTest.main(new String[] {REPOSITORY, "Laptops.Dell"});
    }
    finally
    {
      System.setOut(console);
    }
    // The sample agent has 2 inputs with 2 examples each and 3 outputs with 3 rows each; the range
    // tests below rely on these counts.
    String expected = "============ Inputs ==============\n- Number of Inputs: 2\n\n"
        + "** Input[0]:Model **\n  - 0> Latitude\n  - 1> Inspiron\n"
        + "** Input[1]:MaxPrice **\n  - 0> 1500\n  - 1> 900\n\n"
        + "============ Outputs ==============\n- Number of Outputs: 3\n\n"
        + "** 0> Model\n  - [0]: Latitude 5550\n  - [1]: Latitude 7450\n  - [2]: Inspiron 15\n"
        + "** 1> Price\n  - [0]: 1299\n  - [1]: 1479\n  - [2]: 649\n"
        + "** 2> Query\n  - [0]: Latitude\n  - [1]: Latitude\n  - [2]: Latitude\n";
    // Carriage returns are dropped so that Windows line ends still match. endsWith ignores
    // anything printed before the inputs section.
    assertTrue(printed.toString(), printed.toString().replace("\r", "").endsWith(expected));
  }

  @Test
  public void refusesAnUnknownAgentAndAMissingRepository()
  {
    assertRefused("Agent 'Laptops.Nobody' does not exist.", REPOSITORY, "Laptops.Nobody");
    assertRefused("Repository Folder 'no/such/folder' does not exist.", "no/such/folder", "Laptops.Dell");
  }

  @Test
  public void refusesIndexesOutOfRange()
  {
    AgentInfo agentInfo = new AgentInfo(REPOSITORY, "Laptops.Dell");
    try
    {
      // Indexes start at 0: input 1 exists (MaxPrice), but it has only examples 0 and 1, so
      // example 2 is out of range.
      agentInfo.getInputExample(1, 2);
      fail("input example 2 of 2");
    }
    catch (FetchRuntimeException e)
    {
      assertEquals("Either input name index '1' or input value index '2' is out of range.", e.getMessage());
    }
    try
    {
      // With 3 outputs, the valid names are 0 to 2, so 3 is the first index out of range.
      agentInfo.getOutputName(3);
      fail("output 3 of 3");
    }
    catch (FetchRuntimeException e)
    {
      assertEquals("Item index '3' is out of range. The total number of data items is 3.", e.getMessage());
    }
    try
    {
      // Output 0 has rows 0 to 2. Only the start of the message is checked.
      agentInfo.getOutputExample(0, 3);
      fail("output example 3 of 3");
    }
    catch (FetchRuntimeException e)
    {
      assertTrue(e.getMessage(), e.getMessage().startsWith("The row index '3' is out"));
    }
  }

  /**
   * Only FetchRuntimeException is caught; any other exception from the constructor escapes and
   * errors the test.
   */
  private static void assertRefused(String a_message, String a_repository, String a_agentId)
  {
    try
    {
      new AgentInfo(a_repository, a_agentId);
      fail(a_message);
    }
    catch (FetchRuntimeException e)
    {
      assertEquals(a_message, e.getMessage());
    }
  }
}
