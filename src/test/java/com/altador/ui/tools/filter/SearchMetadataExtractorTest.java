/*
 * Checks that SearchMetadataExtractor turns the annotated fields of an entity class into search
 * descriptors, each with a display name, a dotted property path and a field-type object picked
 * from the Java type of the field. The tests cover the order of the descriptors, the settings each
 * field type carries, prefixing of paths, the default filter and column arrays, and looking up
 * mapped classes by simple name. Customer, Purchase and City come from SearchEntities, and Visit
 * is declared here.
 */
package com.altador.ui.tools.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.altador.ui.tools.filter.SearchEntities.City;
import com.altador.ui.tools.filter.SearchEntities.Customer;
import com.altador.ui.tools.filter.SearchEntities.Purchase;
import com.altador.ui.tools.filter.data.BooleanFieldType;
import com.altador.ui.tools.filter.data.DateFieldType;
import com.altador.ui.tools.filter.data.EnumeratorFieldType;
import com.altador.ui.tools.filter.data.HasMoreFieldType;
import com.altador.ui.tools.filter.data.NumberFieldType;
import com.altador.ui.tools.filter.data.SearchMetaDataDescriptor;
import com.altador.ui.tools.filter.data.SearchMetadataClass;
import com.altador.ui.tools.filter.data.SearchMetadataField;
import com.altador.ui.tools.filter.data.StringFieldType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SearchMetadataExtractorTest {

	@Test
	public void describesTheAnnotatedFieldsSortedByDisplayName() {
		// The empty third argument is the path prefix, so each path is the bare field name, or a
		// dotted chain for nested fields.
		List<SearchMetaDataDescriptor> descriptors = SearchMetadataExtractor.processClazz(Customer.class, "Clientes", "");

		List<String> described = new ArrayList<String>();
		for (SearchMetaDataDescriptor descriptor : descriptors) {
			// Packing the display name, path and type name into one string lets a single assertion
			// check order, paths and chosen types together.
			described.add(descriptor.getDisplayName() + "=" + descriptor.getPath() + ":" + descriptor.getFieldType().getClass().getSimpleName());
		}
		// The list is sorted alphabetically by display name, not by declaration order. The indexes
		// used below (0 Ativo, 1 Cadastro, 2 Compras, 3 Idade, 5 Nome, 7 Situacao) depend on this
		// order, so a new annotated field on Customer shifts them.
		assertEquals("[Ativo=active:BooleanFieldType, Cadastro=since:DateFieldType, Compras=purchases:HasMoreFieldType, "
				+ "Idade=age:NumberFieldType, Indicado por=referrer:HasMoreFieldType, Nome=name:StringFieldType, "
				+ "Nome Clientes=city.name:StringFieldType, Situacao=status:EnumeratorFieldType]", described.toString());

		assertEquals("BooleanItemRenderer", ((BooleanFieldType) descriptors.get(0).getFieldType()).getItemRender());
		DateFieldType since = (DateFieldType) descriptors.get(1).getFieldType();
		assertEquals("dd/MM/yyyy", since.getFormatPattern());
		assertEquals("dateFormat", since.getLabelFunction());
		assertEquals(Purchase.class, ((HasMoreFieldType) descriptors.get(2).getFieldType()).getClazz());
		assertEquals("0.00", ((NumberFieldType) descriptors.get(3).getFieldType()).getFormatPattern());
		// The order of the available operations matters: position 2 must be the ILIKE_ANYWHERE
		// operation.
		assertEquals("ILIKE_ANYWHERE", ((StringFieldType) descriptors.get(5).getFieldType()).getAvailableOperations().get(2));
		// Enum values map the display label to the constant name.
		assertEquals("BLOCKED", ((EnumeratorFieldType) descriptors.get(7).getFieldType()).getValues().get("Bloqueado"));
		assertArrayEquals(new String[] { "classification" }, descriptors.get(5).getClonnerPath());
		// A field with no cloner path gets an empty array, not null.
		assertEquals(0, descriptors.get(3).getClonnerPath().length);
	}

	/**
	 * Boxed Boolean and Short check that wrapper types map like primitives.
	 */
	@SearchMetadataClass
	public static class Visit {
		@SearchMetadataField(name = "Pago")
		Boolean paid;
		@SearchMetadataField(name = "Pessoas")
		Short people;
	}

	@Test
	public void describesBoxedFieldsOfAClassOutsideThePersistenceUnit() {
		List<SearchMetaDataDescriptor> descriptors = SearchMetadataExtractor.processClazz(Visit.class, "Visitas", "");

		// After sorting, Pago comes before Pessoas, so index 0 is the paid field.
		assertEquals(BooleanFieldType.class, descriptors.get(0).getFieldType().getClass());
		assertEquals(NumberFieldType.class, descriptors.get(1).getFieldType().getClass());
	}

	@Test
	public void prefixesTheGivenPath() {
		List<SearchMetaDataDescriptor> descriptors = SearchMetadataExtractor.processClazz(City.class, "Cidade", "customer.city");

		assertEquals(1, descriptors.size());
		// The prefix, a dot and the field name give the path: customer.city + . + name.
		assertEquals("customer.city.name", descriptors.get(0).getPath());
	}

	@Test
	public void defaultsAndClassesByName() {
		assertArrayEquals(new String[] { "name", "status" }, SearchMetadataExtractor.buscaFiltrosDefault(Customer.class));
		assertArrayEquals(new String[] { "name", "city.name" }, SearchMetadataExtractor.buscaColunasDefault(Customer.class));
		// A class with no search metadata gives null, not an empty array.
		assertNull(SearchMetadataExtractor.buscaFiltrosDefault(String.class));
		assertEquals(Purchase.class, SearchMetadataExtractor.getClazz("Purchase"));
		try {
			SearchMetadataExtractor.getClazz("Invoice");
			fail();
		} catch (RuntimeException e) {
			// An unknown simple name fails with a RuntimeException naming that class.
			assertEquals("Clazz Invoice não mapeada", e.getMessage());
		}
	}
}
