/*
 * One visit overload per node type, each taking and returning a caller-defined Object.
 */
package com.altador.ui.tools.window.model;

public interface IWindowVisitor
{
	public Object visit(DirectoryNode directoryNode, Object obj);

	public Object visit(ExecWindowNode execWindowNode, Object obj);
}
