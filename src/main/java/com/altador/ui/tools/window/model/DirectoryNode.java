/*
 * A folder node of the window tree that holds a label, a parent and child nodes, and sends
 * visitors to visit(DirectoryNode). setPath adds to a list of paths rather than replacing one
 * value, and getPath always returns an empty string. The separator setting is ignored and always
 * reads false.
 */
package com.altador.ui.tools.window.model;

import java.util.ArrayList;
import java.util.Collection;

public class DirectoryNode implements IWindowNode
{
	private Collection<IWindowNode>				children	= new ArrayList<>();
	private IWindowNode							parent;
	private String								label;
	private Collection<String> paths = new ArrayList<>();

	@Override
	public String getPath() 
	{
		return "";
	}

	public Collection<String> getPaths()
	{
		return paths;
	}
	
	@Override
	public void setPath(String path)
	{
		paths.add(path);
	}
	
	@Override
	public Object accept(IWindowVisitor visitor, Object obj)
	{
		return visitor.visit(this, obj);
	}

	/**
	 * Returns the live list, so nodes added through it become children of this node.
	 */
	@Override
	public Collection<IWindowNode> getChildren()
	{
		return children;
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
		
	}

	@Override
	public boolean getSeparator()
	{
		return false;
	}
}
