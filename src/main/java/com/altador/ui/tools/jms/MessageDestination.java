/*
 * Names the JNDI destination an executor class sends to. Runtime retention lets MessageProduce
 * read it by reflection.
 */
package com.altador.ui.tools.jms;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MessageDestination {

	public String value();
	
}
