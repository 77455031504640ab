package com.inet.shared.diagnostics.shared;

/**
 * Possible types of the config option in the extension manager.
 */
public enum ConfigurationType
{
  /**
   * List of values as radiobuttons
   */
  SELECT,

  /**
   * List of values as checkboxes
   */
  MULTISELECT,

  /**
   * Single line input
   */
  TEXT,

  /**
   * Area for multi line input
   */
  TEXTAREA,

  /**
   * Checkbox to check or uncheck
   */
  CHECKBOX
}
