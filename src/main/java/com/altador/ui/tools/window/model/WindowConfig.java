/*
 * Holds the list of Window entries. The list starts empty, so getWindows returns null only after
 * setWindows(null).
 */
package com.altador.ui.tools.window.model;

import java.util.ArrayList;

public class WindowConfig
{
	private ArrayList<Window>	windows	= new ArrayList<>();

	public void setWindows(ArrayList<Window> windows)
	{
		this.windows = windows;
	}

	public ArrayList<Window> getWindows()
	{
		return windows;
	}
}
