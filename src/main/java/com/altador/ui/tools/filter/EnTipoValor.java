/*
 * Value kinds; getValor in FilterDefinition converts Integer for DOUBLE and BYTE.
 */
package com.altador.ui.tools.filter;

public enum EnTipoValor {
	INDEFINIDO, DOUBLE, INTEGER, STRING, BYTE
}
