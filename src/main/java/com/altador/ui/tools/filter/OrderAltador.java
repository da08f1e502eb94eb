/*
 * Builds sort orders that are applied later. asc and desc store a field name, and resolve adds the
 * matching Hibernate Order to the native criteria, with the name qualified by the wrapper
 * criteria's alias.
 */
package com.altador.ui.tools.filter;

import com.altador.ui.tools.dataprovider.ICriteriaAltador;
import com.altador.ui.tools.dataprovider.IAltadorOrder;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;

public class OrderAltador {

	protected static class OrderAltadorCriterion implements IAltadorOrder {

		private final String campo;
		private final boolean asc;

		public OrderAltadorCriterion(String campo, boolean ascending) {
			this.campo = campo;
			this.asc = ascending;
		}

		@Override
		public void resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
			if(asc)
				nativeCriteria.addOrder(Order.asc(handleAlias(criteriaAltador, campo)));
			else
				nativeCriteria.addOrder(Order.desc(handleAlias(criteriaAltador, campo)));
		}
		
		/**
		 * With alias "c", "nome" becomes "c.nome" and "c.nome" stays the same. The test is plain
		 * text, so any name that already begins with the alias text is left alone. A null alias
		 * leaves every name unchanged.
		 */
		String handleAlias(ICriteriaAltador criteria, String propertyName){
			//Prefix the property with the criteria alias, unless it already starts with it.
			if(criteria.getAlias()!=null && !propertyName.startsWith(criteria.getAlias()))
				return criteria.getAlias() + "." + propertyName;
			else
				return propertyName;
		}
	}
	
	public static IAltadorOrder asc(String campo){
		return new OrderAltadorCriterion(campo, true);
	}
	
	public static IAltadorOrder desc(String campo){
		return new OrderAltadorCriterion(campo, false);
	}
		
}
