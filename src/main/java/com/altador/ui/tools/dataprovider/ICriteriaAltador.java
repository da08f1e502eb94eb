package com.altador.ui.tools.dataprovider;

import com.altador.ui.tools.filter.CreateCriteriaHelper;

import java.util.List;

/**
 * Query over one entity, resolving the deferred restrictions, orders and projections.
 */
public interface ICriteriaAltador {

	/**
	 * The returned criteria carries the alias but shares this query.
	 */
	public ICriteriaAltador createAlias(String path, String alias);

	/**
	 * Returns a criteria so that calls can be chained.
	 */
	public ICriteriaAltador add(IAltadorCriterion criterion);

	public ICriteriaAltador addOrder(IAltadorOrder order);

	public ICriteriaAltador setProjection(IProjectionAltador projection);

	/**
	 * Null for the root criteria.
	 */
	public String getAlias();

	public CreateCriteriaHelper getCriteriaHelper();

	/**
	 * Runs the query with everything added so far.
	 */
	public List<?> list();
}
