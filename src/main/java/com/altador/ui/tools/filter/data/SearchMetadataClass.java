package com.altador.ui.tools.filter.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marca uma classe para conter metadados de pesquisa.
 * {@link #defaultFilters()} Colunas defalts de preenchimento
 * {@link #defaultColumns()} Colunas defalts de mostragem
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface SearchMetadataClass{
	
	/**
	 * Campos usados como filtros por default.
	 * @see #defaultColumns()
	 */
	String[] defaultFilters() default{};
	
	/**
	 * Valores de caminhos para serem mostradas por default
	 */
	String[] defaultColumns() default {};
		
	/**
	 * Componente utilizado para preencher a interface de pesquisa
	 */
	String filterComponentName() default "";
	
	
	
}
