// Stand-in for the maker's extraction engine (com.eldatra.wrap), which no registry serves and which is not rebuilt: a failed extraction.
package com.eldatra.wrap.extract;

public class ExtractorException extends Exception
{
  public ExtractorException(String a_message)
  {
    super(a_message);
  }
}
