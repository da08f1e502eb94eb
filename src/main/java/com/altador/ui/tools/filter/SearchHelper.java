/*
 * Turns arrays of filter and order definitions into a criteria query for one entity class.
 * createCriteria gets a fresh criteria from the entity manager. Each filter is then either
 * recorded as skipped or turned into a restriction by createRestricion, which maps the comparison
 * type to a RestrictionsAltador call. Dotted field paths are first joined through the
 * CreateCriteriaHelper and rewritten to alias form, so restrictions and orders can reach
 * associations. For EQ, string values are converted to the target field's type by walking the path
 * through declared fields.
 */
package com.altador.ui.tools.filter;

import com.altador.ui.tools.dataprovider.ICriteriaAltador;
import com.altador.ui.tools.dataprovider.IAltadorCriterion;
import com.altador.ui.tools.dataprovider.IAltadorEntityManager;
import com.altador.ui.tools.filter.data.CollectionClazz;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.hibernate.criterion.MatchMode;

/**
 * Builds one ICriteriaAltador per createCriteria call from FilterDefinition and OrderDefinition
 * arrays; the criteria, its helper and the skipped filters persist on the instance, so one
 * SearchHelper serves one search at a time.
 */
public class SearchHelper
{
	private Class<?> clazz;
	private BeanInfo beanInfo;
	/**
	 * Bean properties of clazz keyed by property name, filled once by the constructor.
	 */
	private HashMap<String, PropertyDescriptor> properties;
	/**
	 * Holds campo to value for SKIP filters; it is never cleared, so entries from earlier
	 * createCriteria calls remain.
	 */
	private HashMap<String, Object> skippedFilters = new HashMap<String, Object>();
	private ICriteriaAltador criteria;
	private IAltadorEntityManager em;
	private CreateCriteriaHelper createCriteriaHelper;

	/**
	 * Introspection failure is rethrown unchecked, so a class that cannot be introspected cannot
	 * get a helper.
	 */
	public SearchHelper(Class<?> clazz, IAltadorEntityManager em)
	{
		this.clazz = clazz;
		this.em = em;
		try
		{
			beanInfo = Introspector.getBeanInfo(clazz);
			PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
			properties = new HashMap<>();

			for (int i = 0; i < propertyDescriptors.length; i++)
			{
				properties.put(propertyDescriptors[i].getName(), propertyDescriptors[i]);
			}
		}
		catch (IntrospectionException e)
		{
			throw new RuntimeException(e);
		}
	}

	public ICriteriaAltador createCriteria(FilterDefinition[] filters)
	{
		return createCriteria(filters, new OrderDefinition[] {});
	}

	public ICriteriaAltador createCriteria(FilterDefinition[] filters,
			OrderDefinition[] orders)
	{
		// Each call replaces criteria and createCriteriaHelper, so getCriteria afterwards refers
		// to the most recent search only.
		criteria = em.createCriteria(clazz);
		createCriteriaHelper = criteria.getCriteriaHelper();
		// Falls back to a helper built on this criteria when the criteria does not supply one.
		if(createCriteriaHelper == null){
			createCriteriaHelper = new CreateCriteriaHelper(criteria);
		}

		// With no filters and no orders the bare criteria is returned; with orders only, the empty
		// array makes the filter loop a no-op.
		if (filters == null || filters.length == 0)
		{
			filters = new FilterDefinition[] {};
			if (orders == null || orders.length == 0 )
			{
				return criteria;
			}
		}

		for (int i = 0; i < filters.length; i++)
		{
			FilterDefinition filter = filters[i];
			if (filter != null)
			{
				// SKIP filters add nothing to the query, and other filters with a null value are
				// ignored entirely.
				if(filter.getTipoComparacao() == EnTipoComparacao.SKIP){
					addSkippedFilter(filter);
				}
				else if (filter.getValor() != null)
				{
					addRestriction(filter, true);
				}
			}
		}

		if (orders != null)
		{
			for (int i = 0; i < orders.length; i++)
			{
				OrderDefinition order = orders[i];

				String campo = order.getCampo();
				// The join for a dotted order field must exist before addOrder asks the helper for
				// its alias.
				if (campo.contains("."))
				{
					this.createCriteriaHelper.createCriterias(order.getCampo());
				}

				this.addOrder(order);
			}
		}

		return criteria;
	}

	private void addOrder(OrderDefinition order){

		String campo = order.getCampo();
		if(campo.contains(".")){
			// Everything before the last dot is the association path, e.g. "a.b.c" has path "a.b",
			// which is swapped for its alias.
			String alias = campo.substring(0, campo.lastIndexOf("."));
			campo = createCriteriaHelper.getAlias(alias) + campo.substring(alias.length());
		}

		if (order.getAscending())
		{
			criteria.addOrder(OrderAltador.asc(campo));
		}
		else
		{
			criteria.addOrder(OrderAltador.desc(campo));
		}
	}

	private void addSkippedFilter(FilterDefinition filter)
	{
		this.skippedFilters.put(filter.getCampo(), filter.getValor());
	}

	/**
	 * Creates the join chain for the field first, because getActualField later looks up the alias
	 * of its association path; nested filters go through this too.
	 */
	private IAltadorCriterion addRestriction(FilterDefinition filter,
			boolean addCriteria)
	{
		createCriteriaHelper.createCriterias(filter.getCampo());
		return addRestriction(filter, filter.getCampo(),
				addCriteria);
	}

	private IAltadorCriterion createRestricion(FilterDefinition filter,
			String campo)
	{
		IAltadorCriterion criterion = null;
		// A null or blank string value becomes an always-true SQL restriction. Top-level filters
		// never arrive here with null, but nested AND, OR and DISJUNCTION members can.
		if (filter.getValor() == null)
		{
			return RestrictionsAltador.sqlRestriction("true");
		}
		else if (filter.getValor() instanceof String)
		{
			String string = (String) filter.getValor();
			if ("".equals(string.trim()))
			{
				return RestrictionsAltador.sqlRestriction("true");
			}
		}

		// The original dotted path is kept for getRealValue, which walks real field names, while
		// campo becomes the aliased form used in the criterion.
		String alias = campo;
		campo = getActualField(campo);

		switch (filter.getTipoComparacao())
		{
		case EQ:
			// Hibernate's "class" property (the field itself or the last segment of a path) has its
			// string value turned into a Class, not converted by field type.
			boolean containsClass = campo.equals("class") || campo.endsWith(".class");
			if (filter.getValor() instanceof String && !containsClass)
			{
				Object realValue = getRealValue(alias, filter.getValor());
				criterion = RestrictionsAltador.eq(campo, realValue);
			}
			else
			{
				if (containsClass)
				{
					Class<?> clazzValue = getClazzValue(filter.getValor());
					criterion = RestrictionsAltador.eq(campo, clazzValue);
				}
				else
				{
					criterion = RestrictionsAltador.eq(campo, filter.getValor());
				}
			}
			break;
		case NE:
			criterion = RestrictionsAltador.ne(campo, filter.getValor());
			break;
		case IN:
			// A non-empty collection or array is used directly; break exits the switch, so the
			// fallback below only runs when both checks fail.
			if(filter.getValor() instanceof Collection){
				Collection collection = (Collection) filter.getValor();
				if(collection.size() > 0){
					criterion = RestrictionsAltador.in(campo, collection);
					break;
				}
			}

			if(filter.getValor() instanceof Object[]){
				Object[] array = (Object[]) filter.getValor();
				if(array.length > 0){
					criterion = RestrictionsAltador.in(campo, array);
					break;
				}
			}

			// an empty IN list matches nothing
			criterion = RestrictionsAltador.sqlRestriction("false");
			break;
		case ILIKE_ANYWHERE:
			criterion = RestrictionsAltador.ilike(campo, (String) filter.getValor(),
					MatchMode.ANYWHERE);
			break;
		case ILIKE_START:
			criterion = RestrictionsAltador.ilike(campo, (String) filter.getValor(),
					MatchMode.START);
			break;
		case ILIKE_END:
			criterion = RestrictionsAltador.ilike(campo, (String) filter.getValor(),
					MatchMode.END);
			break;
		case ILIKE_EXACT:
			criterion = RestrictionsAltador.ilike(campo, (String) filter.getValor(),
					MatchMode.EXACT);
			break;
		case GT:
			criterion = RestrictionsAltador.gt(campo, filter.getValor());
			break;
		case LT:
			criterion = RestrictionsAltador.lt(campo, filter.getValor());
			break;
		case GE:
			criterion = RestrictionsAltador.ge(campo, filter.getValor());
			break;
		case LE:
			criterion = RestrictionsAltador.le(campo, filter.getValor());
			break;
		case DISJUNCTION:
			// Every element must be a FilterDefinition; each is built without being added, and
			// only the combined disjunction reaches the criteria.
			Object[] filters = (Object[]) filter.getValor();
			if (filters.length > 0)
			{
				RestrictionsAltador.DisjunctionCriterion disjunction = RestrictionsAltador.disjunction();
				for (int i = 0; i < filters.length; i++)
				{
					FilterDefinition fd = (FilterDefinition) filters[i];
					disjunction.add(addRestriction(fd, false));
				}
				criterion = disjunction;
			}
			else
			{
				throw new RuntimeException(
						"Passado FilterDefinition de DISJUNCTION com array vazio");
			}
			break;
		case IS_NULL:
			criterion = RestrictionsAltador.isNull(campo);
			break;
		case IS_NOT_NULL:
			criterion = RestrictionsAltador.isNotNull(campo);
			break;
		case AND:
			// Only elements 0 and 1 are combined; an array with fewer than two elements throws
			// ArrayIndexOutOfBoundsException.
			Object[] valoresAnd = (Object[]) filter.getValor();
			criterion = RestrictionsAltador.and(addRestriction((FilterDefinition) valoresAnd[0], false),
					addRestriction((FilterDefinition) valoresAnd[1], false));
			break;
		case OR:
			Object[] valoresOr = (Object[]) filter.getValor();
			criterion = RestrictionsAltador.or(addRestriction((FilterDefinition) valoresOr[0], false),
					addRestriction((FilterDefinition) valoresOr[1], false));
			break;
		case BETWEEN:
			Object[] valoresBetween = (Object[]) filter.getValor();
			// Element 0 is the lower bound and element 1 the upper bound.
			criterion = RestrictionsAltador.between(campo, valoresBetween[0], valoresBetween[1]);
			break;
		}
		return criterion;
	}

	private Class<?> getClazzValue(Object valor)
	{
		return SearchMetadataExtractor.getClazz((String) valor);
	}

	private Object getRealValue(String campo, Object valor){
		return getRealValue(this.clazz, campo.split("\\."), valor);
	}

	/**
	 * Consumes one path segment per call. For path owner.age with value "42", the field owner is
	 * found on clas, then the method recurses on its type with age; if age is int, it returns 42.
	 * Classes missing from getMappedClasses return the value unchanged. Candidates are the listed
	 * classes first, then clas itself, and the first that declares the segment decides. A leaf
	 * field that is not an enum, String or Integer-compatible falls through to the next candidate.
	 */
	private Object getRealValue(Class<?> clas, String[] path, Object valor)
	{
		List<Class<?>> clazzes = SearchMetadataExtractor.getMappedClasses().get(clas);

		if(clazzes != null){

			ArrayList<Class<?>> arrayList = new ArrayList<Class<?>>(clazzes);

			arrayList.add(clas);

			for(Class<?> mappedClazz : arrayList){

				try
				{
					Field field = mappedClazz.getDeclaredField(path[0]);

					String[] novoPath = new String[path.length - 1];
					for (int i = 0; i < novoPath.length; i++)
					{
						novoPath[i] = path[i + 1];
					}

					if (novoPath.length == 0)
					{
						if (valor != null)
						{
							if (field.getType().isEnum())
							{
								// A name that matches no constant throws IllegalArgumentException,
								// just as a non-numeric string throws NumberFormatException below.
								return Enum.valueOf(
										(Class<Enum>) field.getType(),
										(String) valor);
							}
							else if (field.getType().isAssignableFrom(Integer.class)
									|| field.getType().isAssignableFrom(int.class))
							{
								return Integer.parseInt((String) valor);
							}
							else if (field.getType().isAssignableFrom(String.class))
							{
								return valor;
							}
						}
						else
							return "";
					}
					else
					{
						if (Collection.class.isAssignableFrom(field.getType()))
						{
							// The declared collection type does not reveal its element class, so
							// the path can only continue through the class named in the
							// annotation.
							if (field.isAnnotationPresent(CollectionClazz.class))
							{
								CollectionClazz annotation = field.getAnnotation(CollectionClazz.class);
								return getRealValue(annotation.collectionClazz(),
										novoPath, valor);
							}
							else
							{
								throw new RuntimeException(
										"Foi solicitado o filtro para uma coleção que não esta annotada por @CollecionClazz");
							}
						}
						else
						{
							return getRealValue(field.getType(), novoPath, valor);
						}
					}
				} catch (SecurityException| NoSuchFieldException e)
				{
				}
			}

			return valor;
		}
		else{
			return valor;
		}
	}

	private String getActualField(String campo)
	{
		// A field containing a colon yields null; in the EQ branch, campo.equals would then throw
		// NullPointerException.
		if (campo.contains(":"))
			return null;

		// Same rewrite as addOrder: a.b.c becomes the alias of a.b followed by .c.
		if (campo.contains("."))
		{
			String alias = campo.substring(0, campo.lastIndexOf("."));
			return createCriteriaHelper.getAlias(alias) + campo.substring(alias.length());
		}
		else
		{
			return campo;
		}
	}

	private IAltadorCriterion addRestriction(FilterDefinition filter,
			String campo, boolean addCriteria)
	{
		IAltadorCriterion criterion = createRestricion(filter, campo);

		// Nested filters pass false so that only the combining criterion is added to the criteria.
		if (addCriteria)
		{
			this.criteria.add(criterion);
		}

		return criterion;
	}

	/**
	 * For a.b.c this returns the criteria of the join for a.b, creating it if needed; a path
	 * without a dot returns the root criteria. It needs a prior createCriteria, because
	 * createCriteriaHelper is only set there.
	 */
	public ICriteriaAltador getCriteria(String path){
		if(path.contains(".")){
			path = path.substring(0, path.lastIndexOf("."));
			return this.createCriteriaHelper.createCriterias(path).getCriteria();
		}else{
			return this.criteria;
		}
	}

	/**
	 * Returns the live map, so changes made by the caller are seen by this helper.
	 */
	public HashMap<String, Object> getSkippedFilters()
	{
		return skippedFilters;
	}
}
