// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: part of an agent read from its Agent.xml.
package com.eldatra.wrap.agent;

import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.wrap.document.main.Document;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class SampleDocument
{
  private final File m_file;
  private final String m_sourceUrl;

  SampleDocument(File a_file, String a_sourceUrl)
  {
    m_file = a_file;
    m_sourceUrl = a_sourceUrl;
  }

  public Document getDocument()
  {
    try
    {
      return new Document(new String(Files.readAllBytes(m_file.toPath()), "UTF-8"));
    }
    catch (IOException e)
    {
      throw new FetchRuntimeException("Cannot read sample document " + m_file, e);
    }
  }

  public String getSourceUrl()
  {
    return m_sourceUrl;
  }
}
