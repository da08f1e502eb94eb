package com.altador.ui.tools.filter.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define os metadados de pesquisa de um campo
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SearchMetadataField{
	
	/**
	 * Nome de visualizacao do usuario
	 */
	String name();
	
	/**
	 * True para ocultar este atributo
	 */
	boolean ommit() default false;
	
	/**
	 * Caso seja um campo Date ou Number é possivel definir o padrao de formatacao
	 */
	String pattern() default "";
	
	
	// Empty means none; DateFieldType then uses "dateFormat".
	String labelFunction() default  "";
	
	// Empty means none; BooleanFieldType defaults to "BooleanItemRenderer".
	String itemRenderer() default  "";
	
	/**
	 * Classe dos elementos da colecao preenchida por este atributo.
	 */
	Class<?> collectionClazz() default Object.class;
	
	/**
	 * Caminhos alternativos utilizados pelo codigo de clonagem.
	 */
	String[] clonnerPath() default {};
}
