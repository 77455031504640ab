// Stand-in for the host server's API: an attachment of a BaseEmail.
package com.inet.mail.api;

import jakarta.activation.DataSource;

public interface MailDataSource extends DataSource {
}
