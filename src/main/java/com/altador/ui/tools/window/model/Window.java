/*
 * Serializable bean describing one window entry, with an icon, icon name, menu path, path,
 * command, and shortcut and separator flags. Its setters store values as given, without checks.
 */
package com.altador.ui.tools.window.model;

import java.io.Serializable;

public class Window implements Serializable
{
	/**
	 * Fixed so the serialization version check doesn't depend on a hash computed from the class.
	 */
	private static final long	serialVersionUID	= 7382704887173084935L;
	private String				icon;
	private String				menuPath;
	private String				path;
	private boolean				shortcut;
	private boolean				separator;
	private String				iconName;
	private String				cmd;

	public String getIcon()
	{
		return icon;
	}

	public String getMenuPath()
	{
		return menuPath;
	}

	public String getPath()
	{
		return path;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public void setMenuPath(String menuPath)
	{
		this.menuPath = menuPath;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public void setShortcut(boolean shortcut)
	{
		this.shortcut = shortcut;
	}

	public boolean isShortcut()
	{
		return shortcut;
	}

	public void setSeparator(boolean separator)
	{
		this.separator = separator;
	}

	public boolean isSeparator()
	{
		return separator;
	}

	public void setIconName(String iconName)
	{
		this.iconName = iconName;
	}

	public String getIconName()
	{
		return iconName;
	}

	public void setCmd(String exec)
	{
		this.cmd = exec;
	}

	public String getCmd()
	{
		return cmd;
	}
}
