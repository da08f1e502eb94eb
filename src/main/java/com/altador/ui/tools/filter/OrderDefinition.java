/*
 * Serializable holder for one sort request, a field name and a direction; the no-argument
 * constructor leaves ascending false.
 */
package com.altador.ui.tools.filter;

import java.io.Serializable;

public class OrderDefinition implements Serializable{

	private static final long serialVersionUID = -3949796133208022509L;
	
	private String campo;
	private boolean ascending;
	
	public OrderDefinition(){}
	
	public OrderDefinition(String campo, boolean ascending) {
		this.campo = campo;
		this.ascending = ascending;
	}
	public void setCampo(String campo) {
		this.campo = campo;
	}
	public String getCampo() {
		return campo;
	}
	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}
	public boolean getAscending() {
		return ascending;
	}
	
}
