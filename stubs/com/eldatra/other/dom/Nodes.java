// Stand-in for the maker's agent platform (com.eldatra.other), which no registry serves: parses XML into a DOM Document.
package com.eldatra.other.dom;

import com.eldatra.common.error.FetchRuntimeException;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class Nodes
{
  public static Document parse(File a_file)
  {
    return parse(new InputSource(a_file.toURI().toString()), a_file.getPath());
  }

  public static Document parse(String a_xml)
  {
    return parse(new InputSource(new StringReader(a_xml)), "XML text");
  }

  private static Document parse(InputSource a_source, String a_what)
  {
    try
    {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(a_source);
    }
    catch (Exception e)
    {
      throw new FetchRuntimeException("Cannot parse " + a_what + ": " + e.getMessage(), e);
    }
  }
}
