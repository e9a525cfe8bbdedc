/*
 * Loads WebAssistant.properties once, in the constructor, and answers each named setting on
 * demand. An empty value counts as unset, and the mediator domain falls back to
 * Globals.DEFAULT_DOMAIN. It also carries an agent repository path that the caller sets, and
 * getWebAssistantState wraps that path into a new WebAssistantState. setAgentRepositoryPath must
 * therefore run before getWebAssistantState, or the state holds null.
 */
package com.eldatra.caloyear2.impl;

import com.eldatra.common.error.FetchRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The settings of one run, read from WebAssistant.properties on the classpath;
 * a Java system property of the same name overrides each of them.
 */
public class WebAssistantContext
{

  /**
   * The leading slash makes getResourceAsStream look from the classpath root, not from this
   * class's package folder.
   */
  private static final String SETTINGS_FILE = "/WebAssistant.properties";

  private Properties m_settings = new Properties();
  private String m_agentRepositoryPath;

  public WebAssistantContext()
  {
    // The file is read only here and the stream is closed right after. System properties, by
    // contrast, are read again on every getSetting call, so properties that tests set after
    // construction still take effect.
    try (InputStream in = WebAssistantContext.class.getResourceAsStream(SETTINGS_FILE))
    {
      m_settings.load(in);
    }
    catch (IOException e)
    {
      // The IOException is wrapped in an unchecked exception, so the constructor declares no
      // throws clause.
      throw new FetchRuntimeException("Cannot read the settings " + SETTINGS_FILE, e);
    }
  }


  /** @return the setting's value, or null when it is unset or empty */
  private String getSetting(String a_name)
  {
    String value = System.getProperty(a_name, m_settings.getProperty(a_name));
    return (value == null || value.length() == 0) ? null : value;
  }


  /**
   * log4j returns the same named logger on every lookup, so there is no need to cache it.
   */
  public Logger getLogger()
  {
    return Logger.getLogger(Globals.SUBSYSTEM_NAME);
  }

  public void setAgentRepositoryPath(String a_agentRepositoryPath)
  {
    m_agentRepositoryPath = a_agentRepositoryPath;
  }

  public String getAgentRepositoryPath()
  {
    return m_agentRepositoryPath;
  }

  /**
   * A new state is built on each call from the current path.
   */
  public WebAssistantState getWebAssistantState()
  {
    return new WebAssistantState(getAgentRepositoryPath());
  }

  public String getWebAssistantStateFilePath()
  {
    return getSetting("webAssistantStateFilePath");
  }

  public String getEzBuilderPath()
  {
    return getSetting("ezBuilderPath");
  }

  public String getEzBuilderFilesPath()
  {
    return getSetting("ezBuilderFilesPath");
  }

  public String getAvailablePlansUrl()
  {
    return getSetting("availablePlansUrl");
  }

  public String getAgentRunnerUrl()
  {
    return getSetting("agentRunnerUrl");
  }

  public String getAgentRunnerUsername()
  {
    return getSetting("agentRunnerUsername");
  }

  public String getAgentRunnerPassword()
  {
    return getSetting("agentRunnerPassword");
  }

  public String getWebDavUrl()
  {
    return getSetting("webDavUrl");
  }

  public String getMediatorRegistryUrl()
  {
    return getSetting("mediatorRegistryUrl");
  }

  public String getMediatorDomain()
  {
    // For example, mediatorDomain missing, or set to "", gives null from getSetting, and
    // Globals.DEFAULT_DOMAIN is returned instead.
    String domain = getSetting("mediatorDomain");
    return (domain == null) ? Globals.DEFAULT_DOMAIN : domain;
  }

}
