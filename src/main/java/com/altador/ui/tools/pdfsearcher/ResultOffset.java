package com.altador.ui.tools.pdfsearcher;

import java.io.Serializable;

/**
 * Posição de um resultado no texto da página: do primeiro ao último caractere.
 */
public class ResultOffset implements Serializable {

	private static final long serialVersionUID = -1719388398925346186L;

	/**
	 * Both are 0 until set; nothing here checks that start is not after end.
	 */
	private int start;
	private int end;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}
}
