/*
 * Writes a three-page PDF with iText once, then exercises PDFSearcher with PDFBox reading the
 * results back. The searcher indexes each page, runs queries built with SearcherUtils and returns
 * PDFPage objects with page numbers, highlighted fragments and character offsets. It can also
 * write PDFs of chosen pages, add highlight annotations and apply remove or replace rules before
 * indexing. Each test builds its own searcher and calls createIndexes before any search. The index
 * directory is set through TestHome to a folder inside the temp directory.
 */
package com.altador.ui.tools.pdfsearcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altador.ui.tools.TestHome;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.pdfbox.util.PDFTextStripperByArea;
import org.junit.BeforeClass;
import org.junit.Test;

public class PDFSearcherTest {

	/**
	 * Each string fills one page; page numbers are 1-based, so page 1 holds PAGES[0].
	 */
	private static final String[] PAGES = { "Contrato de locacao assinado por Maria Silva",
			"CPF do locatario 12.345.678-90 conferido, ok", "Maria pagou o aluguel de marco" };

	private static File folder;
	private static File pdf;

	@BeforeClass
	public static void writePdf() throws Exception {
		folder = Files.createTempDirectory("pdfsearch").toFile();
		// The index folder is used when the searcher is told not to keep its index in memory.
		TestHome.prepare("index-directory", new File(folder, "index").getPath());
		pdf = new File(folder, "contrato.pdf");
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(pdf));
		document.open();
		for (int i = 0; i < PAGES.length; i++) {
			// A page break only between entries yields exactly three pages.
			if (i > 0) {
				document.newPage();
			}
			document.add(new Paragraph(PAGES[i]));
		}
		document.close();
	}

	private static PDFPage[] search(PDFSearcher searcher, String query) throws Exception {
		return searcher.search(SearcherUtils.parse(query));
	}

	private static int[] pageNumbers(PDFPage[] pages) {
		int[] numbers = new int[pages.length];
		for (int i = 0; i < pages.length; i++) {
			numbers[i] = pages[i].getPageNumber();
		}
		return numbers;
	}

	/**
	 * Extracts the text of one 1-based page, the text that result offsets are measured against.
	 */
	private static String pageText(PDDocument document, int page) throws Exception {
		PDFTextStripper stripper = new PDFTextStripper();
		stripper.setStartPage(page);
		stripper.setEndPage(page);
		return stripper.getText(document);
	}

	@Test
	public void findsThePagesWithTheirFragmentsAndOffsets() throws Exception {
		PDFSearcher searcher = new PDFSearcher(pdf);
		searcher.createIndexes();

		PDFPage[] pages = search(searcher, "maria");

		// The lowercase query matches the capitalized word on pages 1 and 3.
		assertArrayEquals(new int[] { 1, 3 }, pageNumbers(pages));
		// Fragments wrap each hit in bold tags.
		assertTrue(pages[1].getTextFragments()[0], pages[1].getTextFragments()[0].contains("<b>Maria</b> pagou"));
		PDDocument document = PDDocument.load(pdf);
		try {
			for (PDFPage page : pages) {
				String text = pageText(document, page.getPageNumber());
				assertEquals(1, page.getResultOffsets().size());
				ResultOffset offset = page.getResultOffsets().get(0);
				// The end offset is inclusive, hence end + 1: a start of 10 and an end of 14 cover
				// the five letters.
				assertEquals("Maria", text.substring(offset.getStart(), offset.getEnd() + 1));
			}
		} finally {
			document.close();
		}
	}

	@Test
	public void writesTheFoundPages() throws Exception {
		// The second argument is the file the found pages are written to.
		PDFSearcher searcher = new PDFSearcher(pdf, new File(folder, "found.pdf"));
		searcher.createIndexes();

		String path = searcher.createPDFWithPages(search(searcher, "maria"));

		PDDocument found = PDDocument.load(new File(path));
		try {
			// Only pages 1 and 3 are copied, in that order.
			assertEquals(2, found.getNumberOfPages());
			assertTrue(pageText(found, 1).contains(PAGES[0]));
			assertTrue(pageText(found, 2).contains(PAGES[2]));
		} finally {
			found.close();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void highlightsTheHitsOnTheWrittenPages() throws Exception {
		PDFSearcher searcher = new PDFSearcher(pdf, new File(folder, "highlighted.pdf"));
		searcher.createIndexes();

		// conferido is on page 2 and aluguel on page 3, so the output has two pages, one hit each.
		String path = searcher.createHighlightedDocument(search(searcher, "aluguel OR conferido"));

		PDDocument highlighted = PDDocument.load(new File(path));
		try {
			List<PDPage> pages = highlighted.getDocumentCatalog().getAllPages();
			assertEquals(2, pages.size());
			String[] words = { "conferido", "aluguel" };
			for (int i = 0; i < pages.size(); i++) {
				PDPage page = pages.get(i);
				List<PDAnnotation> annotations = page.getAnnotations();
				assertEquals(1, annotations.size());
				assertEquals("Highlight", annotations.get(0).getSubtype());
				PDRectangle rect = annotations.get(0).getRectangle();
				float height = page.getMediaBox().getHeight();
				PDFTextStripperByArea stripper = new PDFTextStripperByArea();
				// PDF rectangles count y from the bottom, but the text region counts from the top,
				// so y is height minus upperRightY: with a height of 842 and an upperRightY of
				// 800, the region starts at 42.
				stripper.addRegion("hit", new Rectangle2D.Float(rect.getLowerLeftX(), height - rect.getUpperRightY(),
						rect.getWidth(), rect.getHeight()));
				stripper.extractRegions(page);
				// The text under each highlight must be exactly the matched word.
				assertEquals(words[i], stripper.getTextForRegion("hit").trim());
			}
		} finally {
			highlighted.close();
		}
	}

	@Test
	public void writesTheFoundPagesBesideAPdfInAFolderNamedPdf() throws Exception {
		// The folder name contains .pdf, so the expected path checks that the output name comes
		// only from the file name.
		File inFolder = new File(folder, "docs.pdf.d");
		inFolder.mkdir();
		File copy = new File(inFolder, "a.pdf");
		Files.copy(pdf.toPath(), copy.toPath());

		// Page numbers can be passed directly, so no index is needed here.
		String path = new PDFSearcher(copy).createPDFWithPages(new Integer[] { 2 });

		// The output sits beside the input, named after it with a _search-result suffix.
		assertEquals(new File(inFolder, "a_search-result.pdf").getPath(), path);
		PDDocument found = PDDocument.load(new File(path));
		try {
			assertTrue(pageText(found, 1).contains(PAGES[1]));
		} finally {
			found.close();
		}
	}

	@Test
	public void queryRules() throws Exception {
		PDFSearcher searcher = new PDFSearcher(pdf);
		searcher.createIndexes();

		assertArrayEquals(new int[] { 3 }, pageNumbers(searcher.search(SearcherUtils.and(
				SearcherUtils.parse("maria"), SearcherUtils.parse("aluguel")))));
		assertArrayEquals(new int[] { 1, 2 }, pageNumbers(searcher.search(SearcherUtils.or(
				SearcherUtils.parse("assinado"), SearcherUtils.parse("conferido")))));
		assertArrayEquals(new int[] { 1 }, pageNumbers(search(searcher,
				SearcherUtils.require(SearcherUtils.parse("maria")) + " " + SearcherUtils.not(SearcherUtils.parse("aluguel")))));
		// Leading and trailing wildcards are accepted.
		assertArrayEquals(new int[] { 1 }, pageNumbers(search(searcher, "*ssinado")));
		assertArrayEquals(new int[] { 2 }, pageNumbers(search(searcher, "confer*")));
		// The punctuated number on page 2 is found when searched as bare digits.
		assertArrayEquals(new int[] { 2 }, pageNumbers(search(searcher, "1234567890")));
		// A lone negation returns every page without the term, here only page 2.
		assertArrayEquals(new int[] { 2 }, pageNumbers(searcher.search(SearcherUtils.not(SearcherUtils.parse("maria")))));
		assertArrayEquals(new int[] { 1 }, pageNumbers(searcher.search(SearcherUtils.and(
				SearcherUtils.parse("maria"), SearcherUtils.not(SearcherUtils.parse("aluguel"))))));
		// A minimum score of 1 drops page 1, which matches only one of the two terms; page 3
		// matches both.
		searcher.setMinScore(1);
		assertArrayEquals(new int[] { 3 }, pageNumbers(search(searcher, "maria aluguel")));
	}

	@Test
	public void removedAndReplacedWordsChangeWhatIsIndexed() throws Exception {
		PDFSearcher searcher = new PDFSearcher(pdf);
		searcher.setRemoveWords("Maria");
		// Removal and replacement apply before indexing, so aluguel is indexed as rent.
		searcher.addReplaceExpression("alugu[a-z]+", "rent");
		searcher.createIndexes();

		assertArrayEquals(new int[] { 3 }, pageNumbers(search(searcher, "rent")));
		for (String gone : new String[] { "maria", "aluguel" }) {
			try {
				// A search with no hits throws NoResultException instead of returning an empty
				// array.
				search(searcher, gone);
				fail(gone);
			} catch (NoResultException e) {
				assertEquals("A busca não obteve resultados", e.getMessage());
			}
		}
	}

	@Test
	public void keepsTheIndexInTheConfiguredDirectory() throws Exception {
		PDFSearcher searcher = new PDFSearcher(pdf);
		// With the in-memory index off, index files must appear in the configured directory.
		searcher.setUseRAMDirectory(false);
		searcher.createIndexes();

		assertFalse(new File(folder, "index").list().length == 0);
		assertArrayEquals(new int[] { 2 }, pageNumbers(search(searcher, "cpf")));
	}

	@Test
	public void rejectsBadInput() throws Exception {
		// A non-PDF name and a missing file are both rejected in the constructor.
		for (File file : new File[] { new File(folder, "contrato.txt"), new File(folder, "missing.pdf") }) {
			try {
				new PDFSearcher(file);
				fail(file.getName());
			} catch (RuntimeException e) {
				assertTrue(e.getMessage().startsWith("Arquivo in"));
			}
		}
		try {
			// An empty page list is rejected before any file is written.
			new PDFSearcher(pdf).createPDFWithPages(new Integer[0]);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Não é possível criar um documento sem páginas", e.getMessage());
		}
	}
}
