/*
 * Checked wrapper through which JasperExecutor reports JasperReports and I/O failures to callers.
 */
package com.altador.ui.tools.report.executor;

public class JasperExecutorException extends Exception{

	private static final long serialVersionUID = 2054264136605992125L;

	public JasperExecutorException(Throwable e) {
		super(e);
	}

}
