package com.altador.ui.tools.filter.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * annotation utilizada para preencher uma componente de busca (filter) com seus valores possiveis.
 * @see SearchMetadataField#collectionClazz()
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface CollectionClazz{
	/**
	 * Classes válidas para este atributo
	 */
	Class<?> collectionClazz() default Object.class;
}
