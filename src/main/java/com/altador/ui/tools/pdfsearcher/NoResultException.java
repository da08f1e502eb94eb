package com.altador.ui.tools.pdfsearcher;

/**
 * A busca não encontrou nenhuma página.
 */
public class NoResultException extends RuntimeException {

	private static final long serialVersionUID = 2590153722016227046L;

	/**
	 * Unchecked, so callers of a search need no throws clause for it.
	 */
	public NoResultException(String message) {
		super(message);
	}
}
