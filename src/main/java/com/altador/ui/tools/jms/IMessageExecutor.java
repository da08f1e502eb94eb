/*
 * Callback that sends messages using the producer and session that MessageProduce supplies.
 */
package com.altador.ui.tools.jms;

import javax.jms.MessageProducer;
import javax.jms.Session;

public interface IMessageExecutor {

	public void execute(MessageProducer producer, Session session) throws MessageExecutorException;
	
}
