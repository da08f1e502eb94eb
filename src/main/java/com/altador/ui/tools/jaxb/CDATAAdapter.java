package com.altador.ui.tools.jaxb;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Wraps text in CDATA markers so the writer from JAXBHelper.getDataWriter emits it unescaped.
 */
public class CDATAAdapter extends XmlAdapter<String, String> {
	@Override
	public String marshal(String str) throws Exception {
		// A null value becomes the text "null" inside the markers.
		return new StringBuilder("<![CDATA[").append(str).append("]]>").toString();
	}
	@Override
	public String unmarshal(String str) throws Exception {
		// Removes only the markers around the whole text, so content holding them keeps them.
		if (str.startsWith("<![CDATA[") && str.endsWith("]]>")) {
			return str.substring("<![CDATA[".length(), str.length() - "]]>".length());
		}
		return str;
	}
}
