/*
 * Three Hibernate-mapped classes carrying search annotations, used by SearchHelperTest. There is a
 * city; a customer that links to a city, to a referring customer and to its purchases; and a
 * purchase owned by one customer. Fields are package-private so the test can fill them directly.
 */
package com.altador.ui.tools.filter;

import com.altador.ui.tools.filter.data.CollectionClazz;
import com.altador.ui.tools.filter.data.SearchMetadataClass;
import com.altador.ui.tools.filter.data.SearchMetadataEnumerator;
import com.altador.ui.tools.filter.data.SearchMetadataField;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The calling application's entities, listed in the tests' META-INF/persistence.xml.
 */
public class SearchEntities {

	/**
	 * Saved by name (EnumType.STRING on Customer.status), and the test filters it with the string
	 * "BLOCKED".
	 */
	public enum Status {
		REGULAR, BLOCKED
	}

	@Entity
	@SearchMetadataClass(filterComponentName = "CityFilter")
	public static class City {
		@Id
		Long id;
		@SearchMetadataField(name = "Nome")
		String name;
		/**
		 * cityCode has no SearchMetadataField, yet the test filters and orders by city.cityCode.
		 */
		String cityCode;
	}

	/**
	 * defaultColumns can name a path through an association, as city.name does here.
	 */
	@Entity
	@SearchMetadataClass(defaultFilters = { "name", "status" }, defaultColumns = { "name", "city.name" })
	public static class Customer {
		@Id
		Long id;
		@SearchMetadataField(name = "Nome", clonnerPath = "classification")
		String name;
		@SearchMetadataField(name = "Idade")
		int age;
		@SearchMetadataField(name = "Cadastro")
		@Temporal(TemporalType.DATE)
		Date since;
		@SearchMetadataField(name = "Ativo")
		boolean active;
		@SearchMetadataField(name = "Situacao")
		@SearchMetadataEnumerator({ "Regular", "Bloqueado" })
		@Enumerated(EnumType.STRING)
		Status status;
		@SearchMetadataField(name = "Cidade", ommit = true)
		@ManyToOne
		City city;
		@SearchMetadataField(name = "Indicado por")
		@ManyToOne
		Customer referrer;
		// Purchase is given as the element type both in the field annotation and in
		// CollectionClazz. mappedBy makes this the inverse side of Purchase.customer.
		@SearchMetadataField(name = "Compras", collectionClazz = Purchase.class)
		@CollectionClazz(collectionClazz = Purchase.class)
		@OneToMany(mappedBy = "customer")
		List<Purchase> purchases;
		// classification has no search annotation; name's clonnerPath points at it, and the test
		// filters on it directly.
		String classification;
	}

	@Entity
	@SearchMetadataClass
	public static class Purchase {
		@Id
		Long id;
		@SearchMetadataField(name = "Valor")
		int amount;
		@ManyToOne
		Customer customer;
	}
}
