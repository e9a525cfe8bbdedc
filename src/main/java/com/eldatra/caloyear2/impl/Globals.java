/*
 * Holds shared static string defaults for a subsystem name and domain.
 */
package com.eldatra.caloyear2.impl;

public class Globals
{

  /**
   * Private, so the class serves only as a holder for static values.
   */
  private Globals()
  {
  }

  public static String SUBSYSTEM_NAME = "WebAssistant";
  public static String DEFAULT_DOMAIN = "EquipmentPurchasing";
  
}
