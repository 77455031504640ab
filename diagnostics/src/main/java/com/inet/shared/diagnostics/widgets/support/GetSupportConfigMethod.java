package com.inet.shared.diagnostics.widgets.support;

import com.inet.config.ConfigurationManager;
import com.inet.http.servlet.SessionStore;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.DiagnosticsUtils;
import com.inet.shared.diagnostics.shared.SupportDataExtension;
import com.inet.shared.diagnostics.widgets.support.generators.LogFileGenerator;
import com.inet.shared.diagnostics.widgets.support.model.SupportConfig;
import com.inet.shared.diagnostics.widgets.support.model.SupportDataExtensionDetails;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Service Method to get current configuration for support form.
 */
public class GetSupportConfigMethod extends ServiceMethod<Void, SupportConfig> {

  /**
   * constructs {@link SupportConfig}
   * @param req the request
   * @param resp the response
   * @param data noData
   * @return the config
   * @throws IOException
   */
  @Nonnull
  public SupportConfig buildSupportConfig(@Nonnull HttpServletRequest req,
                                          @Nonnull HttpServletResponse resp,
                                          @Nullable Void data ) throws IOException {
    // Builds the state the support form needs: support address, whether email and log files are
    // usable, configuration links, extensions and upload limits.
    DiagnosticsUtils.LOGGER.debug("[GetSupportConfigMethod] invoke() called");

    SupportConfig config = new SupportConfig();
    config.setSupportEmail(ApplicationDescription.get().getDefaultSupportAddress());

    // Check if email server is configured (mail plugin loaded + SMTP host configured)
    boolean mailPluginLoaded = ServerPluginManager.getInstance().isPluginLoaded("mail");
    String smtpHost = ConfigurationManager.getInstance().getCurrent().get("mail.smtphost");
    // A host that is only whitespace counts as not configured.
    boolean smtpConfigured = smtpHost != null && !smtpHost.trim().isEmpty();
    // Both conditions are needed: a configured host without the mail plugin still reports no email
    // server.
    config.setEmailServerConfigured(mailPluginLoaded && smtpConfigured);

    // Check if log files are available
    config.setLogFilesAvailable(LogFileGenerator.hasReadableLogFile());

    // Logging configuration page URL
    config.setLoggingConfigurationUrl(getLoggingConfigurationUrl());

    // Email configuration page URL
    config.setSmtpConfigurationUrl(getSmtpConfigurationUrl());

    // Get extensions and convert to configuration models
    List<SupportDataExtension> extensions = ServerPluginManager.getInstance().get(SupportDataExtension.class);
    List<SupportDataExtensionDetails> extensionDetails = new ArrayList<>();
    // An extension whose details throw is logged and left out, so one faulty extension does not
    // break the whole form.
    for( SupportDataExtension extension : extensions ) {
      try {
        extensionDetails.add(SupportDataExtensionDetails.of(extension));
      } catch (Exception e) {
        DiagnosticsUtils.LOGGER.error("[GetSupportConfigMethod] Error getting extension details for " + extension.getKey() + ": " + e.getMessage(), e);
        // we do not add extension when exception is thrown
      }
    }
    config.setExtensions(extensionDetails);
    
    // Set file size limits
    config.setMaxFileUploadSize(10 * 1024 * 1024); // 10 MB
    // 50 * 1024 * 1024 = 52,428,800 bytes, which still fits in an int.
    config.setMaxTotalUploadSize(50 * 1024 * 1024); // 50 MB
    
    DiagnosticsUtils.LOGGER.debug("[GetSupportConfigMethod] Returning config");
    return config;
  }

  @Override
  @Nonnull
  public String getMethodName() {
    return "getSupportConfig";
  }

  @Override
  public short getMethodType() {
    return 1;
  }

  /**
   * Get the URL to the logging section in the server configuration manager.
   *
   * @return URL to logging configuration page
   */
  @Nonnull
  private String getLoggingConfigurationUrl() {
    // URL format: configmanager/page/configuration.server/dialog/category.logging
    return toAbsoluteUrl("configmanager/page/configuration.server/dialog/category.logging");
  }

  /**
   * Get the URL to the email section in the server configuration manager.
   *
   * @return URL to email configuration page
   */
  @Nonnull
  private String getSmtpConfigurationUrl() {
    // URL format: configmanager/page/configuration.server/dialog/category.mail
    return toAbsoluteUrl("configmanager/page/configuration.server/dialog/category.mail");
  }

  /**
   * constructs an absolute URL
   * @param path the servlet path of the URL
   * @return A URL to a servlet
   */
  @Nonnull
  private String toAbsoluteUrl(@Nonnull String path) {
    // The path is appended directly to the root URL, with no separator added.
    String rootUrl = SessionStore.getRootURL();
    if (rootUrl != null) {
      // For example, the logging link becomes the root URL followed by
      // "configmanager/page/configuration.server/dialog/category.logging".
      return rootUrl + path;
    }
    // No root URL known: relative URL
    return "../" + path;
  }

  @Override
  @Nonnull
  public SupportConfig invoke(@Nonnull HttpServletRequest req,
                              @Nonnull HttpServletResponse resp,
                              @Nullable Void data ) throws IOException {
    // Delegates to the public method that holds the logic.
    return buildSupportConfig(req, resp, data);
  }
}
