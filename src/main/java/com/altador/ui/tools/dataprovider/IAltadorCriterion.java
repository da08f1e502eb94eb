package com.altador.ui.tools.dataprovider;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;

/**
 * Restriction built only when it is resolved against the native criteria.
 */
public interface IAltadorCriterion {

	/**
	 * Called by CriteriaAltador.add; the result is added to nativeCriteria.
	 */
	public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria);

	public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria);
}
