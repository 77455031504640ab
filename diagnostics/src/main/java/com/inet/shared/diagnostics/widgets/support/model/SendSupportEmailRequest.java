/*
 * Holds the inputs for a support email: selected data keys, an optional sender address and problem
 * text, uploaded file ids, and a two-level map of settings keyed by string. Both constructors and
 * every collection setter replace a null argument with a new empty ArrayList or HashMap, so the
 * three collection getters never return null, while the two strings may be null.
 */
package com.inet.shared.diagnostics.widgets.support.model;

import com.inet.annotations.JsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Request model for sending a support email
 */
@JsonData
public class SendSupportEmailRequest {

	@Nonnull
	private List<String> selectedDataKeys;

	@Nullable
	private String senderEmail;

	@Nullable
	private String problemDescription;

	@Nonnull
	private List<String> uploadedFileIds;

	@Nonnull
	private Map<String, Map<String, Object>> extensionConfigurations;

	/**
	 * Default constructor for JSON deserialization
	 */
	public SendSupportEmailRequest() {
		// Only the collections are initialised; senderEmail and problemDescription stay null until
		// they are set.
		this.selectedDataKeys = new ArrayList<>();
		this.uploadedFileIds = new ArrayList<>();
		this.extensionConfigurations = new HashMap<>();
	}

	/**
	 * Takes no configuration map, so extensionConfigurations always starts empty here and must be
	 * filled through setExtensionConfigurations or through the map the getter returns.
	 */
	public SendSupportEmailRequest(@Nullable List<String> selectedDataKeys, @Nullable String senderEmail,
								   @Nullable String problemDescription, @Nullable List<String> uploadedFileIds) {
		// A non-null list is kept as the same instance, so later changes the caller makes to it
		// show up in this request.
		this.selectedDataKeys = selectedDataKeys != null ? selectedDataKeys : new ArrayList<>();
		this.senderEmail = senderEmail;
		this.problemDescription = problemDescription;
		this.uploadedFileIds = uploadedFileIds != null ? uploadedFileIds : new ArrayList<>();
		this.extensionConfigurations = new HashMap<>();
	}

	@Nonnull
	public List<String> getSelectedDataKeys()
	{
		return selectedDataKeys;
	}

	public void setSelectedDataKeys(@Nullable List<String> selectedDataKeys)
	{
		this.selectedDataKeys = selectedDataKeys != null ? selectedDataKeys : new ArrayList<>();
	}

	@Nullable
	public String getSenderEmail()
	{
		return senderEmail;
	}

	public void setSenderEmail(@Nullable String senderEmail)
	{
		this.senderEmail = senderEmail;
	}

	@Nullable
	public String getProblemDescription()
	{
		return problemDescription;
	}

	public void setProblemDescription(@Nullable String problemDescription)
	{
		this.problemDescription = problemDescription;
	}

	@Nonnull
	public List<String> getUploadedFileIds()
	{
		return uploadedFileIds;
	}

	public void setUploadedFileIds(@Nullable List<String> uploadedFileIds)
	{
		this.uploadedFileIds = uploadedFileIds != null ? uploadedFileIds : new ArrayList<>();
	}

	@Nonnull
	public Map<String, Map<String, Object>> getExtensionConfigurations()
	{
		// Returns the stored map itself, so writing into it changes this request.
		return extensionConfigurations;
	}

	public void setExtensionConfigurations(@Nullable Map<String, Map<String, Object>> extensionConfigurations)
	{
		this.extensionConfigurations = extensionConfigurations != null ? extensionConfigurations : new HashMap<>();
	}
}
