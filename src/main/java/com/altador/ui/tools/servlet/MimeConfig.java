/*
 * Maps file extensions to content types using a list of MimeType entries. The list is loaded from
 * the classpath file mime-config.xml through XStream and kept as one static instance.
 * getContentType looks up an extension map that is built on first use. getExtension scans the list
 * in order and returns the first entry whose content type matches.
 */
package com.altador.ui.tools.servlet;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MimeConfig
{

	/**
	 * Filled by the first getCurrentInstance call, unless setCurrentInstance supplied an instance
	 * before that.
	 */
	private static MimeConfig			currentInstance;
	private List<MimeType>				mimes;
	private Map<String, MimeType>	extensionMap;

	public String getContentType(String extension)
	{
		Map<String, MimeType> map = getMap();

		if(map.get(extension)!=null)
		{
			return map.get(extension).getContentType();
		}

		return null;
	}

	private synchronized Map<String, MimeType> getMap()
	{
		// Built once per instance from mimes. When two entries share an extension, the later one
		// replaces the earlier, and setMimes calls made after the map is built don't change it.
		if(extensionMap == null)
		{
			extensionMap = new HashMap<>();
			for(MimeType mimeType : getMimes())
			{
				extensionMap.put(mimeType.getExtension(), mimeType);
			}
		}
		return extensionMap;
	}

	public String getExtension(String contentType)
	{
		for(MimeType mimeType : getMimes())
		{
			if(contentType.equals(mimeType.getContentType()))
			{
				return mimeType.getExtension();
			}
		}

		return null;
	}

	public void setMimes(List<MimeType> mimes)
	{
		this.mimes = mimes;
	}

	public List<MimeType> getMimes()
	{
		return mimes;
	}

	public static void setCurrentInstance(MimeConfig currentInstance)
	{
		MimeConfig.currentInstance = currentInstance;
	}

	public static MimeConfig getCurrentInstance()
	{
		if(currentInstance == null)
		{
			InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("com/altador/ui/tools/servlet/mime-config.xml");
			
			try
			{
				try
				{
					currentInstance = (MimeConfig) getXStreamMime().fromXML(is);
				}
				finally
				{
					is.close();
				}
			}
			catch(Exception e)
			{
				// Any read or parse failure, including a missing resource that leaves the stream
				// null, surfaces as a RuntimeException.
				throw new RuntimeException(e);
			}
		}
		return currentInstance;
	}

	private static XStream getXStreamMime()
	{
		XStream xStream = new XStream(new DomDriver());
		xStream.alias("mime-config", MimeConfig.class);
		xStream.alias("mime-type", MimeType.class);
		// Lets mime-type elements sit directly under mime-config, without a wrapper element for
		// mimes.
		xStream.addImplicitCollection(MimeConfig.class, "mimes");
		return xStream;
	}
}
