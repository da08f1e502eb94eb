/*
 * Base for mail jobs: send() builds an EmailSender from the subclass's recipients, subject and
 * body plus the sender details, then sends it.
 */
package com.altador.ui.tools.mailsender;

import com.altador.ui.tools.properties.PropertyProvider;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Collection;

import javax.mail.MessagingException;

/**
 * Base class for sending e-mails; subclasses provide the recipients, subject and body.
 */
public abstract class AbstractMailSender implements Serializable {
	private static final String MAIL_EMAIL = "mail.email";
	private static final String MAIL_NOME = "mail.nome";

	private static final long serialVersionUID = -2222325247690704416L;
	
	/**
	 * Final, so all subclasses go through the same sequence; getEmailBody() is called before the
	 * recipients and subject are read.
	 */
	public final void send() throws InvalidEmailException, UnsupportedEncodingException, MessagingException {
		String body = this.getEmailBody();
		
	   // Cria e envia a mensagem
		EmailSender sender = new EmailSender(this.getEmailAddress(), this.getSubject(), body, getAttachments(), getFromName(), getFromMail());
		sender.send();
	}	
	

	/**
	 * The reply-to address and display name come from the external properties "mail.email" and
	 * "mail.nome"; override these methods to use others.
	 */
	protected String getFromMail(){
		return PropertyProvider.getExternalProperties().getProperty(MAIL_EMAIL);
	}

	protected String getFromName(){
		return PropertyProvider.getExternalProperties().getProperty(MAIL_NOME);
	}
	
	/**
	 * EmailSender only adds attachment parts when this is non-null.
	 */
	protected Collection<String> getAttachments() {
		return null;
	}	
	
	protected abstract String getSubject();
	protected abstract String getEmailAddress();
	public abstract String getEmailBody();

}
