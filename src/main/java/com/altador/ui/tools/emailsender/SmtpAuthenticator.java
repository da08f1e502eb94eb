package com.altador.ui.tools.emailsender;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Answers the SMTP login with the given user and password.
 */
public class SmtpAuthenticator extends Authenticator {

	private final String user;
	private final String password;

	/**
	 * The values are kept as given, null included.
	 */
	public SmtpAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// Every request gets the same credentials, whatever host or protocol asks.
		return new PasswordAuthentication(user, password);
	}
}
