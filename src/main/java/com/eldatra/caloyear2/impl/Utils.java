/*
 * Static helpers used by AgentHelper and MediatorHelper. Three methods issue requests through
 * DocumentRequest. Two normalizers derive the agent name, which both callers must compute
 * identically to find the same files. Two methods serialize a DOM document to a string or a file
 * with a default JAXP Transformer. Every DocumentRequestException and transformer exception caught
 * here is rethrown as FetchRuntimeException with the cause attached.
 */
package com.eldatra.caloyear2.impl;

import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.common.util.javax.Strings;
import com.eldatra.wrap.document.request.DocumentRequest;
import com.eldatra.wrap.document.request.DocumentRequestException;
import com.eldatra.wrap.document.request.RequestDeclaration;

import java.io.File;
import java.io.StringWriter;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class Utils
{


  /**
   * The fetched document is discarded; only the success or failure of the request matters to the
   * caller.
   */
  public static void executeHttpReq(String a_url)
  {

    RequestDeclaration rd = RequestDeclaration.newInstance(a_url);
    DocumentRequest request = new DocumentRequest(rd);
    try
    {
      request.getDocument();
    }
    catch (DocumentRequestException e)
    {
      String errMsg = "Error while executing the HTTP Request.";
      throw new FetchRuntimeException(errMsg, e);
    }
  }


  public static int executeHttpReqGetResponseCode(String a_url)
  {
    RequestDeclaration rd = RequestDeclaration.newInstance(a_url);
    DocumentRequest request = new DocumentRequest(rd);
    try
    {
      // The document must be fetched before a response code is available to read.
      request.getDocument();
      return request.getResponseCode();
    }
    catch (DocumentRequestException e)
    {
      String errMsg = "Error while executing the HTTP Request along with the content.";
      throw new FetchRuntimeException(errMsg, e);
    }
  }



  public static String executeHttpReqGetContent(String a_url)
  {
    RequestDeclaration rd = RequestDeclaration.newInstance(a_url);
    DocumentRequest request = new DocumentRequest(rd);
    try
    {
      // Returns the body text of the fetched document.
      return request.getDocument().getContent();
    }
    catch (DocumentRequestException e)
    {
      String errMsg = "Error while executing the HTTP Request along with the content.";
      throw new FetchRuntimeException(errMsg, e);
    }
  }


  /**
   * Cuts at the first '(' when present, passes the result through Strings.stripChar with '_', then
   * lower-cases it. For example, "Car(x)" is cut to "Car" before the later steps.
   */
  public static String normalizeDetailWrapper(String a_detailWrapper)
  {
    int parenIndex = a_detailWrapper.indexOf('(');
    String detailWrapper_temp = parenIndex < 0 ? a_detailWrapper : a_detailWrapper.substring(0, parenIndex);
    String detailWrapper = Strings.stripChar(detailWrapper_temp, '_');

    return detailWrapper.toLowerCase();
  }

  /**
   * Passes the start URL through Strings.stripChar with '.', then lower-cases it.
   */
  public static String normalizeStartUrl(String a_startUrl)
  {
    String startUrl = Strings.stripChar(a_startUrl, '.');
    return startUrl.toLowerCase();
  }



  public static String xmlToString(Document a_doc)
  {
    // Use an XML transformer to serialize the document to a String
    Source source = new DOMSource(a_doc);
    StringWriter out = new StringWriter();
    Result result = new StreamResult(out);
    // A new factory and transformer are created on each call, and no output properties are set, so
    // default serialization settings apply.
    TransformerFactory tFactory = TransformerFactory.newInstance();
    try
    {
      Transformer transformer = tFactory.newTransformer();
      transformer.transform(source, result);
    }
    catch (TransformerConfigurationException e)
    {
      String errMsg = "Error in creating a new instance of a transformer in xmlToString().";
      throw new FetchRuntimeException(errMsg, e);
    }
    catch (TransformerException e)
    {
      String errMsg = "Error  in transforming the document in xmlToString().";
      throw new FetchRuntimeException(errMsg, e);
    }
    // The writer holds the full document only after transform returns.
    return out.toString();
  }

  public static void xmlToFile(Document a_doc, String a_filePath)
  {
    // Use an XML transformer to serialize the document to the given file
    Source source = new DOMSource(a_doc);
    File xmlFile = new File(a_filePath);
    // The transformer writes directly to the file at the given path.
    Result result = new StreamResult(xmlFile);
    TransformerFactory tFactory = TransformerFactory.newInstance();
    try
    {
      Transformer transformer = tFactory.newTransformer();
      transformer.transform(source, result);
    }
    catch (TransformerConfigurationException e)
    {
      String errMsg = "Error in creating a new instance of a transformer in xmlToString().";
      throw new FetchRuntimeException(errMsg, e);
    }
    catch (TransformerException e)
    {
      String errMsg = "Error  in transforming the document in xmlToString().";
      throw new FetchRuntimeException(errMsg, e);
    }
  }



}
