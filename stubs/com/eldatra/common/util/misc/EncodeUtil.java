// Stand-in for the maker's agent platform (com.eldatra.common), which no registry serves: only what this project calls.
package com.eldatra.common.util.misc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeUtil
{
  public static String encodeUrl(String a_text)
  {
    try
    {
      return URLEncoder.encode(a_text, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
