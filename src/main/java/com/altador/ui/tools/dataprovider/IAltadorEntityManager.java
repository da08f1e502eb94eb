package com.altador.ui.tools.dataprovider;

/**
 * Handed in by the calling application; creates the criteria for an entity class.
 */
public interface IAltadorEntityManager {

	/**
	 * Each call returns a new root criteria, whose alias is null.
	 */
	public ICriteriaAltador createCriteria(Class<?> clazz);
}
