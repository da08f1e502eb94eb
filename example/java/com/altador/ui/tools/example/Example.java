/*
 * Runs three library features in a row and prints each result. It writes a three-row table to an
 * .xls file in the output folder, then writes a Velocity template into that folder and renders it
 * with a two-key context. Last, it takes the given PDF or writes a sample one, builds the
 * searcher's indexes, runs the parsed query and prints each found page's number and text
 * fragments. The found pages are then passed back to the same searcher to write a PDF of just
 * those pages. createIndexes is called before search on the same PDFSearcher instance.
 */
package com.altador.ui.tools.example;

import com.altador.ui.tools.excel.ExcelExporterAltador;
import com.altador.ui.tools.mailsender.VelocityHelper;
import com.altador.ui.tools.pdfsearcher.PDFPage;
import com.altador.ui.tools.pdfsearcher.PDFSearcher;
import com.altador.ui.tools.pdfsearcher.SearcherUtils;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.velocity.VelocityContext;

/**
 * Uses the library as a calling application does: exports a table to .xls, renders a Velocity
 * template and searches a PDF, writing the found pages.
 * Arguments (all optional): output folder, PDF to search, query.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// With no arguments the folder is target/example, relative to the working directory.
		// mkdirs creates missing parents, and its result is ignored, so an existing folder is
		// fine.
		File folder = new File(args.length > 0 ? args[0] : "target/example");
		folder.mkdirs();

		String xls = new ExcelExporterAltador(folder.getPath()).export(new String[][] { { "Produto", "Quantidade" },
				{ "Caneta", "10" }, { "Caderno", "3" } });
		System.out.println("Spreadsheet: " + xls);

		File template = new File(folder, "aviso.vm");
		// The template is written as UTF-8 bytes; $nome and $pedido are filled from the context
		// keys put just below.
		Files.write(template.toPath(), "Olá $nome, o pedido $pedido foi enviado.".getBytes(StandardCharsets.UTF_8));
		VelocityContext ctx = new VelocityContext();
		ctx.put("nome", "Ana");
		ctx.put("pedido", "12.345");
		System.out.println("Template: " + VelocityHelper.executeTemplate(ctx, template.getPath()));

		// A second argument names the PDF to search; otherwise writePdf builds a sample in the
		// output folder and returns that same file.
		File pdf = args.length > 1 ? new File(args[1]) : writePdf(new File(folder, "pedidos.pdf"));
		PDFSearcher searcher = new PDFSearcher(pdf);
		searcher.createIndexes();
		// The query text defaults to "pedido" and goes through SearcherUtils.parse before search.
		PDFPage[] pages = searcher.search(SearcherUtils.parse(args.length > 2 ? args[2] : "pedido"));
		for (PDFPage page : pages) {
			System.out.println("Page " + page.getPageNumber() + ": " + Arrays.toString(page.getTextFragments()));
		}
		System.out.println("Found pages: " + searcher.createPDFWithPages(pages));
	}

	/**
	 * Each newPage before an add starts a new page, so the three paragraphs end up on pages 1, 2
	 * and 3.
	 */
	private static File writePdf(File file) throws Exception {
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		document.add(new Paragraph("Pedido 12.345 de Ana: canetas"));
		document.newPage();
		document.add(new Paragraph("Estoque de cadernos conferido"));
		document.newPage();
		document.add(new Paragraph("Segundo pedido de Ana: cadernos"));
		// close completes the PDF before the file is returned and opened by PDFSearcher.
		document.close();
		return file;
	}
}
