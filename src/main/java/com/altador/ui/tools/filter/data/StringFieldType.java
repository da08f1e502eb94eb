/*
 * Describes a text field to the filter layer: passes the label function and item renderer to
 * AbstractFieldType, keeps its own format pattern and offers six operation names.
 */
package com.altador.ui.tools.filter.data;

import java.util.Arrays;
import java.util.List;

/**
 * Text field; filters by equality or by case-insensitive likeness.
 */
public class StringFieldType extends AbstractFieldType {

	private static final long serialVersionUID = -2693212806451297354L;

	public StringFieldType(String labelFunction, String itemRenderer, String formatPattern) {
		super(labelFunction, itemRenderer);
		this.formatPattern = formatPattern;
	}

	/**
	 * Arrays.asList gives a fixed-size list and every call returns this same instance, so add
	 * throws while set changes it for this object.
	 */
	List<String> availableOperations = Arrays.asList(new String[]{"EQ","NE","ILIKE_ANYWHERE","ILIKE_START","ILIKE_END","ILIKE_EXACT"}); 
	@Override
	public List<String> getAvailableOperations() {
		return availableOperations;
	}

	private String formatPattern;

	@Override
	public String getFormatPattern() {
		return formatPattern;
	}
}
