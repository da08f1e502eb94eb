package com.altador.ui.tools.filter.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define os valores possiveis de um campo enumerado
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SearchMetadataEnumerator{
	
	/**
	 * Value possiveis. Exemplo {totalRecords:10}, {totalRecords:50}, {totalRecords:ALL}
	 */
	String[] value();
	
}
