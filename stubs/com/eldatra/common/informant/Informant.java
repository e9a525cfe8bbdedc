// Stand-in for the maker's agent platform (com.eldatra.common), which no registry serves: the progress reporter of this process.
package com.eldatra.common.informant;

public class Informant
{
  private static final Informant CURRENT = new Informant();

  public static Informant getCurrent()
  {
    return CURRENT;
  }
}
