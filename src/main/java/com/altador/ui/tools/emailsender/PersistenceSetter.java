/*
 * Copies the state of one object graph onto another by reflection, attribute by attribute, using
 * the names that a PersistenceSetterMap gives for each target class. For each name, set reads the
 * bean property from source and target and merges collection properties through mergeCollection.
 * It recurses through set for other properties, then writes the result back onto the target.
 * mergeCollection calls set for elements present on both sides, so the two methods recurse into
 * each other. All calls on one instance share a set of visited sources, which stops cycles.
 */
package com.altador.ui.tools.emailsender;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class PersistenceSetter {

	private static final Logger LOG = Logger.getLogger(PersistenceSetter.class);

	private PersistenceSetterMap map;

	/**
	 * Holds the sources this instance has already merged. It is never cleared, so a source seen
	 * again, even in a later top-level call, leaves its target untouched.
	 */
	private HashSet objects = new HashSet();

	public PersistenceSetter(PersistenceSetterMap map) {
		this.map = map;
	}

	public <E> E set(E target, E source) throws SetterException {
		// A null source yields null. A null target yields the source itself, which the caller then
		// writes onto the parent.
		if (source == null) {
			return null;
		}
		if (target == null) {
			return source;
		}

		// Membership uses the source's equals and hashCode, so equal but distinct sources also
		// count as visited.
		if (objects.contains(source)) {
			return target;
		}

		objects.add(source);

		Collection<String> attributes = map.getAttributes(target.getClass());
		// Classes without mapped attributes are not merged. The source simply replaces the target
		// in the parent.
		if (attributes == null) {
			LOG.debug("No attributes for: " + target.getClass().getName());
			return source;
		}
		try {
			for (Iterator iterator = attributes.iterator(); iterator.hasNext();) {
				String attrName = (String) iterator.next();
				LOG.debug(MessageFormat.format("Processing: {0}.{1}", target
						.getClass().getName(), attrName));
				// Each read method is looked up on its own object's class, so source and target
				// need only share the property name.
				Method readMethod = getReadMethod(source, attrName);
				Method targetReadMethod = getReadMethod(target, attrName);
				Object result = null;
				// Collection-typed properties are merged in place. Any other value, including a
				// nested bean, goes through set again.
				if (Collection.class.isAssignableFrom(readMethod
						.getReturnType())) {
					result = mergeCollection((Collection) targetReadMethod
							.invoke(target, (Object[]) null), (Collection) readMethod
							.invoke(source, (Object[]) null));
				} else {
					Object target_ = targetReadMethod
							.invoke(target, (Object[]) null);
					Object source_ = readMethod.invoke(source, (Object[]) null);
					result = set(target_, source_);
				}

				// The setter comes from the source's class but is invoked on the target. The
				// target must therefore be an instance of the declaring class; otherwise the
				// resulting IllegalArgumentException becomes a SetterException.
				Method writeMethod = getWriteMethod(source, attrName);

				writeMethod.invoke(target, result);
			}
		} catch (IllegalArgumentException e) {
			throw new SetterException(e);
		} catch (IntrospectionException e) {
			throw new SetterException(e);
		} catch (SetterException e) {
			throw new SetterException(e);
		} catch (IllegalAccessException e) {
			throw new SetterException(e);
		} catch (InvocationTargetException e) {
			throw new SetterException(e);
		}
		return target;
	}

	private Method getWriteMethod(Object source, String attrName)
			throws IntrospectionException, SetterException {
		PropertyDescriptor pd = getPropertyDescriptor(source, attrName);
		return pd.getWriteMethod();
	}

	private Method getReadMethod(Object source, String attrName)
			throws IntrospectionException, SetterException {
		PropertyDescriptor pd = getPropertyDescriptor(source, attrName);
		return pd.getReadMethod();
	}

	private PropertyDescriptor getPropertyDescriptor(Object source,
			String attrName) throws IntrospectionException, SetterException {
		// Scans the class's bean properties linearly. A name with no matching property raises
		// SetterException instead of returning null.
		BeanInfo beanInfo = Introspector.getBeanInfo(source.getClass());
		PropertyDescriptor[] pds = beanInfo.getPropertyDescriptors();
		for (int i = 0; i < pds.length; i++) {
			if (pds[i].getName().equals(attrName)) {
				return pds[i];
			}
		}
		throw new SetterException(MessageFormat.format("Canot find {0} in class {1}", attrName, source
				.getClass().getName()));
	}

	private Collection mergeCollection(Collection target, Collection source)
			throws SetterException {
		// A null source empties an existing target but keeps the same instance.
		if (source == null) {
			if (target != null) {
				target.clear();
				return target;
			} else {
				return null;
			}
		}
		if (target == null) {
			return source;
		}

		// Removals are gathered first and applied after the loop, because removing while iterating
		// target would break its iterator.
		HashSet deleteCollection = new HashSet();
		for (Iterator iterator = target.iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			if (!source.contains(object)) {
				LOG.debug(MessageFormat.format("Removed: {0}.{1}", target.getClass().getName(), object));
				deleteCollection.add(object);
			}
		}

		target.removeAll(deleteCollection);

		// Example: target [A1, B] and source [A2, C], with A1 equal to A2. B is removed, C is
		// appended, and A2 is merged into A1 through set.
		for (Iterator iterator = source.iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			if (!target.contains(object)) {
				LOG.debug(MessageFormat.format("Added: {0}.{1}", target.getClass().getName(), object));
				target.add(object);
			} else {
				// The copy keeps only the elements equal to object, and the first of them is taken
				// as its counterpart in the target.
				ArrayList l = new ArrayList(target);
				l.retainAll(Collections.singleton(object));
				Object target_ = l.get(0);

				LOG.debug(MessageFormat.format("Comparing: {0} and {1}", target, object));
				// For lists, the merged element is written where the equal target element stands.
				if (target instanceof List) {
					((List) target).set(((List) target).indexOf(target_), this.set(target_, object));
				} else if (target instanceof Set) {
					((Set) target).add(this.set(target_, object));
				} else {
					// Reached only when an element exists on both sides and the target is neither
					// a List nor a Set.
					throw new SetterException(MessageFormat.format("Unspected collection type: {0}", target
							.getClass().getName()));
				}
			}
		}
		return target;
	}
}
