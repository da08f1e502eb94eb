package com.altador.ui.tools.excel;

import com.altador.ui.tools.properties.PropertyProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;

/**
 * Writes string tables to a new XLS (HSSF) file in a directory and returns the file path.
 */
public class ExcelExporterAltador {
	
	private String directory;
	private String sheetName;
	
	public ExcelExporterAltador() {
		// The directory comes from the external property "reports.path"; if that property is
		// absent, the path starts with "null".
		setDirectory(PropertyProvider.getExternalProperties().getProperty("reports.path"));
	}
	
	

	public ExcelExporterAltador(String directory) {
		setDirectory(directory);
	}
	
	
	/**
	 * public String export(String[][] data)
	 * Exporta o conteudo de uma tabela para um arquivo XLS no diretorio configurado.
	 * 
	 * @param data primeiro vetor é cabecalho, proximos sao as linhas da tabela
	 * @return caminho do arquivo gerado
	 */
	@SuppressWarnings("deprecation")
	public String export(String[][] data){
		// Copied into an ArrayList so the header row can be removed without changing the caller's
		// array.
		ArrayList<String[]> list = new ArrayList<String[]>(Arrays.asList(data));
		/**
		 * linha do cabecalho
		 * a matriz de dados é dividida em duas. a primeira linha é o cabecalho
		 * e passada diretamente ao metodo export(String[], String[])
		 */
		String[] header = list.remove(0);
		// Every body row keeps its own length; header.length only sizes the array that toArray may
		// allocate.
		return export(header,list.toArray(new String[list.size()][header.length]));
	}
	
	/**
	 * public String export(String[] headerData, String[][] bodyData);
	 * @param headerData
	 * @param bodyData
	 * @return caminho do arquivo gerado
	 */
	@SuppressWarnings("deprecation")
	public String export(String[] headerData, String[][] bodyData){
		
		HSSFWorkbook wb = new HSSFWorkbook();
		// Styles are created once per workbook and shared by every cell, because each
		// createCellStyle adds a new style to the file.
		HashMap<String, HSSFCellStyle> styles = createStyles(wb);
		
		HSSFSheet sheet;
		// Without a sheet name, POI picks the default sheet name.
		if(sheetName != null){
			sheet = wb.createSheet(sheetName);
		}else{
			sheet = wb.createSheet();
		}

		/**
		 * montar cabecalho
		 */
		HSSFRow headerRow = sheet.createRow(0);
		for(int i=0; i < headerData.length; i++){
			HSSFCell cell = headerRow.createCell(i, HSSFCell.CELL_TYPE_STRING);
			cell.setCellStyle(styles.get("header"));
			
			String cellData = headerData[i];
			// Null cells are written as empty strings so the cell still gets its border style.
			cell.setCellValue(cellData != null? cellData : "");
			
		}
		
		/**
		 * montar corpo
		 */
		for(int i=0; i < bodyData.length; i++){
			
			// Body rows start at index 1 because row 0 holds the header.
			HSSFRow dataRow = sheet.createRow(i+1);
			
			// Rows may be longer or shorter than the header; extra columns are written but not
			// auto-sized.
			for(int j=0; j < bodyData[i].length; j++){
				
				HSSFCell cell = dataRow.createCell(j, HSSFCell.CELL_TYPE_STRING);
				cell.setCellStyle(styles.get("body"));
				
				String cellData = bodyData[i][j];
				cell.setCellValue(cellData != null? cellData : "");
				
			}
			
		}
		
		/**
		 * ajustar larguras das colunas dos dados
		 */
		for(int i=0; i<headerData.length; i++){
			// Only header columns are auto-sized; this runs after all rows are filled so widths
			// reflect the body too.
			sheet.autoSizeColumn(i);
		}
		
		// The millisecond timestamp keeps names distinct, but two exports in the same millisecond
		// to one directory overwrite each other.
		String fileName = "tabela_"+System.currentTimeMillis()+".xls";
		
		String path = directory+File.separator+fileName;
		
		/**
		 * Establecer stream para o preenchimento do arquivo XLS
		 */
		FileOutputStream stream = null;
		try{
			stream = new FileOutputStream(path);
			wb.write(stream);
		}catch(Exception e){
			e.printStackTrace();
			// Any write failure becomes an unchecked RuntimeException, so callers never get a path
			// to a missing file.
			throw new RuntimeException(e);
		}finally{
			if(stream != null){
				try{
					// The stream is closed even when writing failed; a failure while closing is
					// rethrown as well.
					stream.close();
				}catch(IOException ioe){
					ioe.printStackTrace();
					throw new RuntimeException(ioe);
				}
			}
		}

		return path;
	}
	
	/**
	 * private HashMap<String, HSSFCellStyle> createStyles(HSSFWorkbook wb)
	 * cria estilos para cabecalho e corpo do excel
	 * @param wb
	 * @return mapa com os estilos "header" e "body"
	 */
	private HashMap<String, HSSFCellStyle> createStyles(HSSFWorkbook wb){
		HashMap<String, HSSFCellStyle> map = new HashMap<String, HSSFCellStyle>();
		
		Font headerFont = wb.createFont();
	    headerFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
	    
	    HSSFPalette palette = wb.getCustomPalette();
	    // Redefines the LIGHT_GREEN palette slot, only in this workbook, to RGB (155, 187, 89).
	    // Integer.byteValue turns 155 and 187 into negative bytes, which keep the intended
	    // unsigned bit pattern.
	    palette.setColorAtIndex(IndexedColors.LIGHT_GREEN.getIndex(), Integer.valueOf(155).byteValue(), Integer.valueOf(187).byteValue(), Integer.valueOf(89).byteValue());
	    
	    HSSFCellStyle headerStyle = wb.createCellStyle();
	    headerStyle.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
	    headerStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
	    headerStyle.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
	    headerStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
	    headerStyle.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
	    headerStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
	    headerStyle.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
	    headerStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
	    headerStyle.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
	    headerStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
	    headerStyle.setFont(headerFont);
	    
	    // The keys "header" and "body" must match the lookups in export.
	    map.put("header", headerStyle);
	    
	    HSSFCellStyle bodyStyle = wb.createCellStyle();
	    bodyStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
	    bodyStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
	    bodyStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
	    bodyStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
	    bodyStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
	    bodyStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
	    bodyStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
	    bodyStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
	    
	    map.put("body", bodyStyle);
	    
	    return map;
	}
	
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	
	public String getDirectory() {
		return directory;
	}


	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}



	public String getSheetName() {
		return sheetName;
	}
}
