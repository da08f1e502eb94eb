/*
 * A node of the window tree with a label, parent, children, separator flag and path. accept hands
 * the node to an IWindowVisitor along with an extra argument.
 */
package com.altador.ui.tools.window.model;

import java.util.Collection;

public interface IWindowNode
{
	public String getLabel();

	public void setLabel(String label);

	public IWindowNode getParent();

	public void setParent(IWindowNode parent);

	public Collection<IWindowNode> getChildren();

	public Object accept(IWindowVisitor visitor, Object obj);

	public void setSeparator(boolean separator);

	public boolean getSeparator();

	public void setPath(String path);

	public String getPath();
}
