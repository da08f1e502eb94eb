/*
 * Serializable objects that expose an integer identifier for reading and writing.
 */
package com.altador.ui.tools.entity;

import java.io.Serializable;

public interface IIdentityObject extends Serializable{
	public void setId(int id);
	public int getId();
}
