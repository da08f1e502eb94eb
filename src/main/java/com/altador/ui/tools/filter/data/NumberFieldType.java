/*
 * Numeric field type offering LT, LE, GE, GT, EQ and BETWEEN and holding a number format pattern;
 * unlike DateFieldType it sets no default label function.
 */
package com.altador.ui.tools.filter.data;

import java.util.Arrays;
import java.util.List;

public class NumberFieldType extends AbstractFieldType  {

	private static final long serialVersionUID = 1408645578421791309L;

	public NumberFieldType() {
	}
	
	/**
	 * Sets only the pattern; the label function and item renderer stay null.
	 */
	public NumberFieldType(String formatPattern) {
		this.formatPattern = formatPattern;
	}
	
	public NumberFieldType(String formatPattern, String labelFunction) {
		super(labelFunction);
		this.formatPattern = formatPattern;
	}
	
	public NumberFieldType(String formatPattern, String labelFunction, String itemRenderer) {
		super(labelFunction,itemRenderer);
		this.formatPattern = formatPattern;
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
	 * Formato numerico padrão
	 */
	private String formatPattern;
	
	@Override
	public String getFormatPattern() {
		// Only an empty pattern becomes "0.00"; null, as from the no-arg constructor, stays null.
		return "".equals(formatPattern) ? "0.00" : formatPattern;
	}
	public void setFormatPattern(String formatPattern) {
		this.formatPattern = formatPattern;
	}

}
