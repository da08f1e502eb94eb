/*
 * Field type offering only EQ and no format pattern, which also carries an object instance and a
 * filter component name; getClazz and setClazz reach that instance through its class.
 */
package com.altador.ui.tools.filter.data;

import java.util.Arrays;
import java.util.List;

public class HasMoreFieldType extends AbstractFieldType {

	
	public HasMoreFieldType() {
		super();
	}
	public HasMoreFieldType(String labelFunction) {
		super(labelFunction);
	}

	private static final long serialVersionUID = -3775225066370585819L;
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
	
	private Object classInstance;
	
	public void setClassInstance(Object classInstance) {
		this.classInstance = classInstance;
	}
	public Object getClassInstance() {
		return classInstance;
	}
	
	/**
	 * Classe da instancia guardada; ao definir, cria uma nova instancia dela.
	 */
	public Class<?> getClazz(){
		// Returns the runtime class of whatever instance is stored, whether set directly or
		// created by setClazz, and null when none is stored.
		if(classInstance!=null){
			return classInstance.getClass();
		}else return null;
	}
	/**
	 * Replaces the stored instance with a new one made by the class's no-arg constructor; any
	 * failure, including a null class, which gives NullPointerException, is rethrown wrapped in
	 * RuntimeException.
	 */
	public void setClazz(Class<?> clazz) {
		try {
			classInstance = clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private String filterComponentName;
	
	public void setFilterComponentName(String filterComponentName) {
		this.filterComponentName = filterComponentName;
	}
	public String getFilterComponentName() {
		return filterComponentName;
	}
	
}
