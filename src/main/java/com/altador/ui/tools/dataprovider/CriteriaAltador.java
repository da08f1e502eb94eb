/*
 * Wraps one Hibernate Criteria and forwards deferred restrictions, orders and projections to it,
 * passing each one both this wrapper and the native criteria when it is resolved. createAlias
 * registers the alias on the same native criteria and returns a new wrapper that carries the alias
 * name. Restrictions added through any of these wrappers therefore land in one query, and list on
 * any of them runs it. Each wrapper builds its own CreateCriteriaHelper over itself.
 */
package com.altador.ui.tools.dataprovider;

import com.altador.ui.tools.filter.CreateCriteriaHelper;

import java.util.List;

import org.hibernate.Criteria;

/**
 * ICriteriaAltador over a native Hibernate Criteria; the criteria of an alias shares the native
 * criteria of its root.
 */
public class CriteriaAltador implements ICriteriaAltador {

	private final Criteria nativeCriteria;
	private final String alias;
	private final CreateCriteriaHelper criteriaHelper;

	/**
	 * A root wrapper has a null alias.
	 */
	public CriteriaAltador(Criteria nativeCriteria) {
		this(nativeCriteria, null);
	}

	private CriteriaAltador(Criteria nativeCriteria, String alias) {
		this.nativeCriteria = nativeCriteria;
		this.alias = alias;
		this.criteriaHelper = new CreateCriteriaHelper(this);
	}

	@Override
	public ICriteriaAltador createAlias(String path, String alias) {
		nativeCriteria.createAlias(path, alias);
		// The new wrapper shares nativeCriteria, so it does not start a separate query.
		return new CriteriaAltador(nativeCriteria, alias);
	}

	@Override
	public ICriteriaAltador add(IAltadorCriterion criterion) {
		// The criterion builds its Hibernate Criterion only here, with this wrapper available to
		// it, and the result is added to the shared native criteria.
		nativeCriteria.add(criterion.resolve(this, nativeCriteria));
		return this;
	}

	@Override
	public ICriteriaAltador addOrder(IAltadorOrder order) {
		// Unlike add and setProjection, the order is expected to attach itself to the native
		// criteria, since resolve returns nothing.
		order.resolve(this, nativeCriteria);
		return this;
	}

	@Override
	public ICriteriaAltador setProjection(IProjectionAltador projection) {
		nativeCriteria.setProjection(projection.resolve(this, nativeCriteria));
		return this;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public CreateCriteriaHelper getCriteriaHelper() {
		return criteriaHelper;
	}

	@Override
	public List<?> list() {
		return nativeCriteria.list();
	}
}
