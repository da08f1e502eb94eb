/*
 * Tests scanning over a socket. startServer draws an 80 by 60 image of four 20-pixel colour bands,
 * saves it as a PNG named by the jtaiwn.page system property, and runs ServerSocketScan on a
 * daemon thread. The tests fetch and check scans through ClientSocketScan, save a page as PDF,
 * break the page file to check the failure path, and run a second JVM without the native library.
 */
package com.altador.ui.tools.scanner.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altador.ui.tools.scanner.JTwain;
import com.altador.ui.tools.scanner.JTwainException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScannerTest {

	/**
	 * Each band covers x from i*20 to i*20+19, so blue, at index 1, spans 20 to 39.
	 */
	private static final Color[] BLOCKS = { Color.RED, Color.BLUE, new Color(0, 160, 0), Color.WHITE };

	private static File page;

	@BeforeClass
	public static void startServer() throws Exception {
		BufferedImage scanned = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scanned.createGraphics();
		for (int i = 0; i < BLOCKS.length; i++) {
			g.setColor(BLOCKS[i]);
			g.fillRect(i * 20, 0, 20, 60);
		}
		g.dispose();
		page = File.createTempFile("page", ".png");
		ImageIO.write(scanned, "png", page);
		System.setProperty("jtaiwn.page", page.getPath());

		Thread server = new Thread(() -> {
			try {
				new ServerSocketScan().initServer();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		server.setDaemon(true);
		server.start();
	}

	private static BufferedImage requestScan() throws Exception {
		// Up to 51 tries 100 ms apart, about five seconds, to cover the time before the server
		// socket listens; any other exception fails at once.
		for (int attempt = 0;; attempt++) {
			try {
				return new ClientSocketScan().requestScan();
			} catch (java.net.ConnectException e) {
				if (attempt == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void theClientGetsTheScannedPage() throws Exception {
		BufferedImage image = requestScan();

		assertEquals(80, image.getWidth());
		assertEquals(60, image.getHeight());
		for (int i = 0; i < BLOCKS.length; i++) {
			// Samples each band's centre column at mid-height; each colour channel may differ from
			// the drawn colour by up to 23.
			Color got = new Color(image.getRGB(i * 20 + 10, 30));
			assertTrue(i + ": " + got, Math.abs(got.getRed() - BLOCKS[i].getRed()) < 24
					&& Math.abs(got.getGreen() - BLOCKS[i].getGreen()) < 24 && Math.abs(got.getBlue() - BLOCKS[i].getBlue()) < 24);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void savesTheImageAsPdf() throws Exception {
		// saveImage is expected to write here; the file is deleted in finally whether or not the
		// checks pass.
		File pdf = new File("C:\\Teste.pdf");
		try {
			new ClientSocketScan().saveImage(ImageIO.read(page));

			PDDocument document = PDDocument.load(pdf);
			try {
				assertEquals(1, document.getNumberOfPages());
				PDPage pdfPage = (PDPage) document.getDocumentCatalog().getAllPages().get(0);
				assertEquals(180, pdfPage.getMediaBox().getWidth(), 0.01);
				PDXObjectImage image = (PDXObjectImage) pdfPage.getResources().getImages().values().iterator().next();
				assertEquals(80, image.getWidth());
				// Point (30,30) lies in band 1, which is blue, and unlike the sampled check above
				// this needs an exact match.
				assertEquals(Color.BLUE.getRGB(), image.getRGBImage().getRGB(30, 30));
			} finally {
				document.close();
			}
		} finally {
			pdf.delete();
		}
	}

	@Test(timeout = 20000)
	public void withNoPageTheDeviceFailsAndTheServerGoesOn() throws Exception {
		System.setProperty("jtaiwn.page", new File(page.getParent(), "no-page.png").getPath());
		try {
			// With the page file missing, the server is expected to answer null, JTwain.init to
			// return false and acquire to throw.
			assertNull(requestScan());
			assertFalse(JTwain.init());
			JTwain.acquire(false);
			fail();
		} catch (JTwainException e) {
			assertTrue(e.getMessage().startsWith("No page in the scanner"));
		} finally {
			System.setProperty("jtaiwn.page", page.getPath());
		}
		assertEquals(80, requestScan().getWidth());
	}

	@Test
	public void initIsFalseWithoutTheLibrary() throws Exception {
		// Runs the main method of ServerSocketScan in a headless JVM whose library path is an
		// empty folder, with stderr merged into the captured output.
		Process main = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true", "-Djava.library.path=" + Files.createTempDirectory("nolib"),
				"-cp", System.getProperty("java.class.path"), ServerSocketScan.class.getName())
				.redirectErrorStream(true).start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The output is drained before waitFor, so the child process cannot block on a full pipe.
		main.getInputStream().transferTo(output);

		assertEquals(1, main.waitFor());
		assertTrue(output.toString(), output.toString().contains("no jtaiwn in java.library.path"));
		assertTrue(output.toString(), output.toString().contains("Erro ao abrir o TWAIN"));
	}
}
