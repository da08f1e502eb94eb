/*
 * Fills a compiled JasperReports report from the classpath with the caller's parameters and a data
 * source from the given provider. It then either sends the result to a configured printer or
 * writes it as a PDF under DOWNLOAD_DIR. execute first puts a logo stream into the parameters as
 * "imagem" and then picks a path; both paths fill through fillReport, which gets its stream from
 * openReport. The printer name and copy count come from PropertyProvider's external properties.
 * JRException and IOException are wrapped in JasperExecutorException.
 */
package com.altador.ui.tools.report.executor;

import com.altador.ui.tools.properties.PropertyProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PrinterName;

import net.sf.jasperreports.engine.JRDataSourceProvider;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;

public class JasperExecutor {
	
	/**
	 * Evaluated once, when the class loads; for example, home /home/u gives /home/u/reports.
	 */
	public static final String DOWNLOAD_DIR = System.getProperty("user.home") + "/reports";
	
	/**
	 * Takes the PDF path and returns the generated file name.
	 */
	public static String execute(String resource, Map<String, Object> parameters, JRDataSourceProvider dsProvider) throws JasperExecutorException {
		return execute(resource, parameters, dsProvider, false);
	}
	
	/**
	 * Writes the "imagem" entry into the caller's map, so the map must be mutable. Returns "to
	 * printer" when printing, otherwise the PDF's file name inside DOWNLOAD_DIR.
	 */
	public static String execute(String resource, Map<String, Object> parameters, JRDataSourceProvider dsProvider, boolean toPrinter) throws JasperExecutorException {
		try{
			String pathLogo = PropertyProvider.getExternalProperties().getProperty("reports.logo.path");
			// When reports.logo.path is absent from the external file, the logo comes from the
			// logoPath key of the classpath altador.properties.
			if(pathLogo == null){
				parameters.put("imagem", getLogoImage());
			}else{
				parameters.put("imagem", new FileInputStream(pathLogo));
			}
			
			
			if(toPrinter){
				executeReport(resource, parameters, dsProvider);
				return "to printer";
			}else{
				// The current millisecond time names the file, as in rpt_123456.pdf.
				String rptName = ("rpt_"+System.currentTimeMillis()+".pdf");
				File parent = new File(DOWNLOAD_DIR);
				// mkdirs creates any missing parent folders; its false result for an existing
				// folder is ignored.
				parent.mkdirs();
				File file = new File(parent, rptName);
				// The stream is handed to executeReport, which closes it.
				FileOutputStream fos = new FileOutputStream(file);
				executeReport(resource, parameters, dsProvider, fos);
				return file.getName();
			}
		}catch(JRException e){
			throw new JasperExecutorException(e);
		}catch(IOException e){
			throw new JasperExecutorException(e);
		}
	}

	/**
	 * Returns an open stream rather than a decoded image; the report receives it as the imagem
	 * parameter.
	 */
	private static Object getLogoImage() throws IOException {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		URL imageResource = classLoader.getResource(getLogoImagePath(classLoader));
		return imageResource.openStream();
	}

	/**
	 * Reads only the first altador.properties found by the context loader, not PropertyProvider's
	 * merged set.
	 */
	private static String getLogoImagePath(ClassLoader classLoader) throws IOException {
		URL resource = classLoader.getResource("altador.properties");
		Properties prop = new Properties();
		InputStream is = resource.openStream();
		try {
			prop.load(is);
		} finally {
			is.close();
		}
		return prop.getProperty("logoPath");
	}

	private static void executeReport(String resource, Map<String, Object> parameters, JRDataSourceProvider dsProvider) throws IOException, JRException {
		PrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();
		PrintServiceAttributeSet printServiceAttributeSet = new HashPrintServiceAttributeSet();
		
		String printerName = PropertyProvider.getExternalProperties().getProperty("printer.name");
		// Copies defaults to 1 when printer.copies is absent; a non-numeric value makes parseInt
		// throw NumberFormatException, which execute does not catch.
		String printerCopies = PropertyProvider.getExternalProperties().getProperty("printer.copies", "1");
		
		printServiceAttributeSet.add(new PrinterName(printerName, null));
		printRequestAttributeSet.add(new Copies(Integer.parseInt(printerCopies)));
		
		JRPrintServiceExporter exporter = new JRPrintServiceExporter();
		JasperPrint jp = fillReport(resource, parameters, dsProvider);
		
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jp);
		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, printRequestAttributeSet);
		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, printServiceAttributeSet);
		// With both dialogs off, the job goes straight to the printer chosen by name, with no user
		// interaction.
		exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);
		exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.FALSE);
		exporter.exportReport();
	}
	
	private static void executeReport(String resource, Map<String, Object> parameters, JRDataSourceProvider dsProvider, OutputStream os) throws IOException, JRException {
		try {
			JasperPrint jp = fillReport(resource, parameters, dsProvider);
			JasperExportManager.exportReportToPdfStream(jp, os);
			// Flushing before the close pushes buffered PDF bytes to the file; finally closes the
			// stream even when filling or export fails.
			os.flush();
		} finally {
			os.close();
		}
	}
	
	private static JasperPrint fillReport(String resource, Map<String, Object> parameters, JRDataSourceProvider dsProvider) throws IOException, JRException {
		InputStream is = openReport(resource);
		try {
			// The provider is asked for a data source with a null report argument; the report
			// stream is closed after filling, whether or not filling succeeds.
			return JasperFillManager.fillReport(is, parameters, dsProvider.create(null));
		} finally {
			is.close();
		}
	}
	
	private static InputStream openReport(String resource) throws IOException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// getResource returns null for an unknown name, so a wrong path surfaces as
		// NullPointerException rather than IOException.
		return cl.getResource(resource).openStream();
	}
}
