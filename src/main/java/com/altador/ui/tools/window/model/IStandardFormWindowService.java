/*
 * Deprecated contract to persist an entity, remove a list of them, and fetch one completely by int
 * id.
 */
package com.altador.ui.tools.window.model;

import java.util.List;

@Deprecated
public interface IStandardFormWindowService<T>
{
	@Deprecated
	public abstract T persist(T t);

	@Deprecated
	public abstract void remove(List<T> ts);

	@Deprecated
	public abstract T getComplete(int id);

}
