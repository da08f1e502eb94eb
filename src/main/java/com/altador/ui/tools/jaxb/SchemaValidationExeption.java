package com.altador.ui.tools.jaxb;

import java.util.List;

/**
 * Validation of a document against its schema failed; each error carries its line and column.
 */
public class SchemaValidationExeption extends Exception {

	private static final long serialVersionUID = 4160734316255417806L;

	private final List<String> errors;

	public SchemaValidationExeption(String message, List<String> errors) {
		// The list's text is appended to the message: message "invalid" with errors [a, b] gives
		// "invalid [a, b]".
		super(message + " " + errors);
		this.errors = errors;
	}

	/**
	 * The list passed to the constructor, not a copy.
	 */
	public List<String> getErrors() {
		return errors;
	}
}
