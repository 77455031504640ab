package com.inet.shared.diagnostics.shared;

import com.inet.annotations.JsonData;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Bean to represent a configuration option in the frontend.
 */
@JsonData
public class ConfigurationOption
{

  @Nonnull
  private String value;

  @Nonnull
  private String label;

  private boolean defaultSelected;

  /**
   * Stays null unless the four-argument of or ofWithUrl is used.
   */
  @Nullable
  private String url;

  private ConfigurationOption()
  {
  }

  /**
   * Create a new configuration option object.
   * 
   * @param value option internal value
   * @param label option label for display
   * @param defaultSelected true if the checkbox should be selected by default
   * @return new configuration option
   */
  @Nonnull
  public static ConfigurationOption of( @Nonnull String value, @Nonnull String label, boolean defaultSelected )
  {
    ConfigurationOption option = new ConfigurationOption();
    option.value = value;
    option.label = label;
    option.defaultSelected = defaultSelected;
    return option;
  }

  /**
   * Create a new configuration option object that is unselected by default.
   * 
   * @param value option internal value
   * @param label option label for display 
   * @return new configuration option
   */
  @Nonnull
  public static ConfigurationOption of( @Nonnull String value, @Nonnull String label )
  {
    // Delegates with defaultSelected false; url stays null.
    return of( value, label, false );
  }

  /**
   * Create a new configuration option object with a url cell.
   * 
   * @param value option internal value
   * @param label option label for display
   * @param defaultSelected true if the checkbox should be selected by default
   * @param url url of the option
   * @return new configuration option
   */
  @Nonnull
  public static ConfigurationOption of( @Nonnull String value,
                                        @Nonnull String label,
                                        boolean defaultSelected,
                                        @Nullable String url )
  {
    // This repeats the assignments of the three-argument of instead of delegating. A new field
    // must be set in both factories.
    ConfigurationOption option = new ConfigurationOption();
    option.value = value;
    option.label = label;
    option.defaultSelected = defaultSelected;
    option.url = url;
    return option;
  }

  /**
   * Create a new configuration option object that is unselected by default with a url cell.
   * 
   * @param value option internal value
   * @param label option label for display 
   * @param url url of the option
   * @return new configuration option
   */
  @Nonnull
  public static ConfigurationOption ofWithUrl( @Nonnull String value, @Nonnull String label, @Nullable String url )
  {
    // Unselected by default. A null url gives the same result as of( value, label ).
    return of( value, label, false, url );
  }

}
