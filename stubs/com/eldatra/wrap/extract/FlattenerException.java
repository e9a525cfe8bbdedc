// Stand-in for the maker's extraction engine (com.eldatra.wrap), which no registry serves and which is not rebuilt: a failed flattening.
package com.eldatra.wrap.extract;

public class FlattenerException extends Exception
{
  public FlattenerException(String a_message)
  {
    super(a_message);
  }
}
