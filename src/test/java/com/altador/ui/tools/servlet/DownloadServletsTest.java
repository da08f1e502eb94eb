/*
 * Starts an embedded Jetty server on the loopback address and checks the servlets over real HTTP:
 * DownloadHandlerServlet under two mappings and DocumentosServlet under a third. The files mapping
 * and DocumentosServlet get file.path naming the download.dir setting, which TestHome points at a
 * fresh temporary folder. The resources mapping has no such parameter and is expected to serve
 * from the classpath. One server runs for the whole class and is stopped after the last test.
 */
package com.altador.ui.tools.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.altador.ui.tools.TestHome;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DownloadServletsTest 
{
	private static Server server;
	private static File folder;
	private static String base;

	@BeforeClass
	public static void start() throws Exception 
	{
		folder = Files.createTempDirectory("downloads").toFile();
		TestHome.prepare("download.dir", folder.getPath());

		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/app");
		ServletHolder files = new ServletHolder(DownloadHandlerServlet.class);
		// The value is the name of a setting, not a folder; the folder comes from the download.dir
		// property written by prepare.
		files.setInitParameter("file.path", "download.dir");
		context.addServlet(files, "/files/*");
		context.addServlet(new ServletHolder(DownloadHandlerServlet.class), "/resources/*");
		context.addServlet(DocumentosServlet.class, "/documentos").setInitParameter("file.path", "download.dir");
		server = new Server();
		// No port is set, so the bound port is read back from getLocalPort after start to build
		// base.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/app";
	}

	@AfterClass
	public static void stop() throws Exception 
	{
		server.stop();
	}

	private static byte[] body(HttpURLConnection connection) throws Exception 
	{
		// getInputStream throws on an error response, so the tests call this only after they have
		// checked for 200.
		try (InputStream in = connection.getInputStream())
		{
			return in.readAllBytes();
		}
	}

	@Test
	public void downloadsFromTheConfiguredFolderWithItsContentType() throws Exception 
	{
		byte[] pdf = "%PDF-1.4 report".getBytes(StandardCharsets.US_ASCII);
		Files.write(new File(folder, "report.pdf").toPath(), pdf);

		HttpURLConnection connection = (HttpURLConnection) new URL(base + "/files/report.pdf").openConnection();

		assertEquals(200, connection.getResponseCode());
		// The content type is expected to follow the file extension, pdf here and xml in the
		// classpath test.
		assertEquals("application/pdf", connection.getContentType());
		assertArrayEquals(pdf, body(connection));
	}

	@Test
	public void downloadsFromTheClasspathWithoutAFolder() throws Exception 
	{
		String resource = "com/altador/ui/tools/servlet/mime-config.xml";
		HttpURLConnection connection = (HttpURLConnection) new URL(base + "/resources/" + resource).openConnection();

		assertEquals(200, connection.getResponseCode());
		assertEquals("text/xml", connection.getContentType());
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource))
		{
			assertArrayEquals(in.readAllBytes(), body(connection));
		}
	}

	@Test
	public void aMissingFileIsNotFound() throws Exception 
	{
		// Only the status is read: both the folder mapping and the classpath mapping should answer
		// 404 for a name that does not exist.
		assertEquals(404, ((HttpURLConnection) new URL(base + "/files/missing.pdf").openConnection()).getResponseCode());
		assertEquals(404, ((HttpURLConnection) new URL(base + "/resources/missing.pdf").openConnection()).getResponseCode());
	}

	@Test
	public void documentosReturnsThePostedFileAsAnAttachment() throws Exception 
	{
		File file = new File(folder, "nota fiscal.txt");
		Files.write(file.toPath(), "nota 123".getBytes(StandardCharsets.UTF_8));

		HttpURLConnection connection = (HttpURLConnection) new URL(base + "/documentos").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream())
		{
			// The full path is sent form-encoded, so the space in the file name travels as a plus
			// sign.
			out.write(("resource=" + URLEncoder.encode(file.getPath(), "UTF-8")).getBytes(StandardCharsets.US_ASCII));
		}

		assertEquals(200, connection.getResponseCode());
		// Only the file name, without its folder, is expected in the attachment header, quoted and
		// with its space kept.
		assertEquals("attachment; filename=\"nota fiscal.txt\"", connection.getHeaderField("Content-Disposition"));
		assertArrayEquals("nota 123".getBytes(StandardCharsets.UTF_8), body(connection));
	}
}
