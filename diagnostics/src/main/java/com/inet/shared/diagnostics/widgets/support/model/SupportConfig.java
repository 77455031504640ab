/*
 * Carries the values a client reads about support: an optional support address, two availability
 * flags, two optional URLs, the list of extension details and two upload size limits. Only the
 * extension list is guarded against null, in the full constructor and in its setter, so
 * getExtensions never returns null. The strings may be null, and after the no-argument constructor
 * the ints stay 0 and the booleans stay false until setters run.
 */
package com.inet.shared.diagnostics.widgets.support.model;

import com.inet.annotations.JsonData;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Configuration response to determine feature availability
 */
@JsonData
public class SupportConfig {

	@Nullable
	private String supportEmail;

	private boolean emailServerConfigured;

	private boolean logFilesAvailable;

	@Nullable
	private String loggingConfigurationUrl;

	@Nullable
	private String smtpConfigurationUrl;

	@Nonnull
	private List<SupportDataExtensionDetails> extensions;

	/**
	 * The value is stored as given, with no range check, so 0 or a negative number reaches readers
	 * unchanged.
	 */
	private int maxFileUploadSize; // Max size per file

	private int maxTotalUploadSize; // Max total size

	/**
	 * Default constructor for JSON deserialization
	 */
	public SupportConfig() {
		// Leaves both upload limits at 0 and both flags false until setters run.
		this.extensions = new ArrayList<>();
	}

	/**
	 * Each argument maps one to one onto a field; only extensions is replaced by an empty list
	 * when null.
	 */
	public SupportConfig(@Nullable String supportEmail, boolean emailServerConfigured, boolean logFilesAvailable,
						 @Nullable String loggingConfigurationUrl, @Nullable String smtpConfigurationUrl,
						 @Nullable List<SupportDataExtensionDetails> extensions,
						 int maxFileUploadSize, int maxTotalUploadSize) {
		this.supportEmail = supportEmail;
		this.emailServerConfigured = emailServerConfigured;
		this.logFilesAvailable = logFilesAvailable;
		this.loggingConfigurationUrl = loggingConfigurationUrl;
		this.smtpConfigurationUrl = smtpConfigurationUrl;
		// A given list is stored as the same instance, not as a copy.
		this.extensions = extensions != null ? extensions : new ArrayList<>();
		this.maxFileUploadSize = maxFileUploadSize;
		this.maxTotalUploadSize = maxTotalUploadSize;
	}

	@Nullable
	public String getSupportEmail()
	{
		return supportEmail;
	}

	public void setSupportEmail(@Nullable String supportEmail)
	{
		this.supportEmail = supportEmail;
	}

	public boolean isEmailServerConfigured()
	{
		return emailServerConfigured;
	}

	public void setEmailServerConfigured(boolean emailServerConfigured)
	{
		this.emailServerConfigured = emailServerConfigured;
	}

	public boolean isLogFilesAvailable()
	{
		return logFilesAvailable;
	}

	public void setLogFilesAvailable(boolean logFilesAvailable)
	{
		this.logFilesAvailable = logFilesAvailable;
	}

	@Nullable
	public String getLoggingConfigurationUrl()
	{
		return loggingConfigurationUrl;
	}

	public void setLoggingConfigurationUrl(@Nullable String loggingConfigurationUrl)
	{
		this.loggingConfigurationUrl = loggingConfigurationUrl;
	}

	@Nullable
	public String getSmtpConfigurationUrl()
	{
		return smtpConfigurationUrl;
	}

	public void setSmtpConfigurationUrl(@Nullable String smtpConfigurationUrl)
	{
		this.smtpConfigurationUrl = smtpConfigurationUrl;
	}

	@Nonnull
	public List<SupportDataExtensionDetails> getExtensions()
	{
		// Returns the stored list, so adding to it changes this config.
		return extensions;
	}

	public void setExtensions(@Nullable List<SupportDataExtensionDetails> extensions)
	{
		this.extensions = extensions != null ? extensions : new ArrayList<>();
	}

	public int getMaxFileUploadSize()
	{
		return maxFileUploadSize;
	}

	public void setMaxFileUploadSize(int maxFileUploadSize)
	{
		this.maxFileUploadSize = maxFileUploadSize;
	}

	public int getMaxTotalUploadSize()
	{
		return maxTotalUploadSize;
	}

	public void setMaxTotalUploadSize(int maxTotalUploadSize)
	{
		this.maxTotalUploadSize = maxTotalUploadSize;
	}
}
