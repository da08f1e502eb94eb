/*
 * Sends one templated mail through AbstractMailSender to an in-process GreenMail SMTP server, then
 * reads back its headers, HTML body and attachment. The setup points JavaMail at the local server
 * through system properties, and it replaces the JNDI context factory with a stub. TestHome writes
 * the sender address and name used for Reply-To. The second test checks that a missing Velocity
 * template fails during rendering.
 */
package com.altador.ui.tools.mailsender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altador.ui.tools.TestHome;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.Context;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MailSenderTest {

	private static GreenMail greenMail;
	private static File home;

	@BeforeClass
	public static void start() throws Exception {
		// The key/value pairs are settings; the Reply-To checked later is built from the address
		// and name given here.
		home = TestHome.prepare("mail.email", "noreply@altador.com", "mail.nome", "Altador");
		greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		// A stub JNDI factory lets the mail session lookup resolve without an application server.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "stubs.jndi.MailContextFactory");
		System.setProperty("mail.smtp.host", "127.0.0.1");
		// The port must match the one GreenMail listens on, taken from the same ServerSetupTest
		// constant.
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		System.setProperty("mail.from", "system@altador.com");
		// as on a server whose default charset is not UTF-8
		System.setProperty("mail.mime.charset", "ISO-8859-1");
	}

	@AfterClass
	public static void stop() {
		greenMail.stop();
	}

	@Test
	public void sendsTheTemplatedBodyToAndCcWithTheAttachment() throws Exception {
		final File template = new File(home, "report.vm");
		// The template holds a $name placeholder, filled from the Velocity context at send time.
		Files.write(template.toPath(), "<p>Hello $name</p>".getBytes(StandardCharsets.UTF_8));
		final File attachment = new File(home, "report.txt");
		Files.write(attachment.toPath(), "total: 42".getBytes(StandardCharsets.UTF_8));

		new AbstractMailSender() {
			protected String getSubject() {
				return "Monthly report";
			}

			protected String getEmailAddress() {
				// One comma-separated string: per the assertions, the first address becomes To and
				// the rest Cc.
				return "ana@x.com, bob@y.com";
			}

			public String getEmailBody() {
				VelocityContext ctx = new VelocityContext();
				// A non-ASCII value checks that the body survives the ISO-8859-1 default charset
				// set above.
				ctx.put("name", "Inês");
				try {
					return VelocityHelper.executeTemplate(ctx, template.getPath());
				} catch (Exception e) {
					// getEmailBody declares no checked exceptions, so template failures are
					// rethrown unchecked.
					throw new RuntimeException(e);
				}
			}

			protected Collection<String> getAttachments() {
				return Collections.singleton(attachment.getPath());
			}
		}.send();

		MimeMessage[] received = greenMail.getReceivedMessages();
		// GreenMail keeps one copy per recipient, so one To plus one Cc gives two messages.
		assertEquals(2, received.length);
		MimeMessage message = received[0];
		assertEquals("Monthly report", message.getSubject());
		assertEquals("ana@x.com", message.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("bob@y.com", message.getRecipients(Message.RecipientType.CC)[0].toString());
		assertEquals("Altador <noreply@altador.com>", message.getReplyTo()[0].toString());
		MimeMultipart multipart = (MimeMultipart) message.getContent();
		// The multipart holds the HTML body first and the attachment second.
		assertTrue(multipart.getBodyPart(0).getContentType(), multipart.getBodyPart(0).isMimeType("text/html"));
		assertEquals("<p>Hello Inês</p>", multipart.getBodyPart(0).getContent().toString().trim());
		// The attachment name is the file name alone, without its folder.
		assertEquals("report.txt", multipart.getBodyPart(1).getFileName());
		assertArrayEquals("total: 42".getBytes(StandardCharsets.UTF_8),
				GreenMailUtil.getBody(multipart.getBodyPart(1)).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void aMissingFileTemplateFailsBeforeAnythingIsSent() throws Exception {
		try {
			// Rendering fails before send is ever reached.
			VelocityHelper.executeTemplate(new VelocityContext(), new File(home, "missing.vm").getPath());
			fail();
		} catch (ResourceNotFoundException e) {
			assertEquals(0, greenMail.getReceivedMessages().length);
		}
	}
}
