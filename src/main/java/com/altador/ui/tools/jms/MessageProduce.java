/*
 * Sends JMS messages by letting an IMessageExecutor write to a destination looked up through JNDI.
 * open() builds the naming context, a connection from the "QueueConnectionFactory" entry, and a
 * non-transacted auto-acknowledge session. execute() resolves the destination named by the
 * executor's MessageDestination annotation and hands the executor a producer for it. close()
 * releases the connection and the context. The static send() runs the open, execute, close
 * sequence on a fresh instance.
 */
package com.altador.ui.tools.jms;

import com.altador.ui.tools.properties.PropertyProvider;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class MessageProduce {

	private Session session;
	private InitialContext init;
	private Connection connection;

	public void open() throws NamingException, JMSException {
		// This guard makes repeated open() calls on one instance no-ops.
		if (this.session == null) {
			// try to get the jms host properties to set the host information
			String jmsHost = PropertyProvider.getExternalProperties().getProperty("jms.host");
			if (jmsHost == null) {
				this.init = new InitialContext();
			} else {
				Properties env = new Properties();
				env.put(Context.PROVIDER_URL, new StringBuilder("jnp://").append(jmsHost).append(":1099").toString());
				env.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
				env.put(Context.URL_PKG_PREFIXES, "jboss.naming:org.jnp.interfaces");

				this.init = new InitialContext(env);
			}			
			
			ConnectionFactory connectionFactory = (ConnectionFactory) this.init.lookup("QueueConnectionFactory");
			this.connection = connectionFactory.createConnection();
			try {
				this.session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			} catch (JMSException e) {
				this.connection.close();
				throw e;
			}
		}
	}

	/**
	 * Closing the connection also closes its session and producers, and the naming context is
	 * closed; the session field stays set, so open() will not reconnect afterwards.
	 */
	public void close() throws JMSException {
		if (this.connection!=null) {
			this.connection.close();
		}
		if (this.init!=null) {
			try {
				this.init.close();
			} catch (NamingException e) {
				throw new JMSException(e.toString());
			}
		}
	}

	public void execute(IMessageExecutor executor) throws MessageExecutorException {
		// The executor's class must carry @MessageDestination, and open() must have run first,
		// because init and session are set there.
		MessageDestination annotation = executor.getClass().getAnnotation(MessageDestination.class);
		String value = annotation.value();

		Destination dest = null;
		MessageProducer producer = null;
		try {
			dest = (Destination) this.init.lookup(value);
			producer = this.session.createProducer(dest);
		} catch (NamingException e) {
			throw new MessageExecutorException(e);
		} catch (JMSException e) {
			throw new MessageExecutorException(e);
		}

		executor.execute(producer, this.session);
	}

	/**
	 * Any failure while opening, executing or closing comes out wrapped in a
	 * MessageExecutorException; close still runs when execute throws.
	 */
	public static void send(IMessageExecutor executor) throws MessageExecutorException {
		MessageProduce p = new MessageProduce();
		try {
			p.open();
			// dispara o JMS
			try {
			p.execute( executor );
			} finally {
				//fecha
				p.close();
			}
		} catch (Exception e) {
			throw new MessageExecutorException(e);
		}
	}

}
