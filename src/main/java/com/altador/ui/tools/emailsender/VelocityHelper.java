package com.altador.ui.tools.emailsender;

import java.io.CharArrayWriter;
import java.io.File;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.log.NullLogChute;

public class VelocityHelper {

	/**
	 * Runs on every template execution and reinitialises the global Velocity singleton each time.
	 */
	public static void init() throws Exception {
        String siteAltadorDir = System.getProperty("user.home") + "/.velocity_log/";

        //Nao permite logar via velocity.
        File f = new File(siteAltadorDir);
        // The log directory is created even though logging goes to NullLogChute, so the
        // runtime.log path points to an existing directory.
        if(!f.exists()){
        	f.mkdirs();
        }
        Velocity.setProperty("runtime.log.logsystem.class", NullLogChute.class.getName());
        
        // Templates are loaded from the classpath, so names are classpath locations, not file
        // paths.
        Velocity.setProperty("file.resource.loader.class",
                "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        
        Velocity.setProperty("runtime.log", siteAltadorDir);
        Velocity.init();
    }

    public static Template getTemplate(String templateName) throws ResourceNotFoundException, ParseErrorException,
            Exception {
        // Fixed to UTF-8, unlike executeTemplate, which accepts an encoding.
        return Velocity.getTemplate(templateName, "UTF-8");
    }

    /**
     * Executa o template informado.
     * @param ctx Contexto com os parâmetros utilizados pelo template.
     * @param templateLocation Localização do template na classpath.
     * @return O template formatado.
     * @throws Exception Exceção em caso de problema na execução do template.
     */
    public static String executeTemplate(VelocityContext ctx, String templateLocation) throws Exception {
        return executeTemplate(ctx, templateLocation, "utf-8");
    }

    /**
     * Executa o template informado.
     * @param ctx Contexto com os parâmetros utilizados pelo template.
     * @param templateLocation Localização do template na classpath.
     * @param encoding Charset utilizado no template.
     * @return O template formatado.
     * @throws Exception Exceção em caso de problema na execução do template.
     */
    public static String executeTemplate(VelocityContext ctx, String templateLocation, String encoding) throws Exception {
        // Initialises first so callers need not call init themselves.
        VelocityHelper.init();
        Template template = Velocity.getTemplate(templateLocation, encoding);
        CharArrayWriter writter = new CharArrayWriter();
        template.merge(ctx, writter);
        return writter.toString();
    }
}
