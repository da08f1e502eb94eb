/*
 * Turns small composable wrappers into Hibernate Criterion trees: callers assemble the wrappers
 * first and only later convert them into native restrictions. Leaf wrappers hold a property name
 * and one or more values. Apart from the SQL and id variants, they pass the name through
 * handleAlias before calling the matching Restrictions method. Composite wrappers (not, and, or,
 * disjunction) hold other wrappers and build their children through resolve, so the whole tree is
 * built depth-first from the root down to each leaf against the same ICriteriaAltador and
 * Criteria. Every wrapper keeps its inputs in fields, so the same tree can be resolved again and
 * gives new Criterion objects each time.
 */
package com.altador.ui.tools.filter;

import com.altador.ui.tools.dataprovider.ICriteriaAltador;
import com.altador.ui.tools.dataprovider.IAltadorCriterion;

import java.util.ArrayList;
import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.NullableType;
import org.hibernate.type.Type;

/**
 * Factory for IAltadorCriterion wrappers around Hibernate Restrictions. Each wrapper defers building
 * the native Criterion until resolve or create is called with an ICriteriaAltador, so that the alias
 * in force at that time is applied to property names.
 */
public class RestrictionsAltador {

	/**
	 * Negates one wrapped criterion, which is built only when this one is resolved, so the alias
	 * it gets comes from the same ICriteriaAltador.
	 */
	public static class NotCriterion extends AbstractCriterion {

		private final IAltadorCriterion eq;

		public NotCriterion(IAltadorCriterion eq) {
			super();
			this.eq = eq;
		}

		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			// With no children to add after creation, resolve can simply return what create
			// builds; the other leaf wrappers follow the same pattern.
			return create(criteriaAltador, nativeCriteria);
		}

		/**
		 * The wrapped criterion is built with resolve, so a DisjunctionCriterion arrives with its
		 * children filled in.
		 */
		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return Restrictions.not(eq.resolve(criteriaAltador, nativeCriteria));
		}

	}
	/**
	 * Matches the entity identifier against value; handleAlias is not used, so the alias of the
	 * ICriteriaAltador has no effect on it.
	 */
	public static class IdEqCriterion extends AbstractCriterion {

		private final Object value;

		public IdEqCriterion(Object value) {
			super();
			this.value = value;
		}

		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return create(criteriaAltador, nativeCriteria);
		}

		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return Restrictions.idEq(value);
		}

	}

	/**
	 * Tests the aliased property for null; for alias "c" and property "endDate" the native
	 * criterion tests "c.endDate".
	 */
	public static class IsNullCriterion extends AbstractCriterion {

		private final String propertyName;

		public IsNullCriterion(String propertyName) {
			super();
			this.propertyName = propertyName;
		}

		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return create(criteriaAltador, nativeCriteria);
		}

		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return Restrictions.isNull(handleAlias(criteriaAltador, propertyName));
		}

	}
	/**
	 * Counterpart of IsNullCriterion, with the same alias handling.
	 */
	public static class IsNotNullCriterion extends AbstractCriterion {

		private final String propertyName;

		public IsNotNullCriterion(String propertyName) {
			super();
			this.propertyName = propertyName;
		}

		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return create(criteriaAltador, nativeCriteria);
		}

		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return Restrictions.isNotNull(handleAlias(criteriaAltador, propertyName));
		}

	}

	/**
	 * Collects any number of children with add and ORs them together on resolve. The disjunction()
	 * factory returns it by its concrete type so callers can reach add.
	 */
	public static class DisjunctionCriterion extends AbstractCriterion {

		/**
		 * Children are kept in insertion order and never cleared, so children added after one
		 * resolve also appear in the next.
		 */
		Collection<IAltadorCriterion> lista = new ArrayList<IAltadorCriterion>();

		/**
		 * Only resolve fills the disjunction: create returns a new empty one, and each child is
		 * added through its own resolve. With no children added, the result is an empty
		 * disjunction.
		 */
		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			// Each resolve starts from a new Disjunction, so resolving twice does not add the
			// children twice. The cast holds because create here always returns
			// Restrictions.disjunction().
			Disjunction disjunction = (Disjunction) this.create(criteriaAltador, nativeCriteria);

			for (IAltadorCriterion i : lista)
				disjunction.add(i.resolve(criteriaAltador, nativeCriteria));
			return disjunction;
		}

		/**
		 * Stores the child unresolved; a null child makes the later resolve throw
		 * NullPointerException when it calls i.resolve.
		 */
		public void add(IAltadorCriterion addRestriction) {
			lista.add(addRestriction);
		}

		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return Restrictions.disjunction();
		}

	}
	
	/**
	 * Range filter that allows one open end: it becomes a one-sided comparison when exactly one
	 * bound is null.
	 */
	public static class BetweenCriterion extends AbstractCriterion implements IAltadorCriterion {

		private final String			campo;
		private final Object			lowerValue;
		private final Object			upperValue;

		public BetweenCriterion(String campo, Object lowerValue, Object upperValue) {
			super();
			this.campo = campo;
			this.lowerValue = lowerValue;
			this.upperValue = upperValue;
		}

		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return create(criteriaAltador, nativeCriteria);
		}

		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			// Example: lower null and upper 100 gives campo <= 100; lower 5 and upper null gives
			// campo >= 5; lower 5 and upper 100 gives a between that includes both ends.
			if (this.lowerValue == null && this.upperValue != null)
				return Restrictions.le(handleAlias(criteriaAltador, campo), upperValue);
			if (this.upperValue == null && this.lowerValue != null)
				return Restrictions.ge(handleAlias(criteriaAltador, campo), lowerValue);
			// Reached when both bounds are set or both are null; in both cases the two values go
			// to between unchanged.
			return Restrictions.between(handleAlias(criteriaAltador, campo), lowerValue, upperValue);
		}

	}
	/**
	 * Combines exactly two wrappers with OR; for more alternatives, nest OrCriterion or use
	 * DisjunctionCriterion.
	 */
	public static class OrCriterion extends AbstractCriterion {

		private final IAltadorCriterion addRestriction;
		private final IAltadorCriterion addRestriction2;

		public OrCriterion(IAltadorCriterion addRestriction, IAltadorCriterion addRestriction2) {
			super();
			this.addRestriction = addRestriction;
			this.addRestriction2 = addRestriction2;
		}

		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return create(criteriaAltador, nativeCriteria);
		}

		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			// Children are built with resolve rather than create because a DisjunctionCriterion
			// child would otherwise come back empty; the left child is built first.
			return Restrictions.or(addRestriction.resolve(criteriaAltador, nativeCriteria), addRestriction2.resolve(criteriaAltador, nativeCriteria));
		}
	}
	/**
	 * Two-operand AND, built the same way as OrCriterion with both children resolved against the
	 * same ICriteriaAltador.
	 */
	public static class AndCriterion extends AbstractCriterion {

		private final IAltadorCriterion addRestriction;
		private final IAltadorCriterion addRestriction2;

		public AndCriterion(IAltadorCriterion addRestriction, IAltadorCriterion addRestriction2) {
			super();
			this.addRestriction = addRestriction;
			this.addRestriction2 = addRestriction2;
		}

		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return create(criteriaAltador, nativeCriteria);
		}

		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return Restrictions.and(addRestriction.resolve(criteriaAltador, nativeCriteria), addRestriction2.resolve(criteriaAltador, nativeCriteria));
		}
	}


	/**
	 * Case-insensitive pattern match; the MatchMode decides where valor must occur within the
	 * property value.
	 */
	public static class ILikeCriterion extends AbstractCriterion {
		private final String campo;
		private final MatchMode	anywhere;
		private final String valor;

		public ILikeCriterion(String campo, String valor,	MatchMode anywhere) {
			super();
			this.campo = campo;
			this.valor = valor;
			this.anywhere = anywhere;

		}

		/**
		 * Defaults to MatchMode.START, so valor "abc" matches values beginning with "abc" in any
		 * case. valor must be a String or null, or the cast throws ClassCastException.
		 */
		public ILikeCriterion(String campo, Object valor) {
			this(campo, (String) valor, MatchMode.START);
		}

		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return create(criteriaAltador, nativeCriteria);
		}

		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return Restrictions.ilike(handleAlias(criteriaAltador, campo), valor, anywhere);

		}
	}

	/**
	 * Membership test against either a collection or an array; each constructor sets only one of
	 * the two sources and leaves the other null.
	 */
	static class InCriterion extends AbstractCriterion {

		private Collection<?> collection;
		private String campo;
		private Object[] array;

		public InCriterion(String campo, Collection<?> collection) {
			super();
			this.campo = campo;
			this.collection = collection;

		}

		public InCriterion(String campo, Object[] array) {
			this.campo = campo;
			this.array = array;
		}

		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return this.create(criteriaAltador, nativeCriteria);
		}

		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			// The collection is used whenever it is non-null; otherwise the array is used, which
			// is the path taken for objects built by the array constructor.
			if (collection != null)
				return Restrictions.in(handleAlias(criteriaAltador, campo), collection);
			else
				return  Restrictions.in(handleAlias(criteriaAltador, campo), array);
		}
	}

	/**
	 * Shared holder for one property name and one comparison value; each subclass sets both fields
	 * in its constructor and reads them in create.
	 */
	static abstract class SimpleCiterion extends AbstractCriterion {
		String propertyName;
		Object value;

	}

	/**
	 * Base for criteria whose property names must be qualified with the alias of the
	 * ICriteriaAltador they are resolved against.
	 */
	static abstract class AbstractCriterion implements IAltadorCriterion {

		/**
		 * Prefixes the alias and a dot unless the name already begins with the alias text. With
		 * alias "c", "name" becomes "c.name" and "c.name" stays as it is. With a null alias every
		 * name passes through unchanged. A null propertyName with a non-null alias throws
		 * NullPointerException from startsWith.
		 */
		String handleAlias(ICriteriaAltador criteria, String propertyName) {
			if ((criteria.getAlias() != null) && !propertyName.startsWith(criteria.getAlias()))
				return criteria.getAlias() + "." + propertyName;
			return propertyName;
		}
	}

	/**
	 * Equality on the aliased property; NeCriterion, GeCriterion, GtCriterion, LeCriterion and
	 * LtCriterion have the same shape, each with its own Restrictions call.
	 */
	static class EqCriterion extends SimpleCiterion {

		public EqCriterion(String propertyName, Object value) {
			super();
			this.propertyName = propertyName;
			this.value = value;
		}

		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return this.create(criteriaAltador, nativeCriteria);
		}

		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return Restrictions.eq(handleAlias(criteriaAltador, propertyName), value);
		}
	}
	static class NeCriterion extends SimpleCiterion {

		public NeCriterion(String propertyName, Object value) {
			super();
			this.propertyName = propertyName;
			this.value = value;
		}

		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return this.create(criteriaAltador, nativeCriteria);
		}

		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return Restrictions.ne(handleAlias(criteriaAltador, propertyName), value);
		}

	}
	/**
	 * Property greater than or equal to value, after alias handling.
	 */
	static class GeCriterion extends SimpleCiterion {

		public GeCriterion(String propertyName, Object value) {
			super();
			this.propertyName = propertyName;
			this.value = value;
		}

		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return create(criteriaAltador, nativeCriteria);
		}

		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return Restrictions.ge(handleAlias(criteriaAltador, propertyName), value);
		}

	}
	/**
	 * Property strictly greater than value, after alias handling.
	 */
	static class GtCriterion extends SimpleCiterion {

		public GtCriterion(String propertyName, Object value) {
			super();
			this.propertyName = propertyName;
			this.value = value;
		}

		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return create(criteriaAltador, nativeCriteria);
		}

		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return Restrictions.gt(handleAlias(criteriaAltador, propertyName), value);
		}

	}
	/**
	 * Property less than or equal to value, after alias handling.
	 */
	static class LeCriterion extends SimpleCiterion {

		public LeCriterion(String propertyName, Object value) {
			super();
			this.propertyName = propertyName;
			this.value = value;
		}

		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return create(criteriaAltador, nativeCriteria);
		}

		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return Restrictions.le(handleAlias(criteriaAltador, propertyName), value);
		}
	}
	/**
	 * Property strictly less than value, after alias handling.
	 */
	static class LtCriterion extends SimpleCiterion {
		public LtCriterion(String propertyName, Object value) {
			super();
			this.propertyName = propertyName;
			this.value = value;
		}

		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return create(criteriaAltador, nativeCriteria);
		}

		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return Restrictions.lt(handleAlias(criteriaAltador, propertyName), value);
		}
	}

	/**
	 * Raw SQL restriction that implements IAltadorCriterion directly instead of extending
	 * AbstractCriterion, so no alias is added and the SQL text reaches Hibernate exactly as given.
	 */
	static class SqlCriterion implements IAltadorCriterion {

		private String sql;
		private Object[] valueArray;
		private Type[] typeArray;
		private Object value;
		private NullableType type;

		public SqlCriterion(String sql) {
			this.sql = sql;
		}

		public SqlCriterion(String sql, Object[] valueArray, Type[] typeArray) {
			this.sql = sql;
			this.valueArray = valueArray;
			this.typeArray = typeArray;
		}

		/**
		 * Single-parameter form; the first argument is stored as the SQL text, not as a property
		 * name.
		 */
		public SqlCriterion(String campo, Object value, NullableType type) {
			this.sql = campo;
			this.value = value;
			this.type = type;
		}

		@Override
		public Criterion resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			return create(criteriaAltador, nativeCriteria);
		}

		@Override
		public Criterion create(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			Criterion sqlRestriction;
			// The array form takes priority. Otherwise a non-null value selects the
			// single-parameter form, while a null value, or the plain constructor, selects the
			// form without parameters.
			if (valueArray != null) {
				sqlRestriction = Restrictions.sqlRestriction(sql, valueArray, typeArray);
			} else {
				if (value != null)
					sqlRestriction = Restrictions.sqlRestriction(sql, value, type);
				else
					sqlRestriction = Restrictions.sqlRestriction(sql);
			}
			return sqlRestriction;
		}
	}


	/**
	 * The factory methods only capture their arguments; nothing is checked or built until the
	 * returned wrapper is resolved.
	 */
	public static IAltadorCriterion eq(String propertyName, Object value) {
		return new EqCriterion(propertyName, value);
	}

	public static IAltadorCriterion ne(String propertyName, Object value) {
		return new NeCriterion(propertyName, value);
	}
	public static IAltadorCriterion sqlRestriction(String sql) {
		return new SqlCriterion(sql);
	}

	public static IAltadorCriterion ge(String campo, Object valor) {
		return new GeCriterion(campo, valor);
	}

	public static IAltadorCriterion le(String campo, Object valor) {
		return new LeCriterion(campo, valor);
	}
	public static IAltadorCriterion gt(String campo, Object valor) {
		return new GtCriterion(campo, valor);
	}
	public static IAltadorCriterion lt(String campo, Object valor) {
		return new LtCriterion(campo, valor);
	}

	/**
	 * Takes a raw Collection and passes it straight to the InCriterion collection constructor; the
	 * array overload further down uses the other constructor.
	 */
	public static IAltadorCriterion in(String campo, Collection collection) {
		return new InCriterion(campo, collection);
	}

	public static IAltadorCriterion ilike(String campo, String valor, MatchMode anywhere) {
		return new ILikeCriterion(campo, valor, anywhere);
	}
	public static IAltadorCriterion and(IAltadorCriterion addRestriction,IAltadorCriterion addRestriction2) {
		return new AndCriterion(addRestriction, addRestriction2);
	}

	public static IAltadorCriterion or(IAltadorCriterion addRestriction,IAltadorCriterion addRestriction2) {
		return new OrCriterion(addRestriction, addRestriction2);
	}

	/**
	 * Either bound may be null to get a one-sided comparison, as traced in
	 * BetweenCriterion.create.
	 */
	public static IAltadorCriterion between(String campo, Object lowerValue, Object upperValue) {
		return new BetweenCriterion(campo, lowerValue, upperValue);
	}

	/**
	 * Returns the concrete type so the caller can add children before the disjunction is resolved.
	 */
	public static DisjunctionCriterion disjunction() {
		return new DisjunctionCriterion();
	}

	public static IAltadorCriterion in(String campo, Object[] array) {
		return new InCriterion(campo, array);
	}

	/**
	 * valor must be a String at run time, and the match mode is START.
	 */
	public static IAltadorCriterion ilike(String campo, Object valor) {
		return new ILikeCriterion(campo, valor);
	}

	public static IAltadorCriterion isNotNull(String propertyName) {
		return new IsNotNullCriterion(propertyName);
	}

	public static IAltadorCriterion isNull(String propertyName) {
		return new IsNullCriterion(propertyName);
	}
	public static IAltadorCriterion idEq(Object value) {
		return new IdEqCriterion(value);
	}

	public static IAltadorCriterion sqlRestriction(String sql, Object[] valueArray, Type[] typeArray) {
		return new SqlCriterion(sql, valueArray, typeArray);
	}
	/**
	 * Binds one value with its Hibernate type; if value is null when resolved, value and type are
	 * ignored and the SQL runs without parameters.
	 */
	public static IAltadorCriterion sqlRestriction(String campo, Object value, NullableType type) {
		return new SqlCriterion(campo, value, type);
	}

	/**
	 * Any wrapper can be negated, including the composites built by and, or and disjunction.
	 */
	public static IAltadorCriterion not(IAltadorCriterion eq) {
		return new NotCriterion(eq);
	}
}
