// Stand-in for the maker's agent platform (com.eldatra.common), which no registry serves: only what this project calls.
package com.eldatra.common.error;

public class FetchRuntimeException extends RuntimeException
{
  public FetchRuntimeException(String a_message)
  {
    super(a_message);
  }

  public FetchRuntimeException(String a_message, Throwable a_cause)
  {
    super(a_message, a_cause);
  }

  public FetchRuntimeException(Throwable a_cause)
  {
    super(a_cause);
  }
}
