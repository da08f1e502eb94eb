/*
 * Checked exception declared by the native scanner methods, carrying only a message.
 */
package com.altador.ui.tools.scanner;

public class JTwainException extends Exception {

	private static final long serialVersionUID = -6199571572859697350L;

	public JTwainException(String message) {
		super(message);
	}

}
