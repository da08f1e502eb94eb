/*
 * A leaf node of the window tree: it holds a label, a path, a separator flag and a parent link set
 * by the caller, and sends visitors to their overload for this type.
 */
package com.altador.ui.tools.window.model;

import java.util.ArrayList;
import java.util.Collection;

public class ExecWindowNode implements IWindowNode
{
	private IWindowNode							parent;
	private String								label;
	private String								path;
	private boolean								separator;

	@Override
	public String getPath()
	{
		return path;
	}

	@Override
	public void setPath(String path)
	{
		this.path = path;
	}

	@Override
	public Object accept(IWindowVisitor visitor, Object obj)
	{
		// Passing this picks the visitor's ExecWindowNode overload at compile time, and the
		// visitor's result is returned unchanged.
		return visitor.visit(this, obj);
	}

	@Override
	public Collection<IWindowNode> getChildren()
	{
		// Each call returns a new empty list, so anything added to it never reaches the node.
		return new ArrayList<>();
	}

	@Override
	public IWindowNode getParent()
	{
		return parent;
	}

	@Override
	public String getLabel()
	{
		return label;
	}

	@Override
	public void setLabel(String label)
	{
		this.label = label;
	}

	@Override
	public void setParent(IWindowNode parent)
	{
		this.parent = parent;
	}

	@Override
	public void setSeparator(boolean separator)
	{
		this.separator = separator;
	}

	@Override
	public boolean getSeparator()
	{
		return separator;
	}
}
