/*
 * Builds and sends one HTML e-mail through JavaMail, with optional file attachments. A constructor
 * validates the recipient string and loads the external properties. addAtach queues file paths,
 * and send assembles a multipart message and hands it to Transport. The sender address, SMTP host,
 * port, SSL and credentials come from the properties unless the six-argument constructor supplied
 * its own sender and credentials. A flag records that choice for both send and getSession.
 */
package com.altador.ui.tools.emailsender;

import com.sun.net.ssl.internal.ssl.Provider;
import com.altador.ui.tools.CriptografiaAes;
import com.altador.ui.tools.properties.PropertyProvider;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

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

@Deprecated
public class EmailSender {
	/**
	 * Recipient string, which may join several addresses with ';'. The validator checks it as one
	 * string, not address by address.
	 */
	private final String dest;

	private final String subject;

	private final String body;

	private final Properties properties;

	/**
	 * File paths added by addAtach. They are read only when send runs, so they must be queued
	 * before that call.
	 */
	private final Collection<String> attachs;

	private String senha;

	private String usuario;

	private String emailRemetente;

	/**
	 * True only after the six-argument constructor. In that case the sender address and the SMTP
	 * login come from the three fields above instead of the properties.
	 */
	private boolean emailMaisParametros = false;

	public EmailSender(String dest, String subject, String body)
			throws InvalidEmailException {
		// The recipient is rejected before any field is set, so no instance exists for a string
		// the validator refuses.
		if (!EmailValidator.validate(dest)) {
			throw new InvalidEmailException(dest);
		}
		this.dest = dest;
		this.subject = subject;
		this.body = body;
		properties = PropertyProvider.getExternalProperties();
		attachs = new ArrayList<String>();
	}

	public EmailSender(String dest, String subject, String body, String senha,
			String usuario, String emailRemetente)
			throws InvalidEmailException {
		if (!EmailValidator.validate(dest)) {
			throw new InvalidEmailException(dest);
		}
		this.dest = dest;
		this.subject = subject;
		this.body = body;
		properties = PropertyProvider.getExternalProperties();
		attachs = new ArrayList<String>();
		this.senha = senha;
		this.usuario = usuario;
		this.emailRemetente = emailRemetente;
		// Turns on the field-based sender and credentials in both send and getSession.
		this.emailMaisParametros = true;
	}

	public void send() throws MessagingException, UnsupportedEncodingException {
		Session session = getSession();
		MimeBodyPart bodyPart = new MimeBodyPart();
		Charset charset = Charset.forName("UTF8");
		CharsetDecoder decoder = charset.newDecoder();
		CharsetEncoder encoder = charset.newEncoder();
		// Round-trips the body through UTF-8. The encoder reports input it cannot encode, such as
		// an unpaired surrogate, and in that case the original body is used unchanged.
		try {
			// Convert a string to bytes in a ByteBuffer
			ByteBuffer bbuf = encoder.encode(CharBuffer.wrap(body));

			// Convert bytes in a ByteBuffer to a CharBuffer and then
			// to a string.
			CharBuffer cbuf = decoder.decode(bbuf);
			bodyPart.setText(cbuf.toString());
		} catch (CharacterCodingException e) {
			bodyPart.setText(body);
		}
		// Set after setText so that the part is declared as HTML in UTF-8 instead of the plain
		// text that setText marks.
		bodyPart.setHeader("Content-Type", "text/html; charset=utf-8");
		bodyPart.setHeader("Content-Transfer-Encoding", "quoted-printable");
		// The body is the first part, and attachments are appended after it below.
		MimeMultipart multiPart = new MimeMultipart();
		multiPart.addBodyPart(bodyPart);

		MimeMessage mimeMessage = new MimeMessage(session);
		if (!this.emailMaisParametros) {
			mimeMessage.setFrom(new InternetAddress(properties
					.getProperty("email.email-address"), properties
					.getProperty("email.name")));
		} else {
			// Unlike the configured sender, this address carries no display name.
			mimeMessage.setFrom(new InternetAddress(this.emailRemetente));
		}

		if (dest.contains(";")) {
			String[] dests = dest.split(";");
			mimeMessage.addRecipient(Message.RecipientType.TO,
					new InternetAddress(dests[0]));
			for (int i = 1; i < dests.length; i++) {
				mimeMessage.addRecipient(Message.RecipientType.CC,
						new InternetAddress(dests[i]));
			}
		} else {
			mimeMessage.addRecipient(Message.RecipientType.TO,
					new InternetAddress(dest));
		}
		mimeMessage.setSubject(subject);
		for (String attach : attachs) {
			DataSource fds = new FileDataSource(attach);
			MimeBodyPart attachPart = new MimeBodyPart();
			attachPart.setDisposition(Part.ATTACHMENT);
			attachPart.setDataHandler(new DataHandler(fds));
			// The attachment is named after the file's own name, without its directory.
			attachPart.setFileName(fds.getName());
			multiPart.addBodyPart(attachPart);
		}
		mimeMessage.setContent(multiPart);
		Transport.send(mimeMessage);
	}

	public void addAtach(String attach) {
		attachs.add(attach);
	}

	private Session getSession() {
		// Presence alone turns these options on, so a property set to 'false' still enables auth
		// or SSL.
		boolean auth = properties.getProperty("email.auth-required") != null;
		boolean ssl = properties.getProperty("email.ssl") != null;
		Properties prop = new Properties();
		prop.put("mail.smtp.host", properties.getProperty("email.smtp-host"));
		if (auth) {
			prop.put("mail.smtp.auth", "true");
		}
		// With SSL the connection uses email.ssl-port and ignores email.smtp-port. Setting
		// fallback to false stops a retry over a plain socket.
		if (ssl) {
			Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
			prop.put("mail.smtp.socketFactory.class",
					"javax.net.ssl.SSLSocketFactory");
			prop.put("mail.smtp.socketFactory.port", properties
					.getProperty("email.ssl-port"));
			prop.put("mail.smtp.socketFactory.fallback", "false");
		} else {
			String smtpPort = properties.getProperty("email.smtp-port");
			if (smtpPort != null) {
				prop.put("mail.smtp.port", smtpPort);
			}
		}
		if (auth) {
			SmtpAuthenticator authenticator;
			if (!this.emailMaisParametros) {
				// The configured password goes through CriptografiaAes.simpleDecode before it is
				// used.
				authenticator = new SmtpAuthenticator(properties
						.getProperty("email.smtp-user"),
						CriptografiaAes.simpleDecode(properties
								.getProperty("email.smtp-password")));
			} else {
				authenticator = new SmtpAuthenticator(this.usuario, this.senha);
			}
			return Session.getInstance(prop, authenticator);
		} else {
			// Without auth, JavaMail's shared default session is returned. That session keeps the
			// properties from its first creation, so later changes to host or port do not reach
			// it.
			return Session.getDefaultInstance(prop);
		}
	}
}
