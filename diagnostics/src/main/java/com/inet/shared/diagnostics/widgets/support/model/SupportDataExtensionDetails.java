/*
 * Copies the descriptive values of a SupportDataExtension into a plain object. It can only be
 * created through the static factory because the no-argument constructor is private. Configuration
 * values are copied only when the extension also implements ConfigurableExtension; for any other
 * extension they stay null and configurationDefaultChecked stays false.
 */
package com.inet.shared.diagnostics.widgets.support.model;

import com.inet.annotations.JsonData;
import com.inet.shared.diagnostics.shared.ConfigurableExtension;
import com.inet.shared.diagnostics.shared.ConfigurationOption;
import com.inet.shared.diagnostics.shared.ConfigurationType;
import com.inet.shared.diagnostics.shared.SupportDataExtension;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Details of a support data extension for frontend consumption
 */
@JsonData
public class SupportDataExtensionDetails {

	/**
	 * Precondition for of(): the extension's getKey, getTitle and getDescription must return
	 * non-null values for the three Nonnull fields to hold, because of() copies them without a
	 * check.
	 */
	@Nonnull
	private String key;

	@Nonnull
	private String title;

	@Nonnull
	private String description;

	private boolean defaultSelected;

	// Configuration fields (optional, only set if extension implements ConfigurableExtension)
	@Nullable
	private ConfigurationType configurationType;

	@Nullable
	private String configurationLabel;

	@Nullable
	private List<ConfigurationOption> configurationOptions;

	@Nullable
	private String configurationDefaultText;

	private boolean configurationDefaultChecked;

	@Nullable
	private String configurationPlaceholder;

	/**
	 * Default constructor for JSON deserialization
	 */
	private SupportDataExtensionDetails() {
		// For JSON deserialization
	}

	/**
	 * Create a SupportDataExtensionDetails from a SupportDataExtension interface
	 */
	@Nonnull
	public static SupportDataExtensionDetails of(@Nonnull SupportDataExtension extension) {
		SupportDataExtensionDetails details = new SupportDataExtensionDetails();
		details.key = extension.getKey();
		details.title = extension.getTitle();
		details.description = extension.getDescription();
		details.defaultSelected = extension.getDefaultSelected();

		// Load configuration data if extension implements ConfigurableExtension
		if (extension instanceof ConfigurableExtension) {
			// The instanceof check above guards this cast, and each of the six configuration
			// getters is called once, in this order.
			ConfigurableExtension configurable = (ConfigurableExtension) extension;
			details.configurationType = configurable.getConfigurationType();
			details.configurationLabel = configurable.getConfigurationLabel();
			details.configurationOptions = configurable.getConfigurationOptions();
			details.configurationDefaultText = configurable.getConfigurationDefaultText();
			details.configurationDefaultChecked = configurable.getConfigurationDefaultChecked();
			details.configurationPlaceholder = configurable.getConfigurationPlaceholder();
		}
		
		// Returns a new object on every call; nothing is cached per extension.
		return details;
	}
}
