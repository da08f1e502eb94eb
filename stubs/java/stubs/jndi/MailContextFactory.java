/*
 * Stand-in for the application server's JNDI naming (a host, not rebuilt). Selected with
 * java.naming.factory.initial=stubs.jndi.MailContextFactory; its context binds only "java:/Mail",
 * to a javax.mail Session built from the system properties (mail.smtp.host, mail.smtp.port,
 * mail.from, ...).
 */
package stubs.jndi;

import java.util.Hashtable;

import javax.mail.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class MailContextFactory implements InitialContextFactory {

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		return new InitialContext(true) {
			@Override
			public Object lookup(String name) throws NamingException {
				if ("java:/Mail".equals(name)) {
					return Session.getInstance(System.getProperties());
				}
				throw new NameNotFoundException(name);
			}
		};
	}
}
