/*
 * Checked exception whose message is the rejected destination address string.
 */
package com.altador.ui.tools.mailsender;

public class InvalidEmailException extends Exception {

	private static final long serialVersionUID = 9037037220277453472L;

	public InvalidEmailException(String dest) {
		super( dest );
	}
}
