package com.altador.ui.tools.mailsender;

import java.io.CharArrayWriter;
import java.io.File;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.log.NullLogChute;

/**
 * Templates based on the Velocity library. It allows the merge of object informations
 * with the template instructions and then generates the resulting body. It is useful for generating
 * e-mails and any other document from a previous template.
 *
 */
public class VelocityHelper {
	// loads templates from the classpath instead of the file system
	private boolean useClassLoader = true;
	private VelocityContext ctx;

	public VelocityHelper(VelocityContext ctx, boolean useClassLoader) {
		this.ctx = ctx;
		this.useClassLoader = useClassLoader;
	}

	/**
	 * Sets global Velocity properties and calls Velocity.init, so settings are shared by every
	 * helper in the JVM; once initialized, later loader choices may not take effect.
	 */
	public void init() throws Exception {
		// Log directory under the user's home, created if missing; a mkdirs failure is ignored.
		String siteAltadorDir = System.getProperty("user.home") + "/.velocity_log/";

		File f = new File(siteAltadorDir);
		if (!f.exists()) {
			f.mkdirs();
		}

		Velocity.setProperty("runtime.log.logsystem.class", NullLogChute.class.getName());

		if (useClassLoader) {
			Velocity.setProperty("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		} else {
			Velocity.setProperty("file.resource.loader.class", FileResourceLoader.class.getName());
		}

		Velocity.setProperty("runtime.log", siteAltadorDir);

		Velocity.init();
	}

	public Template getTemplate(String templateName) throws ResourceNotFoundException, ParseErrorException, Exception {
		// Always reads as UTF-8, unlike execute, which takes the encoding from the caller.
		return Velocity.getTemplate(templateName,"UTF-8"); //$NON-NLS-1$
	}

	public String execute(String templateLocation, String encoding) throws ResourceNotFoundException, ParseErrorException, Exception {

		// Initializes on every call, so each render reapplies the global settings.
		this.init();

		/* next we get the Template */
		Template template = Velocity.getTemplate(templateLocation, encoding);

		/* create a place to redirect */
		CharArrayWriter writter = new CharArrayWriter();

		/* now render the template into the writer */
		template.merge(this.ctx, writter);

		/* return the rendered text */
		return writter.toString();
	}

	/**
	 * Defaults to utf-8 and to the file loader, not the classpath loader.
	 */
	public static String executeTemplate(VelocityContext ctx, String templateLocation) throws Exception {
		return executeTemplate(ctx, templateLocation, "utf-8");
	}

	public static String executeTemplate(VelocityContext ctx, String templateLocation, String encoding) throws Exception {
		return executeTemplate(ctx, templateLocation, encoding, false);
	}

	public static String executeTemplate(VelocityContext ctx, String templateLocation, String encoding, boolean useClassLoader) throws Exception {
		VelocityHelper helper = new VelocityHelper(ctx, useClassLoader);
		return helper.execute(templateLocation, encoding);
	}

}
