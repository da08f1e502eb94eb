/*
 * Builds and sends one HTML e-mail through the mail session bound in JNDI at "java:/Mail". The
 * constructor only stores the fields. send() assembles a multipart message with the body,
 * reply-to, recipients and file attachments, then hands it to Transport.
 */
package com.altador.ui.tools.mailsender;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.net.ssl.SSLContext;

public class EmailSender {
	private final String dest;
	private final String subject;
	private final String body;
	private final Collection<String> attachs;
	private String fromName;
	private String fromMail;

	public EmailSender(String dest, String subject, String body, Collection<String> attachs, String fromName, String fromMail) throws InvalidEmailException {
		this.dest = dest;
		this.subject = subject;
		this.body = body;
		this.attachs = attachs;
		this.fromName = fromName;
		this.fromMail = fromMail;
	}

	public void send() throws MessagingException, UnsupportedEncodingException {
		// Locking on SSLContext.class makes sends from all EmailSender instances in the JVM run
		// one at a time.
		synchronized (SSLContext.class) {
			Session session;
			try {
				InitialContext initCtx = new InitialContext();
				session = (Session) initCtx.lookup("java:/Mail");
			} catch (NamingException e) {
				// A missing mail session surfaces as an unchecked RuntimeException rather than a
				// MessagingException.
				throw new RuntimeException(e);
			}

			MimeBodyPart bodyPart = new MimeBodyPart();
			bodyPart.setText(this.body, "utf-8");
			// The text part is declared as HTML in UTF-8, so the body is expected to be markup.
			bodyPart.addHeader("Content-Type", "text/html; charset=utf-8");

			MimeMultipart multiPart = new MimeMultipart();
			multiPart.addBodyPart(bodyPart);

			MimeMessage mimeMessage = new MimeMessage(session);
			// The sender appears only as Reply-To, with fromName as its display name; the header
			// is skipped when fromMail is null.
			if (fromMail != null) {
				mimeMessage.setReplyTo(new InternetAddress[] { new InternetAddress(fromMail, fromName) });
			}

			// first address goes to TO, the remaining ones to CC
			if (dest.contains(",")) {
				String[] emails = dest.split(",");
				mimeMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(emails[0].trim()));

				for (int i = 1; i < emails.length; i++) {
					mimeMessage.addRecipient(Message.RecipientType.CC, new InternetAddress(emails[i].trim()));
				}

			} else {
				mimeMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(dest));
			}

			mimeMessage.setSubject(subject);
			mimeMessage.setContent(multiPart);

			if (attachs != null) {
				// Each entry is a file path, and the part's file name is the file's name from the
				// FileDataSource.
				for (String attach : attachs) {
					DataSource fds = new FileDataSource(attach);
		
					MimeBodyPart attachPart = new MimeBodyPart();			
					attachPart.setDisposition(Part.ATTACHMENT);			
					attachPart.setDataHandler(new DataHandler(fds));
					attachPart.setFileName(fds.getName());
					multiPart.addBodyPart(attachPart);
				}
			}
			Transport.send(mimeMessage);
		}
	}
}
