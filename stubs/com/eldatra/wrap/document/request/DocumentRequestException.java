// Stand-in for the maker's agent platform (com.eldatra.wrap), which no registry serves: a failed fetch.
package com.eldatra.wrap.document.request;

public class DocumentRequestException extends Exception
{
  public DocumentRequestException(String a_message, Throwable a_cause)
  {
    super(a_message, a_cause);
  }
}
