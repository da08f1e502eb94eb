package com.altador.ui.tools.dataprovider;

import org.hibernate.Criteria;

/**
 * Sort order added to the native criteria when it is resolved.
 */
public interface IAltadorOrder {

	/**
	 * Must add the order to nativeCriteria itself, since nothing is returned.
	 */
	public void resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria);
}
