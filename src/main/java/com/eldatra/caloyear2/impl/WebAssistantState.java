/*
 * Holds an agent repository path and writes it to a properties file under the key
 * agentRepositoryPath, which can be read back with Properties.load.
 */
package com.eldatra.caloyear2.impl;

import com.eldatra.common.error.FetchRuntimeException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * What the assistant leaves after a deployment: the agent repository path of the run.
 */
public class WebAssistantState
{

  private String m_agentRepositoryPath;

  public WebAssistantState(String a_agentRepositoryPath)
  {
    m_agentRepositoryPath = a_agentRepositoryPath;
  }


  public static void writeWebAssistantState(WebAssistantState a_state, String a_filePath)
  {
    Properties state = new Properties();
    // The path must not be null: Properties is a Hashtable and throws NullPointerException on a
    // null value, before the file is opened.
    state.setProperty("agentRepositoryPath", a_state.m_agentRepositoryPath);
    // FileOutputStream creates or truncates the file. A missing parent folder raises an
    // IOException, which is wrapped below.
    try (OutputStream out = new FileOutputStream(a_filePath))
    {
      state.store(out, "CALO Web Assistant state");
    }
    catch (IOException e)
    {
      throw new FetchRuntimeException("Cannot write the Web Assistant state to " + a_filePath, e);
    }
  }

}
