/*
 * Checks PersistenceSetter, which copies only the attributes that a PersistenceSetterMap lists for
 * each class from a source object graph onto a target, then returns the target. Item equality uses
 * id alone, so the list and set assertions compare ids, while the assertSame and qty checks show
 * which target objects were kept and updated. The map copies qty, but not id, for Item; Address
 * copies street; and each test chooses which Order attributes are copied.
 */
package com.altador.ui.tools.emailsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class PersistenceSetterTest {

	public static class Address {
		private String street;
		public String getStreet() { return street; }
		public void setStreet(String street) { this.street = street; }
	}

	public static class Item {
		private int id;
		private int qty;
		public Item() { }
		Item(int id, int qty) { this.id = id; this.qty = qty; }
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
		/**
		 * Only id counts here, which is why a list of Item(2, 0) equals a list holding an item
		 * whose qty is 9.
		 */
		@Override public boolean equals(Object o) { return o instanceof Item && ((Item) o).id == id; }
		@Override public int hashCode() { return id; }
	}

	public static class Order {
		private String name;
		private Address address;
		private List<Item> items = new ArrayList<Item>();
		private Set<Item> tags = new HashSet<Item>();
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Address getAddress() { return address; }
		public void setAddress(Address address) { this.address = address; }
		public List<Item> getItems() { return items; }
		public void setItems(List<Item> items) { this.items = items; }
		public Set<Item> getTags() { return tags; }
		public void setTags(Set<Item> tags) { this.tags = tags; }
	}

	private static PersistenceSetterMap map(String... orderAttributes) {
		PersistenceSetterMap map = new PersistenceSetterMap();
		map.put(Order.class, Arrays.asList(orderAttributes));
		map.put(Address.class, Arrays.asList("street"));
		map.put(Item.class, Arrays.asList("qty"));
		return map;
	}

	@Test
	public void mergesTheSourceGraphIntoTheTarget() throws Exception {
		Order target = new Order();
		Address address = new Address();
		target.setAddress(address);
		// Id 2 also appears in the source, with qty 9, while id 1 does not.
		Item kept = new Item(2, 1);
		target.getItems().addAll(Arrays.asList(new Item(1, 1), kept));
		Item keptTag = new Item(5, 1);
		target.getTags().addAll(Arrays.asList(keptTag, new Item(6, 1)));

		Order source = new Order();
		source.setName("new");
		source.setAddress(new Address());
		source.getAddress().setStreet("Main St");
		source.getItems().addAll(Arrays.asList(new Item(2, 9), new Item(3, 4)));
		source.getTags().addAll(Arrays.asList(new Item(5, 7), new Item(8, 1)));

		// Trace: target items [1, 2] and source [2, 3] give [2, 3]. Id 1 is dropped, the existing
		// object for id 2 stays and takes qty 9, and a new element is added for id 3. Tags {5, 6}
		// merged with {5, 8} give {5, 8}, and keptTag takes qty 7.
		Order result = new PersistenceSetter(map("name", "address", "items", "tags")).set(target, source);

		assertSame(target, result);
		assertEquals("new", target.getName());
		// The target's own Address object is kept and its street updated; the source's Address is
		// not put in its place.
		assertSame(address, target.getAddress());
		assertEquals("Main St", address.getStreet());
		assertEquals(Arrays.asList(new Item(2, 0), new Item(3, 0)), target.getItems());
		assertSame(kept, target.getItems().get(0));
		assertEquals(9, kept.getQty());
		assertEquals(new HashSet<Item>(Arrays.asList(new Item(5, 0), new Item(8, 0))), target.getTags());
		assertEquals(7, keptTag.getQty());
	}

	@Test
	public void mergesAReorderedListIntoTheEqualTargetElements() throws Exception {
		Order target = new Order();
		Item b = new Item(2, 1);
		Item c = new Item(3, 2);
		target.getItems().addAll(Arrays.asList(b, c));
		Order source = new Order();
		source.getItems().addAll(Arrays.asList(new Item(3, 20), new Item(4, 30), new Item(2, 10)));

		// Trace: target [2, 3] and source [3, 4, 2] give [2, 3, 4]. Existing elements keep their
		// order, the new id 4 is appended, and b and c take qty 10 and 20 from their equal source
		// elements.
		new PersistenceSetter(map("items")).set(target, source);

		assertEquals(Arrays.asList(new Item(2, 0), new Item(3, 0), new Item(4, 0)), target.getItems());
		assertSame(b, target.getItems().get(0));
		assertSame(c, target.getItems().get(1));
		assertEquals(10, b.getQty());
		assertEquals(20, c.getQty());
	}

	@Test
	public void failsOnAnAttributeTheClassLacks() throws Exception {
		try {
			// Order has no color property, so set throws SetterException; its message ends with
			// the text below, spelled as the code spells it.
			new PersistenceSetter(map("name", "color")).set(new Order(), new Order());
			fail();
		} catch (SetterException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("Canot find color in class " + Order.class.getName()));
		}
	}
}
