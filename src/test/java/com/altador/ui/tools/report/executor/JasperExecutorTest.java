/*
 * Exercises JasperExecutor end to end. compileReport prepares a home with printer settings and
 * compiles the rows report once, and each test then feeds bean rows through a data source
 * provider. The tests read back the PDF written under home/reports, check which logo stream
 * execute leaves in the parameters map, and print to a PostScript file through
 * FilePrintServiceLookup.
 */
package com.altador.ui.tools.report.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altador.ui.tools.TestHome;
import com.altador.ui.tools.properties.PropertyProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRDataSourceProvider;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRAbstractBeanDataSourceProvider;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

public class JasperExecutorTest {

	/**
	 * Classpath path of the compiled report, without a leading slash; compileReport must have
	 * written this file before any test runs.
	 */
	private static final String REPORT = "com/altador/ui/tools/report/rows.jasper";

	public static class Row {
		private final String name;

		Row(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private static File home;

	@BeforeClass
	public static void compileReport() throws Exception {
		home = TestHome.prepare("printer.name", "Altador Laser", "printer.copies", "2");
		// The source is resolved to a file on disk so that rows.jasper can be compiled beside it,
		// where REPORT finds it on the classpath.
		File jrxml = new File(JasperExecutorTest.class.getResource("/com/altador/ui/tools/report/rows.jrxml").toURI());
		JasperCompileManager.compileReportToFile(jrxml.getPath(), new File(jrxml.getParentFile(), "rows.jasper").getPath());
	}

	private static JRDataSourceProvider rows(String... names) throws Exception {
		final List<Row> rows = new ArrayList<Row>();
		for (String name : names) {
			rows.add(new Row(name));
		}
		// create builds a fresh data source over the same list on each call, so filling the report
		// twice still sees every row.
		return new JRAbstractBeanDataSourceProvider(Row.class) {
			public JRDataSource create(JasperReport report) {
				return new JRBeanCollectionDataSource(rows);
			}

			public void dispose(JRDataSource dataSource) {
			}
		};
	}

	private static String pdfText(File pdf) throws Exception {
		PDDocument document = PDDocument.load(pdf);
		try {
			return new PDFTextStripper().getText(document);
		} finally {
			document.close();
		}
	}

	@Test
	public void writesThePdfIntoTheReportsFolder() throws Exception {
		Map<String, Object> parameters = new HashMap<String, Object>();

		String name = JasperExecutor.execute(REPORT, parameters, rows("Ana Souza", "Bruno Lima"));

		// execute returns only the file name, so the PDF is looked up in the reports folder under
		// the prepared home.
		File pdf = new File(new File(home, "reports"), name);
		String text = pdfText(pdf);
		assertTrue(text, text.contains("Customers") && text.contains("Ana Souza") && text.contains("Bruno Lima"));
		// execute is expected to have put the logo stream into the parameters under imagem;
		// try-with-resources closes both streams.
		try (InputStream logo = (InputStream) parameters.get("imagem");
				InputStream classpathLogo = getClass().getResourceAsStream("/com/altador/ui/tools/report/logo.png")) {
			assertTrue(logo != null && classpathLogo != null);
		}
	}

	@Test
	public void theLogoFromTheSettingWinsOverTheClasspathOne() throws Exception {
		File logo = new File(home, "other-logo.png");
		Files.copy(getClass().getResourceAsStream("/com/altador/ui/tools/report/logo.png"), logo.toPath());
		PropertyProvider.getExternalProperties().setProperty("reports.logo.path", logo.getPath());
		Map<String, Object> parameters = new HashMap<String, Object>();
		try {
			JasperExecutor.execute(REPORT, parameters, rows("Carla"));
		} finally {
			PropertyProvider.getExternalProperties().remove("reports.logo.path");
		}

		// A FileInputStream shows that the logo came from the configured path rather than from the
		// classpath.
		assertEquals(FileInputStream.class, parameters.get("imagem").getClass());
	}

	@Test
	public void printsOnTheConfiguredPrinter() throws Exception {
		File output = new File(home, "printed.ps");
		// FilePrintServiceLookup writes its PostScript into the file named by this system
		// property. It offers a service only for the printer.name set in compileReport.
		System.setProperty("stubs.printer.file", output.getPath());

		assertEquals("to printer", JasperExecutor.execute(REPORT, new HashMap<String, Object>(), rows("Ana Souza"), true));

		String postscript = new String(Files.readAllBytes(output.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(postscript.startsWith("%!PS"));
		assertTrue(postscript.contains("%%Page: 1 1") && postscript.contains("%%EOF"));
	}
}
