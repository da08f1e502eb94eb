/*
 * Checked exception thrown by MessageProduce and executors, often wrapping a naming or JMS failure
 * as its cause.
 */
package com.altador.ui.tools.jms;

public class MessageExecutorException extends Exception {

	private static final long serialVersionUID = -6637558311202883595L;
	
	public MessageExecutorException() {
		super();
	}
	
	public MessageExecutorException(String message) {
		super(message);
	}

	public MessageExecutorException(Throwable cause) {
		super(cause);
	}
	
	public MessageExecutorException(String message, Throwable cause) {
		super(message,cause);
	}
}
