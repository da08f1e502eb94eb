/*
 * Runs SearchHelper and the criteria wrappers against a real MariaDB database, filled once per
 * class with two cities, four customers and two purchases. The entity manager is a lambda that
 * wraps a new Hibernate Criteria from the one shared session, so every test queries through that
 * session. Most checks go through search, which orders by name ascending, so the expected lists
 * are in name order. Data: Ana 30 Recife, Bruno 45 Natal BLOCKED and inactive, Carla 28 Recife,
 * Davi 52 with no city. Ana referred Bruno and Carla, and Bruno referred Davi.
 */
package com.altador.ui.tools.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.altador.ui.tools.dataprovider.CriteriaAltador;
import com.altador.ui.tools.dataprovider.IAltadorEntityManager;
import com.altador.ui.tools.dataprovider.ICriteriaAltador;
import com.altador.ui.tools.filter.SearchEntities.City;
import com.altador.ui.tools.filter.SearchEntities.Customer;
import com.altador.ui.tools.filter.SearchEntities.Purchase;
import com.altador.ui.tools.filter.SearchEntities.Status;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.type.IntegerType;
import org.hibernate.type.Type;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SearchHelperTest
{
	private static SessionFactory sessionFactory;
	private static Session session;
	private static IAltadorEntityManager em;

	@BeforeClass
	public static void fillDatabase() throws Exception
	{
		// create-drop builds the schema when the factory is built and drops it when the factory
		// closes.
		sessionFactory = new Configuration().addAnnotatedClass(City.class).addAnnotatedClass(Customer.class)
				.addAnnotatedClass(Purchase.class)
				.setProperty("hibernate.connection.driver_class", "org.mariadb.jdbc.Driver")
				.setProperty("hibernate.connection.url", MariaDb.url())
				.setProperty("hibernate.connection.username", "root")
				.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect")
				.setProperty("hibernate.hbm2ddl.auto", "create-drop").buildSessionFactory();
		session = sessionFactory.openSession();
		session.beginTransaction();
		City recife = city(1, "Recife");
		City natal = city(2, "Natal");
		Customer ana = customer(1, "Ana", 30, "2020-01-10", true, Status.REGULAR, recife, null);
		Customer bruno = customer(2, "Bruno", 45, "2019-05-20", false, Status.BLOCKED, natal, ana);
		customer(3, "Carla", 28, "2021-03-15", true, Status.REGULAR, recife, ana);
		customer(4, "Davi", 52, "2018-07-01", true, Status.REGULAR, null, bruno);
		// These are set after save but before commit; the session flushes changes to managed
		// objects at commit, so the values reach the database.
		recife.cityCode = "REC";
		natal.cityCode = "NAT";
		ana.classification = "A";
		bruno.classification = "B";
		purchase(1, ana, 100);
		purchase(2, ana, 250);
		session.getTransaction().commit();
		// Clearing detaches the saved objects, so later queries build new objects from the rows
		// instead of returning these ones.
		session.clear();
		em = clazz -> new CriteriaAltador(session.createCriteria(clazz));
	}

	@AfterClass
	public static void close()
	{
		session.close();
		sessionFactory.close();
	}

	private static City city(long id, String name)
	{
		City city = new City();
		city.id = id;
		city.name = name;
		session.save(city);
		return city;
	}

	private static Customer customer(long id, String name, int age, String since, boolean active, Status status, City city,
			Customer referrer) throws Exception
	{
		Customer customer = new Customer();
		customer.id = id;
		customer.name = name;
		customer.age = age;
		customer.since = new SimpleDateFormat("yyyy-MM-dd").parse(since);
		customer.active = active;
		customer.status = status;
		customer.city = city;
		customer.referrer = referrer;
		session.save(customer);
		return customer;
	}

	private static void purchase(long id, Customer customer, int amount)
	{
		Purchase purchase = new Purchase();
		purchase.id = id;
		purchase.customer = customer;
		purchase.amount = amount;
		session.save(purchase);
	}

	private static FilterDefinition filter(String campo, Object valor, EnTipoComparacao tipo)
	{
		return new FilterDefinition(campo, valor, tipo);
	}

	private static List<String> names(ICriteriaAltador criteria)
	{
		List<String> names = new ArrayList<String>();
		for (Object row : criteria.list())
		{
			names.add(((Customer) row).name);
		}
		return names;
	}

	private static List<String> search(FilterDefinition... filters)
	{
		return names(new SearchHelper(Customer.class, em).createCriteria(filters,
				new OrderDefinition[] { new OrderDefinition("name", true) }));
	}

	@Test
	public void searchesThroughAssociationsInTheGivenOrder()
	{
		// Ana referred Bruno and Carla. Ordering by city name descending puts Recife (Carla)
		// before Natal (Bruno).
		ICriteriaAltador criteria = new SearchHelper(Customer.class, em).createCriteria(
				new FilterDefinition[] { filter("referrer.name", "Ana", EnTipoComparacao.EQ) },
				new OrderDefinition[] { new OrderDefinition("city.name", false) });

		assertEquals(Arrays.asList("Carla", "Bruno"), names(criteria));

		criteria = em.createCriteria(Customer.class);
		// The helper adds its restriction straight to the criteria, through the city association;
		// only Bruno lives in Natal.
		new CreateCriteriaHelper(criteria, "c").addEq("city.name", "Natal");
		assertEquals(Arrays.asList("Bruno"), names(criteria));
	}

	@Test
	public void equalityConvertsStringsByFieldType()
	{
		// String values are converted to the field's type: "BLOCKED" to the enum, "45" to the int
		// age, and "250" to the amount of a purchase in the collection.
		assertEquals(Arrays.asList("Bruno"), search(filter("status", "BLOCKED", EnTipoComparacao.EQ)));
		assertEquals(Arrays.asList("Bruno"), search(filter("age", "45", EnTipoComparacao.EQ)));
		assertEquals(Arrays.asList("Ana"), search(filter("purchases.amount", "250", EnTipoComparacao.EQ)));
		assertEquals(Arrays.asList("Ana", "Carla", "Davi"), search(filter("name", "Bruno", EnTipoComparacao.NE)));
	}

	@Test
	public void inMatchesTheListAndNothingWhenEmpty()
	{
		// IN accepts a list or an array. Ages 30 and 28 give Ana and Carla, and an empty list
		// matches no rows.
		assertEquals(Arrays.asList("Ana", "Carla"), search(filter("age", Arrays.asList(30, 28), EnTipoComparacao.IN)));
		assertEquals(Arrays.asList("Bruno"), search(filter("age", new Object[] { 45 }, EnTipoComparacao.IN)));
		assertEquals(Collections.emptyList(), search(filter("age", new ArrayList<Integer>(), EnTipoComparacao.IN)));
	}

	@Test
	public void ilikeModes()
	{
		// Case-insensitive: only Carla contains "ar", only Bruno starts with "b", and Ana and
		// Carla end with "a".
		assertEquals(Arrays.asList("Carla"), search(filter("name", "AR", EnTipoComparacao.ILIKE_ANYWHERE)));
		assertEquals(Arrays.asList("Bruno"), search(filter("name", "b", EnTipoComparacao.ILIKE_START)));
		assertEquals(Arrays.asList("Ana", "Carla"), search(filter("name", "A", EnTipoComparacao.ILIKE_END)));
		// EXACT matches the whole name ignoring case, so "davi" matches but "dav" does not.
		assertEquals(Arrays.asList("Davi"), search(filter("name", "davi", EnTipoComparacao.ILIKE_EXACT)));
		assertEquals(Collections.emptyList(), search(filter("name", "dav", EnTipoComparacao.ILIKE_EXACT)));
	}

	@Test
	public void comparisonsAndRanges()
	{
		// Ages are 28, 30, 45 and 52: GT 45 leaves 52, LT 30 leaves 28, GE 45 gives 45 and 52, and
		// LE 30 gives 28 and 30.
		assertEquals(Arrays.asList("Davi"), search(filter("age", 45, EnTipoComparacao.GT)));
		assertEquals(Arrays.asList("Carla"), search(filter("age", 30, EnTipoComparacao.LT)));
		assertEquals(Arrays.asList("Bruno", "Davi"), search(filter("age", 45, EnTipoComparacao.GE)));
		assertEquals(Arrays.asList("Ana", "Carla"), search(filter("age", 30, EnTipoComparacao.LE)));
		// BETWEEN takes a two-element array: 29..50 matches 30 and 45. A null bound leaves only
		// the other, so ≤29 gives 28 and ≥46 gives 52.
		assertEquals(Arrays.asList("Ana", "Bruno"), search(filter("age", new Object[] { 29, 50 }, EnTipoComparacao.BETWEEN)));
		assertEquals(Arrays.asList("Carla"), search(filter("age", new Object[] { null, 29 }, EnTipoComparacao.BETWEEN)));
		assertEquals(Arrays.asList("Davi"), search(filter("age", new Object[] { 46, null }, EnTipoComparacao.BETWEEN)));
	}

	@Test
	public void combinedFilters()
	{
		// The array holds full filters, each with its own field. AND of active and Recife gives
		// Ana and Carla, since Davi is active but has no city. OR of age > 50 and BLOCKED gives
		// Bruno and Davi.
		assertEquals(Arrays.asList("Ana", "Davi"), search(filter("name", new Object[] { filter("name", "Ana", EnTipoComparacao.EQ),
				filter("name", "Davi", EnTipoComparacao.EQ) }, EnTipoComparacao.DISJUNCTION)));
		assertEquals(Arrays.asList("Ana", "Carla"), search(filter("active", new Object[] { filter("active", true, EnTipoComparacao.EQ),
				filter("city.name", "Recife", EnTipoComparacao.EQ) }, EnTipoComparacao.AND)));
		assertEquals(Arrays.asList("Bruno", "Davi"), search(filter("age", new Object[] { filter("age", 50, EnTipoComparacao.GT),
				filter("status", "BLOCKED", EnTipoComparacao.EQ) }, EnTipoComparacao.OR)));
		try
		{
			// A DISJUNCTION with an empty array throws a RuntimeException with the message
			// asserted below.
			search(filter("name", new Object[0], EnTipoComparacao.DISJUNCTION));
			fail();
		}
		catch (RuntimeException e)
		{
			assertEquals("Passado FilterDefinition de DISJUNCTION com array vazio", e.getMessage());
		}
	}

	@Test
	public void nestedDisjunctionsRepeatedPathNamesAndClassLikeFields()
	{
		FilterDefinition anaOrBruno = filter("name", new Object[] { filter("name", "Ana", EnTipoComparacao.EQ),
				filter("name", "Bruno", EnTipoComparacao.EQ) }, EnTipoComparacao.DISJUNCTION);
		// Ana or Bruno, OR'ed with age > 50, adds Davi. The same name field is used inside the
		// nested disjunction and outside it.
		assertEquals(Arrays.asList("Ana", "Bruno", "Davi"), search(filter("age", new Object[] { anaOrBruno,
				filter("age", 50, EnTipoComparacao.GT) }, EnTipoComparacao.OR)));
		assertEquals(Arrays.asList("Ana", "Bruno", "Carla"), search(filter("name", new Object[] { anaOrBruno,
				filter("age", 29, EnTipoComparacao.LT) }, EnTipoComparacao.DISJUNCTION)));
		// Built directly with RestrictionsAltador, without SearchHelper; its negation leaves Ana
		// and Bruno.
		RestrictionsAltador.DisjunctionCriterion carlaOrDavi = RestrictionsAltador.disjunction();
		carlaOrDavi.add(RestrictionsAltador.eq("name", "Carla"));
		carlaOrDavi.add(RestrictionsAltador.eq("name", "Davi"));
		assertEquals(Arrays.asList("Ana", "Bruno"), names(em.createCriteria(Customer.class)
				.add(RestrictionsAltador.not(carlaOrDavi)).addOrder(OrderAltador.asc("name"))));

		// No filters. Ordering by cityCode then name gives NAT (Bruno), then REC (Ana, Carla);
		// Davi, who has no city, is not in the result.
		assertEquals(Arrays.asList("Bruno", "Ana", "Carla"), names(new SearchHelper(Customer.class, em).createCriteria(null,
				new OrderDefinition[] { new OrderDefinition("city.cityCode", true), new OrderDefinition("name", true) })));
		assertEquals(Arrays.asList("Ana", "Carla"), search(filter("city.cityCode", "REC", EnTipoComparacao.EQ)));
		assertEquals(Arrays.asList("Ana"), search(filter("classification", "A", EnTipoComparacao.EQ)));
	}

	@Test
	public void nullsSkipsAndBlanks()
	{
		// The value true asks for the null test on the field. Only Davi has no city, and everyone
		// but Ana has a referrer.
		assertEquals(Arrays.asList("Davi"), search(filter("city", true, EnTipoComparacao.IS_NULL)));
		assertEquals(Arrays.asList("Bruno", "Carla", "Davi"), search(filter("referrer", true, EnTipoComparacao.IS_NOT_NULL)));
		// A blank string value and a null value are both skipped, so all four customers come back.
		assertEquals(Arrays.asList("Ana", "Bruno", "Carla", "Davi"), search(filter("name", " ", EnTipoComparacao.EQ),
				filter("age", null, EnTipoComparacao.EQ)));

		SearchHelper helper = new SearchHelper(Customer.class, em);
		// A SKIP filter adds no restriction; its value is kept under the field name, as
		// getSkippedFilters shows.
		assertEquals(4, helper.createCriteria(new FilterDefinition[] { filter("page", 2, EnTipoComparacao.SKIP) }).list().size());
		assertEquals(2, helper.getSkippedFilters().get("page"));
	}

	@Test
	public void projections()
	{
		SearchHelper helper = new SearchHelper(Customer.class, em);
		// Row count and sum come back as Long (30 + 45 + 28 + 52 = 155), while max keeps the
		// field's Integer type.
		assertEquals(Arrays.asList(4L), helper.createCriteria(null).setProjection(ProjectionsAltador.rowCount()).list());
		assertEquals(Arrays.asList(155L), helper.createCriteria(null).setProjection(ProjectionsAltador.sum("age")).list());
		assertEquals(Arrays.asList(52), helper.createCriteria(null).setProjection(ProjectionsAltador.max("age")).list());

		Map<Object, Object> byStatus = new HashMap<Object, Object>();
		// Each row is an array of [status, count]: three REGULAR and one BLOCKED.
		for (Object row : helper.createCriteria(null).setProjection(ProjectionsAltador.projectionsList()
				.add(ProjectionsAltador.groupProperty("status")).add(ProjectionsAltador.rowCount())).list())
		{
			byStatus.put(((Object[]) row)[0], ((Object[]) row)[1]);
		}
		assertEquals(3L, byStatus.get(Status.REGULAR));
		assertEquals(1L, byStatus.get(Status.BLOCKED));

		// The projection through city, ordered by name, gives Ana Recife, Bruno Natal and Carla
		// Recife; Davi has no city and is not in the result.
		ICriteriaAltador criteria = helper.createCriteria(null, new OrderDefinition[] { new OrderDefinition("name", true) });
		ProjectionFieldDefinition cityName = new ProjectionFieldDefinition();
		cityName.setField("city.name");
		assertEquals(Arrays.asList("Recife", "Natal", "Recife"), criteria.setProjection(cityName.execute(criteria)).list());
	}

	@Test
	public void restrictionsOutsideTheSearchHelper()
	{
		assertEquals(Arrays.asList("Bruno", "Carla", "Davi"), names(em.createCriteria(Customer.class)
				.add(RestrictionsAltador.not(RestrictionsAltador.eq("name", "Ana")))
				.addOrder(OrderAltador.asc("name"))));
		assertEquals(Arrays.asList("Bruno"), names(em.createCriteria(Customer.class).add(RestrictionsAltador.idEq(2L))));
		// {alias} is written in place of the root table's alias, and 40 is bound as an integer, so
		// ages 45 and 52 match.
		assertEquals(Arrays.asList("Bruno", "Davi"), names(em.createCriteria(Customer.class)
				.add(RestrictionsAltador.sqlRestriction("{alias}.age > ?", new Object[] { 40 }, new Type[] { IntegerType.INSTANCE }))
				.addOrder(OrderAltador.asc("name"))));
	}
}
