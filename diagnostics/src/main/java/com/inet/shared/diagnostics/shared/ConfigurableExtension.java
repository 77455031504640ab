package com.inet.shared.diagnostics.shared;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A Extension which is configurable through the extensions-manager.
 */
public interface ConfigurableExtension extends SupportDataExtension
{

  /**
   * Returns the type of the option
   * 
   * @return the config type
   */
  @Nonnull
  ConfigurationType getConfigurationType();

  /**
   * The extensions configuration name
   * 
   * @return configuration name
   */
  @Nonnull
  String getConfigurationLabel();

  /**
   * A list of values and value names.
   * 
   * @return Values or null if not needed
   */
  @Nullable
  default List<ConfigurationOption> getConfigurationOptions()
  {
    // Returns an empty list, yet the contract allows null. Callers must handle both.
    return Collections.emptyList();
  }

  /**
   * If the value is checkbox, this method will give the default description.
   *
   * @return the description of the checkbox option
   */
  @Nullable
  default String getConfigurationDefaultText()
  {
    // Null means there is no default text for the checkbox.
    return null;
  }

  /**
   * If the type is checkbox, this flag indicates if it should be checked by default.
   * 
   * @return true if it should be checked, false if note
   */
  default boolean getConfigurationDefaultChecked()
  {
    return false;
  }

  /**
   * If the type is text or textarea, this method will give the default value.
   *
   * @return the default value
   */
  @Nullable
  default String getConfigurationPlaceholder()
  {
    // Null means there is no placeholder for the text field.
    return null;
  }

}
