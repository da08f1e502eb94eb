/*
 * Comparison kinds a filter definition can ask for, including ranges.
 */
package com.altador.ui.tools.filter;

public enum EnTipoComparacao {

	EQ, NE, ILIKE_ANYWHERE, ILIKE_START, ILIKE_END, ILIKE_EXACT, GT, LT, GE, LE, IN, SKIP, DISJUNCTION, IS_NULL, IS_NOT_NULL, AND, OR, BETWEEN

}
