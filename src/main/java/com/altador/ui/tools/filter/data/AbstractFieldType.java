/*
 * Base for the field-type classes: keeps the label function and item renderer names that FieldType
 * exposes, leaving the available operations and format pattern to each subclass.
 */
package com.altador.ui.tools.filter.data;

abstract class AbstractFieldType implements FieldType{
	private static final long serialVersionUID = -5121545807484109335L;
	
	
	/**
	 * fields
	 */
	private String labelFunction;
	private String itemRender;
	
	
	public AbstractFieldType(String labelFunction,String itemRenderer){
		this.labelFunction = labelFunction;
		this.itemRender = itemRenderer;
	}
	/**
	 * Only the label function is set here, so the item renderer stays null; the no-arg constructor
	 * leaves both null.
	 */
	public AbstractFieldType(String labelFunction){
		this.labelFunction = labelFunction;
	}
	public AbstractFieldType(){
	}
	
	@Override
	public String getLabelFunction() {
		return labelFunction;
	}
	public void setLabelFunction(String labelFunction) {
		this.labelFunction = labelFunction;
	}

	public void setItemRender(String itemRender){
		this.itemRender = itemRender;
	}
	@Override
	public String getItemRender(){
		return this.itemRender;
	}
	
	
}
