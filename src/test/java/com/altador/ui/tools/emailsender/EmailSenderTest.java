/*
 * Sends real messages to an in-process GreenMail server that listens for both SMTP and SMTPS, then
 * checks what arrived. start prepares the external settings through TestHome before any
 * EmailSender runs. Tests then set login and SSL keys on the Properties object returned by
 * PropertyProvider.getExternalProperties. After each test, resetSettings removes those keys and
 * empties the mailboxes, so every test starts without login or SSL and counts only its own
 * messages.
 */
package com.altador.ui.tools.emailsender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altador.ui.tools.TestHome;
import com.altador.ui.tools.properties.PropertyProvider;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.velocity.VelocityContext;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order: the send without login comes first, since it creates the JVM-wide default mail
 * session; once GreenMail has received a message, its own default session would be that one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EmailSenderTest {

	/**
	 * Shared by all tests; started once in start and stopped once in stop.
	 */
	private static GreenMail greenMail;
	private static File home;

	@BeforeClass
	public static void start() throws Exception {
		// prepare points user.home at a new folder and writes the host, the GreenMail test SMTP
		// port and the sender's address and name there, so plain sends reach this server.
		home = TestHome.prepare("email.smtp-host", "127.0.0.1",
				"email.smtp-port", String.valueOf(ServerSetupTest.SMTP.getPort()),
				"email.email-address", "sistema@altador.com", "email.name", "Sistema");
		// the SMTPS server's own certificate is the one the JVM trusts
		File trustStore = new File(home, "greenmail.p12");
		// The keystore comes from the GreenMail jar, but javax.net.ssl.trustStore needs a file
		// path, so it is copied into the temporary home first.
		try (InputStream in = GreenMail.class.getResourceAsStream("/greenmail.p12")) {
			Files.copy(in, trustStore.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// These are set before any SSL connection is made in this JVM, so the SMTPS test can
		// accept the server's certificate.
		System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		greenMail = new GreenMail(new ServerSetup[] { ServerSetupTest.SMTP, ServerSetupTest.SMTPS });
		greenMail.start();
		// This login is the one that authenticated sends must match; requireAuth uses the same
		// user name.
		greenMail.setUser("smtp@altador.com", "smtpuser", "s3cret");
	}

	@AfterClass
	public static void stop() {
		greenMail.stop();
	}

	@After
	public void resetSettings() throws Exception {
		greenMail.purgeEmailFromAllMailboxes();
		// Edits go to the Properties object, not to the file on disk.
		Properties settings = PropertyProvider.getExternalProperties();
		for (String key : new String[] { "email.auth-required", "email.smtp-user", "email.smtp-password", "email.ssl", "email.ssl-port" }) {
			settings.remove(key);
		}
	}

	/**
	 * The stored password as the README tells an administrator to produce it.
	 */
	private static String storedPassword(String password) throws Exception {
		// Encrypts with openssl as AES-128-ECB under the hex key given by -K. With -a and -A the
		// output is Base64 on a single line. The openssl binary must be on the PATH.
		Process openssl = new ProcessBuilder("openssl", "enc", "-aes-128-ecb", "-K",
				"416c7461646f725569546f6f6c733136", "-a", "-A").start();
		// Closing stdin marks the end of input so openssl can finish and write its output.
		try (OutputStream in = openssl.getOutputStream()) {
			in.write(password.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole output is read before waitFor, and a nonzero exit code fails the test.
		openssl.getInputStream().transferTo(out);
		assertEquals(0, openssl.waitFor());
		// trim drops the line end that openssl prints after the Base64 text.
		return out.toString("US-ASCII").trim();
	}

	/**
	 * Turns login on, using the given stored (encrypted) password in the live settings.
	 */
	private static void requireAuth(String storedPassword) {
		Properties settings = PropertyProvider.getExternalProperties();
		settings.setProperty("email.auth-required", "true");
		settings.setProperty("email.smtp-user", "smtpuser");
		settings.setProperty("email.smtp-password", storedPassword);
	}

	@Test
	public void deliversTheTemplatedBodyToTheFirstAndCopiesTheRest() throws Exception {
		VelocityContext ctx = new VelocityContext();
		ctx.put("name", "Ana");
		File attachment = new File(home, "contract.txt");
		Files.write(attachment.toPath(), "signed".getBytes(StandardCharsets.UTF_8));

		// The two addresses are split on ";": the assertions below expect the first as TO and the
		// second as CC. The body is rendered from templates/welcome.vm through the VelocityHelper
		// in this package.
		EmailSender sender = new EmailSender("ana@x.com;bob@y.com", "Welcome", VelocityHelper.executeTemplate(ctx, "templates/welcome.vm"));
		sender.addAtach(attachment.getPath());
		sender.send();

		MimeMessage[] received = greenMail.getReceivedMessages();
		// A single send gives two received messages, because the server keeps one copy for each
		// recipient.
		assertEquals(2, received.length);
		MimeMessage message = received[0];
		assertEquals("Welcome", message.getSubject());
		assertEquals("Sistema <sistema@altador.com>", message.getFrom()[0].toString());
		assertEquals("ana@x.com", message.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("bob@y.com", message.getRecipients(Message.RecipientType.CC)[0].toString());
		// Part 0 is the HTML body and part 1 is the attachment, named after the file.
		MimeMultipart multipart = (MimeMultipart) message.getContent();
		assertTrue(multipart.getBodyPart(0).isMimeType("text/html"));
		assertEquals("<h1>Welcome Ana</h1>", GreenMailUtil.getBody(multipart.getBodyPart(0)).trim());
		assertEquals("contract.txt", multipart.getBodyPart(1).getFileName());
		assertArrayEquals("signed".getBytes(StandardCharsets.UTF_8),
				GreenMailUtil.getBody(multipart.getBodyPart(1)).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void logsInWithTheStoredPasswordAndFailsWithAWrongOne() throws Exception {
		requireAuth(storedPassword("s3cret"));
		new EmailSender("ana@x.com", "Authenticated", "<p>hi</p>").send();
		assertEquals("Authenticated", greenMail.getReceivedMessages()[0].getSubject());

		// With the wrong password encrypted, send must throw AuthenticationFailedException, and
		// the count stays at 1 from the first send, so nothing more was delivered.
		requireAuth(storedPassword("wrong"));
		try {
			new EmailSender("ana@x.com", "Refused", "<p>hi</p>").send();
			fail();
		} catch (AuthenticationFailedException e) {
			assertEquals(1, greenMail.getReceivedMessages().length);
		}
	}

	@Test
	public void theSixArgumentConstructorUsesTheGivenLoginAndSender() throws Exception {
		// The settings hold a value that is not an encrypted password; the send still succeeds, so
		// the constructor's password, user and sender are what get used.
		requireAuth("not used");
		new EmailSender("ana@x.com", "Given login", "<p>hi</p>", "s3cret", "smtpuser", "smtp@altador.com").send();

		MimeMessage message = greenMail.getReceivedMessages()[0];
		// The sender is the given address alone, with no display name from the settings.
		assertEquals("smtp@altador.com", message.getFrom()[0].toString());
		assertEquals("Given login", message.getSubject());
	}

	@Test
	public void sendsOverSslOnTheSslPort() throws Exception {
		requireAuth(storedPassword("s3cret"));
		Properties settings = PropertyProvider.getExternalProperties();
		// Switches to SSL on the SMTPS port; this relies on the trust store set up in start.
		settings.setProperty("email.ssl", "true");
		settings.setProperty("email.ssl-port", String.valueOf(ServerSetupTest.SMTPS.getPort()));

		new EmailSender("ana@x.com", "Over SSL", "<p>hi</p>").send();

		assertEquals("Over SSL", greenMail.getReceivedMessages()[0].getSubject());
	}

	@Test
	public void rejectsAnAddressTheValidatorRefuses() throws Exception {
		try {
			// The validator refuses the upper-case local part in the constructor, before any send,
			// and the exception message is the address.
			new EmailSender("Ana@x.com", "Never", "<p>hi</p>");
			fail();
		} catch (InvalidEmailException e) {
			assertEquals("Ana@x.com", e.getMessage());
		}
	}

	@Test
	public void theClasspathLoaderRendersForBothHelpers() throws Exception {
		VelocityContext ctx = new VelocityContext();
		ctx.put("name", "Bob");

		// Fully qualified so that it uses the mailsender VelocityHelper rather than this package's
		// one; both render the same classpath template.
		assertEquals("<h1>Welcome Bob</h1>", com.altador.ui.tools.mailsender.VelocityHelper
				.executeTemplate(ctx, "templates/welcome.vm", "utf-8", true).trim());
	}
}
