/*
 * Checked exception that carries the rejected recipient string as its message.
 */
package com.altador.ui.tools.emailsender;

public class InvalidEmailException extends Exception {
	private static final long serialVersionUID = 9037037220277453472L;
	public InvalidEmailException(String dest) {
		super(dest);
	}
}
