/*
 * Checked exception for failures while merging objects by reflection, with the four usual
 * Exception constructors.
 */
package com.altador.ui.tools.emailsender;

public class SetterException extends Exception {

	private static final long serialVersionUID = 539613711611602263L;

	public SetterException() {
	}

	public SetterException(String message, Throwable cause) {
		super(message, cause);
	}

	public SetterException(String message) {
		super(message);
	}

	public SetterException(Throwable cause) {
		super(cause);
	}
}
