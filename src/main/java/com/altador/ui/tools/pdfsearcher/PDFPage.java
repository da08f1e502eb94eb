package com.altador.ui.tools.pdfsearcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe que representa os resultados obtidos pela busca em uma página do pdf
 */
public class PDFPage implements Serializable, Comparable<PDFPage>{
	
	/**
	 * Serial de compatibilidade
	 */
	private static final long serialVersionUID = 3804448559640822987L;
	/**
	 * O número da página que obteve resultados.
	 */
	private int pageNumber;	
	/**
	 * As frases mais relevantes.
	 */
	private String[] textFragments;
	/**
	 * As posições do texto da página onde houveram resultados.
	 */
	private List<ResultOffset> resultOffsets = new ArrayList<ResultOffset>();
	
	/**
	 * Kept without arguments for serialization and frameworks; the page number stays 0 until set.
	 */
	public PDFPage(){}
	
	public PDFPage(int pageNumber){
		this.pageNumber = pageNumber;
	}
	
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public void setTextFragments(String[] textFragments) {
		this.textFragments = textFragments;
	}
	public String[] getTextFragments() {
		return textFragments;
	}

	/**
	 * Orders by page number only, so two results for the same page compare as equal.
	 */
	@Override
	public int compareTo(PDFPage other) {
		if (this.pageNumber > other.pageNumber){
			return 1;
		}
		else if (this.pageNumber < other.pageNumber){
			return -1;
		}
		else{
			return 0;
		}
	}

	/**
	 * Redefine a lista de posições da página.
	 * @param resultOffsets A lista a ser setada.
	 */
	public void setResultOffsets(List<ResultOffset> resultOffsets) {
		// Replaces the list; later addResultOffsets calls change the list passed in.
		this.resultOffsets = resultOffsets;
	}

	/**
	 * Adiciona um resultOffset.
	 * @param resultOffset O offset a ser adicionado.
	 */
	public void addResultOffsets(ResultOffset resultOffset) {
		// Offsets are appended in the order the searcher finds them, and duplicates are allowed.
		this.resultOffsets.add(resultOffset);
	}		

	public List<ResultOffset> getResultOffsets() {
		return resultOffsets;
	}	
	
}
