package com.altador.ui.tools.dataprovider;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projection;

/**
 * Projection built only when it is resolved against the native criteria.
 */
public interface IProjectionAltador {

	/**
	 * In setProjection the result replaces the native criteria's current projection.
	 */
	public Projection resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria);
}
