/*
 * Serializable bean describing one searchable field: display name, property path, FieldType, a
 * value, a default operator and alternate paths for cloning. It holds data only, through getters
 * and setters, and every field is null after the no-arg constructor.
 */
package com.altador.ui.tools.filter.data;

import java.io.Serializable;

public class SearchMetaDataDescriptor implements Serializable{
	private static final long serialVersionUID = -8096786377821202177L;
	
	/**
	 * The default operator and clonner path are not set here and stay null.
	 */
	public SearchMetaDataDescriptor(String displayName, String path, FieldType fieldType,String value) {
		super();
		this.displayName = displayName;
		this.path = path;
		this.fieldType = fieldType;
		this.value = value;
	}
	public SearchMetaDataDescriptor() {
	}
	private String displayName;
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getPath() {
		return path;
	}
	public FieldType getFieldType() {
		return fieldType;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}
	private String path;
	private FieldType fieldType;
	
	/**
	 * Stores any string; nothing checks it against the FieldType's available operations.
	 */
	public void setDefaultOperator(String defaultOperator) {
		this.defaultOperator = defaultOperator;
	}
	public String getDefaultOperator() {
		return defaultOperator;
	}
	private String defaultOperator;
	/**
	 * Caminho utilizado como path pelo codigo de clonagem.
	 * Esta caminho pode ser do pai, avo ...
	 */
	private String[] clonnerPath;
	/**
	 * Keeps the caller's array reference, so later changes to that array show through
	 * getClonnerPath.
	 */
	public void setClonnerPath(String[] clonnerPath) {
		this.clonnerPath = clonnerPath;
	}
	public String[] getClonnerPath() {
		return clonnerPath;
	}
	private String value;
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

	
	
}
