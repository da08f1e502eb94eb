/*
 * Serializable description of one filter condition: a field path, a value, a comparison kind and a
 * value kind. The value kind defaults to INDEFINIDO and only changes what getValor returns, which
 * lets an Integer stand for a double or a flag.
 */
package com.altador.ui.tools.filter;

import java.io.Serializable;

public class FilterDefinition implements Serializable{

	private static final long serialVersionUID = -7153494213828716397L;

	private String campo;
	private Object valor;
	private EnTipoComparacao tipoComparacao;
	private EnTipoValor tipoValor = EnTipoValor.INDEFINIDO;

	public FilterDefinition() {
	}

	public FilterDefinition(final String campo, final Object valor, final EnTipoComparacao tipoComparacao) {
		this.campo = campo;
		this.valor = valor;
		this.tipoComparacao = tipoComparacao;
	}
	public FilterDefinition(final String campo, final Object valor, final EnTipoComparacao tipoComparacao, EnTipoValor tipoValor) {
		this.campo = campo;
		this.valor = valor;
		this.tipoComparacao = tipoComparacao;
		this.tipoValor = tipoValor;
	}

	public void setCampo(final String campo) {
		this.campo = campo;
	}

	public String getCampo() {
		return campo;
	}

	public void setValor(final Object valor) {
		this.valor = valor;
	}

	public Object getValor() {
		// An Integer 3 with kind DOUBLE gives 3.0. With kind BYTE, any value above zero gives 1
		// and zero or a negative gives 0, so 5 gives 1 and -2 gives 0. Any other value or kind
		// returns the stored object unchanged, null included.
		if(valor instanceof Integer && this.getTipoValor() == EnTipoValor.DOUBLE ) {
			return new Double( ((Integer)valor).intValue() );
		} else if(valor instanceof Integer && this.getTipoValor() == EnTipoValor.BYTE ) {
			Byte b = (byte) 0;
			if( ((Integer)valor).intValue() > 0 )
				b = (byte) 1;
			return b;
		} else {
			return valor;
		}
	}

	public void setTipoComparacao(final EnTipoComparacao tipoComparacao) {
		this.tipoComparacao = tipoComparacao;
	}

	public EnTipoComparacao getTipoComparacao() {
		return tipoComparacao;
	}

	public EnTipoValor getTipoValor() {
		return tipoValor;
	}

	public void setTipoValor(final EnTipoValor tipoValor) {
		this.tipoValor = tipoValor;
	}

}
