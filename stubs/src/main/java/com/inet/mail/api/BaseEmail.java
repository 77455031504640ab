// Stand-in for the host server's API: an e-mail sent over SMTP to "mail.smtphost":"mail.smtpport".
package com.inet.mail.api;

import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public abstract class BaseEmail {
    protected static final Logger LOGGER = LogManager.getLogger( "Mail" );

    /** Builds the message from the hooks and sends it to the configured SMTP server. */
    public void send() throws MessagingException {
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        String host = config.get( "mail.smtphost" );
        if( host == null || host.isBlank() ) {
            throw new MessagingException( "No SMTP host configured (mail.smtphost)" );
        }
        String port = config.get( "mail.smtpport" );
        Properties props = new Properties();
        props.put( "mail.smtp.host", host.trim() );
        props.put( "mail.smtp.port", port == null || port.isBlank() ? "25" : port.trim() );
        props.put( "mail.smtp.connectiontimeout", "20000" );
        props.put( "mail.smtp.timeout", "20000" );
        MimeMessage message = new MimeMessage( Session.getInstance( props ) );
        message.setFrom();
        message.setRecipients( Message.RecipientType.TO, getTo() );
        message.setSubject( getSubject(), "UTF-8" );
        Properties headers = getHeaders();
        if( headers != null ) {
            for( String name : headers.stringPropertyNames() ) {
                message.setHeader( name, headers.getProperty( name ) );
            }
        }
        String subtype = getMessageMime();
        MailDataSource[] files = getFiles();
        if( files == null || files.length == 0 ) {
            message.setText( getMessage(), "UTF-8", subtype );
        } else {
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            body.setText( getMessage(), "UTF-8", subtype );
            multipart.addBodyPart( body );
            for( MailDataSource file : files ) {
                MimeBodyPart attachment = new MimeBodyPart();
                attachment.setDataHandler( new DataHandler( file ) );
                attachment.setFileName( file.getName() );
                multipart.addBodyPart( attachment );
            }
            message.setContent( multipart );
        }
        message.setSentDate( new Date() );
        try {
            Transport.send( message );
        } catch( MessagingException e ) {
            getLogger().error( "Sending the e-mail \"" + getSubject() + "\" failed", e );
            throw e;
        }
    }

    /** Parses a comma or semicolon separated list; invalid parts are logged and left out. */
    protected static InternetAddress[] getAddresses( String addresses, Logger logger ) throws MessagingException {
        List<InternetAddress> list = new ArrayList<>();
        for( String part : addresses == null ? new String[0] : addresses.split( "[,;]" ) ) {
            if( !part.isBlank() ) {
                try {
                    list.add( new InternetAddress( part.trim(), true ) );
                } catch( AddressException e ) {
                    logger.warn( "Invalid e-mail address \"" + part.trim() + "\": " + e.getMessage() );
                }
            }
        }
        return list.toArray( new InternetAddress[0] );
    }

    protected abstract String getSubject() throws MessagingException;

    protected abstract InternetAddress[] getTo() throws MessagingException;

    protected abstract String getMessage() throws MessagingException;

    protected abstract Logger getLogger();

    protected abstract String getMessageMime() throws MessagingException;

    protected abstract MailDataSource[] getFiles() throws MessagingException;

    protected abstract Properties getHeaders();
}
