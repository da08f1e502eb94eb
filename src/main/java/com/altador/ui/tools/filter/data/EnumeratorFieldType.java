/*
 * Enumerated field type offering only EQ and no format pattern, holding the allowed values as a
 * map that can be filled from "key:value" strings.
 */
package com.altador.ui.tools.filter.data;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnumeratorFieldType extends AbstractFieldType {

	private static final long serialVersionUID = 8484941999352155713L;
	
	public EnumeratorFieldType() {}
	public EnumeratorFieldType(String labelFunction, String itemRenderer) {
		super(labelFunction, itemRenderer);
	}
	public EnumeratorFieldType(String labelFunction) {
		super(labelFunction);
	}
	List<String> availableOperations = Arrays.asList(new String[]{"EQ"}); 
	@Override
	public List<String> getAvailableOperations() {
		return availableOperations;
	}
	public void setAvailableOperations(List<String> availableOperations) {
		this.availableOperations = availableOperations;
	}
	@Override
	public String getFormatPattern() {
		return null;
	}
	
	private Map<String,Object> values = new HashMap<String, Object>();

	public Map<String,Object> getValues() {
		return values;
	}
	/**
	 * Replaces the map object itself, so later setValues(String[]) calls add into the map passed
	 * here.
	 */
	public void setValues(Map<String,Object> value) {
		values=value;
	}
	/**
	 * Entries are added to the current map: "totalRecords:10" puts "totalRecords" to "10", a
	 * repeated key keeps the later value, text after a second colon is dropped, and an entry with
	 * no colon throws ArrayIndexOutOfBoundsException.
	 */
	public void setValues(String[] listaValues) {
		for (int i = 0; i < listaValues.length; i++) {
			String string = listaValues[i];
			String[] split = string.split(":");
			values.put(split[0], split[1]);
		}
	}

}
