/*
 * Exports small tables with ExcelExporterAltador and reads the .xls back with POI HSSF to check
 * cells and styles. The no-argument exporter writes into the folder named by reports.path in the
 * settings that TestHome prepares, while the one-argument constructor takes the folder directly.
 */
package com.altador.ui.tools.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altador.ui.tools.TestHome;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.junit.Test;

public class ExcelExporterAltadorTest {

	/**
	 * The HSSFWorkbook constructor reads the whole stream, so the file can be closed before the
	 * workbook is returned.
	 */
	private static HSSFWorkbook read(String path) throws Exception {
		try (FileInputStream in = new FileInputStream(path)) {
			return new HSSFWorkbook(in);
		}
	}

	@Test
	public void exportsTheTableIntoTheReportsFolder() throws Exception {
		File reports = Files.createTempDirectory("reports").toFile();
		TestHome.prepare("reports.path", reports.getPath());
		ExcelExporterAltador exporter = new ExcelExporterAltador();
		exporter.setSheetName("Clientes");

		// The first row is the header; the null in the second row is there to test how empty cells
		// are written.
		String path = exporter.export(new String[][] { { "Nome", "Cidade" }, { "Ana", null }, { "Bruno", "Recife" } });

		assertEquals(reports.getPath(), new File(path).getParent());
		HSSFWorkbook workbook = read(path);
		HSSFSheet sheet = workbook.getSheet("Clientes");
		HSSFCell header = sheet.getRow(0).getCell(1);
		assertEquals("Cidade", header.getStringCellValue());
		// Header cells are bold with a solid light-green fill.
		assertEquals(Font.BOLDWEIGHT_BOLD, header.getCellStyle().getFont(workbook).getBoldweight());
		assertEquals(IndexedColors.LIGHT_GREEN.getIndex(), header.getCellStyle().getFillForegroundColor());
		assertEquals(CellStyle.SOLID_FOREGROUND, header.getCellStyle().getFillPattern());
		// A null value is written as an empty string cell.
		assertEquals("", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("Recife", sheet.getRow(2).getCell(1).getStringCellValue());
		// getLastRowNum counts from zero, so one header row plus two body rows gives 2.
		assertEquals(2, sheet.getLastRowNum());
	}

	@Test
	public void writesBodyRowsLongerThanTheHeader() throws Exception {
		File folder = Files.createTempDirectory("xls").toFile();

		// The header has one column but the body row has two; the extra value is still written, at
		// column 1.
		String path = new ExcelExporterAltador(folder.getPath()).export(new String[] { "Nome" },
				new String[][] { { "Ana", "extra" } });

		HSSFSheet sheet = read(path).getSheetAt(0);
		// Without setSheetName, the sheet's name only has to begin with "Sheet".
		assertTrue(sheet.getSheetName().startsWith("Sheet"));
		assertEquals("extra", sheet.getRow(1).getCell(1).getStringCellValue());
	}
}
