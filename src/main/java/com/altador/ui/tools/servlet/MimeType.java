/*
 * One extension-to-content-type pair, filled by XStream from a mime-type element in the MimeConfig
 * XML.
 */
package com.altador.ui.tools.servlet;

public class MimeType 
{
	private String extension;
	private String contentType;
	
	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public String getExtension()
	{
		return extension;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public String getContentType()
	{
		return contentType;
	}
}
