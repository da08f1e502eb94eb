/*
 * Boolean field type offering only the EQ operation and no format pattern, whose item renderer is
 * "BooleanItemRenderer" unless the two-argument constructor passes another.
 */
package com.altador.ui.tools.filter.data;

import java.util.Arrays;
import java.util.List;

public class BooleanFieldType extends AbstractFieldType {
	private static final long serialVersionUID = 5119435319543380323L;
	
	public BooleanFieldType(String labelFunction){
		super(labelFunction,"BooleanItemRenderer");
	}
	
	public BooleanFieldType(){
		super(null,"BooleanItemRenderer");
	}
	/**
	 * A null itemRenderer given here stays null, unlike the other two constructors.
	 */
	public BooleanFieldType(String labelFunction, String itemRenderer) {
		super(labelFunction,itemRenderer);
	}
	/**
	 * Arrays.asList returns a fixed-size list: set works but add or remove throws, so replace the
	 * whole list through setAvailableOperations.
	 */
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
	

}
