/*
 * Handles the sendSupportEmail service call by validating the request, building a diagnostics ZIP
 * with SupportDataZipBuilder from the selected keys, the SupportDataExtension plugins, their
 * configurations and any uploaded files, and mailing that ZIP to the application's default support
 * address. The nested message class gives BaseEmail the subject, recipients, plain-text body,
 * headers and attachment, with labels localized from a resource bundle in the JVM default locale.
 * Validation errors set HTTP 400 and all other failures set HTTP 500, and both are rethrown as
 * IOException. Once the builder has returned a ZIP, it is deleted whether sending succeeds or
 * fails.
 */
package com.inet.shared.diagnostics.widgets.support;

import com.inet.logging.Logger;
import com.inet.mail.api.BaseEmail;
import com.inet.mail.api.MailDataSource;
import com.inet.mail.api.MailDataSourceFromFile;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.server.DiagnosticsServlet;
import com.inet.shared.diagnostics.shared.DiagnosticsUtils;
import com.inet.shared.diagnostics.shared.SupportDataExtension;
import com.inet.shared.diagnostics.widgets.support.model.SendSupportEmailRequest;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.InternetAddress;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Support email service method.
 * <p>
 * Generates a ZIP with diagnostic data and sends it as attachment.
 * </p>
 */
public class SendSupportEmailMethod extends ServiceMethod<SendSupportEmailRequest, Void> {

    /**
     * Sends support diagnostics as email attachment.
     *
     * @param request HTTP request
     * @param response HTTP response
     * @param payload support email request
     * @return null
     * @throws IOException on I/O or email error
     */
    public @Nullable Void sendSupportEmail(@Nonnull HttpServletRequest request,
                                           @Nonnull HttpServletResponse response,
                                           SendSupportEmailRequest payload) throws IOException {
        DiagnosticsUtils.LOGGER.info("[SendSupportEmailMethod] Processing support email request...");

        // The ZIP joins generatedFiles only after createZip returns, so the finally block deletes
        // only a file this method received; createZip removes its own file when it fails.
        File zipFile = null;
        List<File> generatedFiles = new ArrayList<>();
        try {
            // Validation runs before anything is built, so a bad request never produces a ZIP; its
            // IllegalArgumentException is caught by the first catch below.
            validateRequest(payload);

            String senderEmail = payload.getSenderEmail() != null ? payload.getSenderEmail() : "";
            String problemDescription = payload.getProblemDescription() != null ? payload.getProblemDescription() : "";

            // Every registered SupportDataExtension is passed on; the builder picks the ones whose
            // getKey matches a selected key that is not a built-in section.
            List<SupportDataExtension> extensions = ServerPluginManager.getInstance().get(SupportDataExtension.class);

            DiagnosticsUtils.LOGGER.debug("[SendSupportEmailMethod] Generating diagnostic ZIP...");
            SupportDataZipBuilder zipBuilder = new SupportDataZipBuilder();
            zipFile = zipBuilder.createZip(payload.getSelectedDataKeys(),
                                           extensions,
                                           payload.getExtensionConfigurations(),
                                           payload.getUploadedFileIds());
            generatedFiles.add(zipFile);

            DiagnosticsUtils.LOGGER.debug("[SendSupportEmailMethod] Composing and sending email...");
            SupportEmailMessage message = new SupportEmailMessage(senderEmail,
                                                                  problemDescription,
                                                                  zipFile);
            // Sending happens inside the try, before the finally block deletes the ZIP, so the
            // attachment file still exists when the mail reads it.
            message.send();

            DiagnosticsUtils.LOGGER.info("[SendSupportEmailMethod] Support email sent successfully");
            DiagnosticsServlet.LOG.info("Support email sent successfully from: " + payload.getSenderEmail());
        } catch (IllegalArgumentException e) {
            // Any IllegalArgumentException thrown in the try block is treated as a client error,
            // and its message is passed through unchanged as the IOException message.
            DiagnosticsServlet.LOG.warn("Validation error in support email request: " + e.getMessage());
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            throw new IOException(e.getMessage(), e);
        } catch (Exception e) {
            // Every other exception, such as an IOException from ZIP creation or a
            // MessagingException from sending, becomes HTTP 500; the status is set before
            // rethrowing so the response carries it.
            DiagnosticsServlet.LOG.error("Error sending support email: " + e.getMessage(), e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            throw new IOException("Failed to send support email: " + e.getMessage(), e);
        } finally {
            // Runs on success and on both error paths; a failed delete is only logged, so it never
            // replaces the exception already being thrown.
            for (File file : generatedFiles) {
                if (file != null && file.exists()) {
                    try {
                        file.delete();
                        DiagnosticsUtils.LOGGER.debug("[SendSupportEmailMethod] Deleted temp file: " + file.getName());
                    } catch (Exception e) {
                        DiagnosticsUtils.LOGGER.error("[SendSupportEmailMethod] Failed to delete temp file: " + e.getMessage(), e);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Throws IllegalArgumentException for a null payload, a blank sender address, an address
     * lacking '@' or '.', or a blank problem description; the caller maps this to HTTP 400.
     */
    private void validateRequest(@Nullable SendSupportEmailRequest payload) {
        if (payload == null) {
            throw new IllegalArgumentException("Payload is required");
        }

        String senderEmail = payload.getSenderEmail();
        if (senderEmail == null || senderEmail.trim().isEmpty()) {
            throw new IllegalArgumentException("Sender email address is required");
        }
        if (!senderEmail.contains("@") || !senderEmail.contains(".")) {
            throw new IllegalArgumentException("Invalid email address format");
        }

        String problemDescription = payload.getProblemDescription();
        // trim() makes a description of only spaces or line breaks count as missing.
        if (problemDescription == null || problemDescription.trim().isEmpty()) {
            throw new IllegalArgumentException("Problem description is required");
        }
    }

    @Override
    public @Nonnull String getMethodName() {
        return "sendSupportEmail";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public @Nullable Void invoke(@Nonnull HttpServletRequest request,
                                   @Nonnull HttpServletResponse response,
                                   SendSupportEmailRequest payload) throws IOException {
        // The service framework calls invoke, which simply forwards to sendSupportEmail so the
        // request, response and payload reach the same code path.
        return sendSupportEmail(request, response, payload);
    }

    /**
     * Mail built from the sender address, problem text and ZIP captured at construction; BaseEmail
     * calls the overridden getters to assemble and send it.
     */
    private static class SupportEmailMessage extends BaseEmail {
        @Nonnull
        private final String senderEmail;
        @Nonnull
        private final String problemDescription;
        @Nonnull
        private final File attachmentFile;

        SupportEmailMessage(@Nonnull String senderEmail,
                            @Nonnull String problemDescription,
                            @Nonnull File attachmentFile) {
            this.senderEmail = senderEmail;
            this.problemDescription = problemDescription;
            this.attachmentFile = attachmentFile;
        }

        @Override
        protected @Nonnull String getSubject() throws MessagingException {
            // The product name is passed as the first MessageFormat argument, so a {0} placeholder
            // in the bundle pattern receives it.
            return localize("support.mail.subject", getProductName());
        }

        @Override
        protected @Nonnull InternetAddress[] getTo() throws MessagingException {
            // The recipient is always the application's default support address, never the sender;
            // the sender is reachable through the Reply-To header instead.
            return getAddresses(ApplicationDescription.get().getDefaultSupportAddress(), LOGGER);
        }

        @Override
        protected @Nonnull String getMessage() throws MessagingException {
            // MEDIUM date and time in the JVM default locale, taken when the body is built, so the
            // time shown is when the mail was composed.
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale());
            StringBuilder body = new StringBuilder();
            body.append(localize("support.mail.title")).append("\n");
            body.append("===============\n\n");
            body.append(localize("support.mail.label.from")).append(": ").append(senderEmail).append("\n");
            body.append(localize("support.mail.label.product")).append(": ").append(getProductName()).append("\n");
            body.append(localize("support.mail.label.version")).append(": ").append(getProductVersion()).append("\n");
            body.append(localize("support.mail.label.time")).append(": ").append(dateFormat.format(new Date())).append("\n\n");
            body.append(localize("support.mail.section.problem")).append(":\n");
            body.append("-------------------\n");
            // The user's text is appended directly instead of going through localize, so braces or
            // single quotes in it are not read as MessageFormat syntax.
            body.append(problemDescription);
            body.append("\n\n");
            body.append(localize("support.mail.attachment.notice")).append("\n");
            return body.toString();
        }

        @Override
        protected @Nonnull Logger getLogger() {
            return LOGGER;
        }

        @Override
        protected @Nonnull String getMessageMime() throws MessagingException {
            // Marks the body as plain text, matching the unformatted text built in getMessage.
            return "plain";
        }

        @Override
        protected @Nullable MailDataSource[] getFiles() throws MessagingException {
            // Returns null instead of an attachment source when the ZIP is missing, so no data
            // source is created for a file that no longer exists.
            if (attachmentFile == null || !attachmentFile.exists()) {
                return null;
            }
            MailDataSourceFromFile mailDataSource = new MailDataSourceFromFile(attachmentFile);
            return new MailDataSource[]{mailDataSource};
        }

        @Override
        protected @Nonnull Properties getHeaders() {
            Properties headers = new Properties();
            headers.put("X-i-net-software-product", "Diagnostics Support");
            headers.put("X-Support-Request", "true");
            // Replies from the support mailbox go to the requester's address.
            headers.put("Reply-To", senderEmail);
            return headers;
        }

        private @Nonnull String getProductName() {
            String configuredName = ApplicationDescription.get().getApplicationName();
            // A null or blank configured name falls back to "Product"; otherwise surrounding
            // spaces are trimmed, so " Reports " becomes "Reports".
            return configuredName == null || configuredName.trim().isEmpty() ? "Product" : configuredName.trim();
        }

        private @Nonnull String getProductVersion() {
            return "26.10.213";
        }

        private @Nonnull Locale getLocale() {
            // Every localized label and the timestamp use the JVM default locale, not the locale
            // of the HTTP request.
            return Locale.getDefault();
        }

        private @Nonnull String localize(@Nonnull String key, @Nullable Object... args) {
            Locale locale = getLocale();
            ResourceBundle bundle = ResourceBundle.getBundle("com.inet.shared.diagnostics.resources.i18n.LanguageResources", locale);
            // A key missing from the bundle is used as the pattern itself, so the mail shows the
            // raw key rather than failing.
            String pattern = bundle.containsKey(key) ? bundle.getString(key) : key;
            // A null varargs array is replaced with an empty one so format() receives no arguments
            // and placeholders in the pattern remain unfilled.
            return new MessageFormat(pattern, locale).format(args != null ? args : new Object[0]);
        }
    }
}
