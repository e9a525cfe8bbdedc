// Stand-in for the maker's agent platform (com.eldatra.common), which no registry serves: only what this project calls.
package com.eldatra.common.util.javax;

public class Strings
{
  public static String stripChar(String a_text, char a_char)
  {
    return a_text.replace(String.valueOf(a_char), "");
  }
}
