package com.altador.ui.tools.emailsender;

import java.util.Collection;
import java.util.HashMap;

/**
 * Attribute names that PersistenceSetter copies, by class; filled by the caller.
 */
public class PersistenceSetterMap extends HashMap<Class<?>, Collection<String>> {

	private static final long serialVersionUID = -4047127893426359731L;

	/**
	 * Null when the class has no attributes to copy.
	 */
	public Collection<String> getAttributes(Class<?> clazz) {
		// The lookup is by exact class, so a subclass needs its own entry.
		return get(clazz);
	}
}
