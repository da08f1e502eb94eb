/*
 * Checks that MessageProduce delivers the messages built by IMessageExecutor implementations to
 * the queue named in each class's MessageDestination annotation. The producer and session are
 * passed to execute, either through the static send or through open, several execute calls and
 * close. A consumer on AltadorQueue is opened once before all tests and shared. Each test must
 * therefore read back every message it sends, or a later receive sees leftovers.
 */
package com.altador.ui.tools.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altador.ui.tools.TestHome;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MessageProduceTest {

	@MessageDestination("AltadorQueue")
	public static class GreetingExecutor implements IMessageExecutor {
		private final String text;

		GreetingExecutor(String text) {
			this.text = text;
		}

		/**
		 * Checked JMS failures are wrapped so that execute only throws MessageExecutorException.
		 */
		public void execute(MessageProducer producer, Session session) throws MessageExecutorException {
			try {
				producer.send(session.createTextMessage(text));
			} catch (JMSException e) {
				throw new MessageExecutorException(e);
			}
		}
	}

	/**
	 * Inherits the sending code, but the named queue is not bound in JNDI, so the lookup fails
	 * before anything is sent.
	 */
	@MessageDestination("NoSuchQueue")
	public static class LostExecutor extends GreetingExecutor {
		LostExecutor() {
			super("lost");
		}
	}

	/**
	 * Has no MessageDestination annotation; the test below expects that to surface as a wrapped
	 * NullPointerException.
	 */
	public static class UnnamedExecutor implements IMessageExecutor {
		public void execute(MessageProducer producer, Session session) {
		}
	}

	private static Connection connection;
	private static MessageConsumer consumer;

	@BeforeClass
	public static void listen() throws Exception {
		TestHome.prepare();
		// keeps the embedded vm:// broker up between the sends
		InitialContext context = new InitialContext();
		connection = ((ConnectionFactory) context.lookup("QueueConnectionFactory")).createConnection();
		connection.start();
		// A non-transacted, auto-acknowledged session, so received messages leave the queue at
		// once.
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		consumer = session.createConsumer((Queue) context.lookup("AltadorQueue"));
	}

	@AfterClass
	public static void close() throws Exception {
		connection.close();
	}

	@Test
	public void sendDeliversTheExecutorsMessageToItsQueue() throws Exception {
		MessageProduce.send(new GreetingExecutor("hello queue"));

		// receive waits up to 5000 ms; a null result would fail here with a NullPointerException.
		assertEquals("hello queue", ((TextMessage) consumer.receive(5000)).getText());
	}

	@Test
	public void openExecuteCloseWorkTheSame() throws Exception {
		MessageProduce produce = new MessageProduce();
		produce.open();
		// Both executes reuse the connection opened once, and the messages arrive in send order.
		produce.execute(new GreetingExecutor("first"));
		produce.execute(new GreetingExecutor("second"));
		produce.close();

		assertEquals("first", ((TextMessage) consumer.receive(5000)).getText());
		assertEquals("second", ((TextMessage) consumer.receive(5000)).getText());
	}

	@Test
	public void failuresComeBackAsMessageExecutorException() throws Exception {
		try {
			MessageProduce.send(new UnnamedExecutor());
			fail();
		} catch (MessageExecutorException e) {
			assertTrue(e.getCause() instanceof NullPointerException);
		}
		try {
			MessageProduce.send(new LostExecutor());
			fail();
		} catch (MessageExecutorException e) {
			// The naming failure is nested two levels deep in the cause chain.
			assertTrue(e.getCause().getCause() instanceof NamingException);
		}
		// Neither failed send left a message, so a 200 ms wait returns null.
		assertNull(consumer.receive(200));
	}
}
