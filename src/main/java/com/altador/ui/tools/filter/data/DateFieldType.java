/*
 * Date field type offering LT, LE, GE, GT, EQ and BETWEEN, holding a date format pattern and
 * falling back to the label function "dateFormat" when none is given.
 */
package com.altador.ui.tools.filter.data;

import java.util.Arrays;
import java.util.List;

public class DateFieldType extends AbstractFieldType{

	private static final long serialVersionUID = -3103615506017170098L;

	public DateFieldType(String formatPattern, String labelFunction, String itemRenderer) {
		super(labelFunction, itemRenderer);
		this.formatPattern = formatPattern;
		// A null or empty label function becomes "dateFormat", so new DateFieldType("dd/MM") ends
		// with labelFunction "dateFormat" and a null item renderer.
		if(labelFunction == null || "".equals(labelFunction))
			setLabelFunction("dateFormat");
	}
	
	public DateFieldType(String formatPattern, String labelFunction) {
		super(labelFunction);
		this.formatPattern = formatPattern;
		if(labelFunction == null || "".equals(labelFunction))
			setLabelFunction("dateFormat");
	}
	
	public DateFieldType(String formatPattern) {
		this(formatPattern,null);
	}

	/**
	 * Skips the "dateFormat" fallback, leaving the label function and format pattern null.
	 */
	public DateFieldType() {
	}
	
	List<String> availableOperations = Arrays.asList(new String[]{"LT","LE","GE","GT","EQ","BETWEEN"}); 
	@Override
	public List<String> getAvailableOperations() {
		return availableOperations;
	}
	public void setAvailableOperations(List<String> availableOperations) {
		this.availableOperations = availableOperations;
	}

	/**
	 * Formato de data padrão
	 */
	private String formatPattern;
	
	@Override
	public String getFormatPattern() {
		// Only an empty pattern maps to "dd/MM/yyyy"; a null one, as from the no-arg constructor,
		// is returned as null.
		return "".equals(formatPattern) ? "dd/MM/yyyy" : formatPattern;
	}
	
	public void setFormatPattern(String formatPattern) {
		this.formatPattern = formatPattern;
	}

}
