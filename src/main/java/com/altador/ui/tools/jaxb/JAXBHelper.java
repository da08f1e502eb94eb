/*
 * Static helpers converting between XML and JAXB-bound objects, building a new JAXBContext on each
 * call. Every unmarshal reads through secureSource, a namespace-aware SAX reader with external
 * entities and external DTD loading off. The schema-aware variants attach an XSD Schema and a
 * ValidationEventCollector; when marshal or unmarshal throws and events were collected,
 * createException throws SchemaValidationExeption in place of the original error. Marshalling
 * writes through getDataWriter, whose escape handler emits text wrapped in CDATA markers as a real
 * CDATA section.
 */
package com.altador.ui.tools.jaxb;

import com.sun.xml.bind.marshaller.CharacterEscapeHandler;
import com.sun.xml.bind.marshaller.DataWriter;
import com.sun.xml.bind.marshaller.MinimumEscapeHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.MarshalException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.bind.util.ValidationEventCollector;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JAXBHelper {
	
	private static final String CDATA_START = "<![CDATA[";
	private static final String CDATA_END = "]]>";
	
	public static <T> T unmarshal(Class<T> clazz, InputStream is) throws JAXBException {
		JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		// The (T) cast is unchecked, so a result of another type fails only where the caller uses
		// it.
		return (T) unmarshaller.unmarshal(secureSource(is));
	}
	public static <T> T unmarshal(InputStream is, Class... classes) throws JAXBException {
		JAXBContext jaxbContext = JAXBContext.newInstance(classes);
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		return (T) unmarshaller.unmarshal(secureSource(is));
	}
	
	
	/**
	 * @param schemmaLocation Caso sejá passado null, nao realiza validacao.
	 * Caso contrário, este arquivo eh validado atravez do XSD
	 */
	public static <T> T unmarshal(String xml, URL schemmaLocation, Class... classToBeBound) throws JAXBException, SchemaValidationExeption, SAXException {
		// The text is encoded as UTF-8 bytes, so an XML declaration naming another encoding would
		// make the parser misread non-ASCII characters.
		ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
		return unmarshal(bais,schemmaLocation,classToBeBound);
	}	
	public static <T> T unmarshal(InputStream is, URL schemmaLocation, Class... classToBeBound) throws JAXBException, SchemaValidationExeption, SAXException {
		JAXBContext jaxbContext = JAXBContext.newInstance(classToBeBound);
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		// A null URL skips both validation and event collection.
		if(schemmaLocation!=null){
			ValidationEventCollector vec = new ValidationEventCollector();
			unmarshaller.setEventHandler(vec);
			unmarshaller.setSchema(createSchema(schemmaLocation));
			T retorno = null;
			// If unmarshalling fails and the collector holds events, createException throws
			// SchemaValidationExeption listing them and the UnmarshalException is dropped; with no
			// events the original exception propagates.
			try{
				retorno = (T)unmarshaller.unmarshal(secureSource(is));				
			}catch(UnmarshalException e){createException(vec); throw e;}
			return retorno;
		}
		return (T)unmarshaller.unmarshal(secureSource(is));
	}
	
	public static <T> String marshal(T obj)throws JAXBException {
		// A null obj throws NullPointerException here, before any marshalling.
		JAXBContext jaxbContext = JAXBContext.newInstance(obj.getClass());		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();		
		Marshaller marshaller = jaxbContext.createMarshaller();		
		// This is Marshaller.JAXB_FORMATTED_OUTPUT, asking for indented output.
		marshaller.setProperty("jaxb.formatted.output", true);
		// Writing through getDataWriter instead of the stream lets CDATA-wrapped strings come out
		// unescaped.
		marshaller.marshal(obj, getDataWriter(baos));
		// The writer encodes with the platform default charset and the bytes are decoded with it
		// too, so the string holds the same text on any default.
		return new String(baos.toByteArray());
	}
	
	/**
	 * Unlike the URL overload, the collector is installed even without a schema, and
	 * schemaLocation is a file path passed to createSchema(String).
	 */
	public static <T> T unmarshal(Class<T> clazz, String xml, String schemaLocation)throws JAXBException, SAXException, SchemaValidationExeption {
		JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		ValidationEventCollector vec = new ValidationEventCollector();
		unmarshaller.setEventHandler(vec);
		if (schemaLocation != null)
			unmarshaller.setSchema(createSchema(schemaLocation));
		T retorno = null;
		try{
			retorno = (T)unmarshaller.unmarshal(secureSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
		}catch(UnmarshalException e){createException(vec); throw e;}
		return retorno;
	}
	
	/**
	 * Fonte SAX que nao resolve entidades externas nem carrega DTDs externos.
	 */
	private static Source secureSource(InputStream is) throws JAXBException {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// JAXB binds elements by namespace, and a SAXParserFactory is not namespace-aware by
			// default.
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// If the parser does not recognize any of these three features, setFeature throws
			// SAXNotRecognizedException, which is reported as JAXBException.
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return new SAXSource(spf.newSAXParser().getXMLReader(), new InputSource(is));
		} catch (ParserConfigurationException | SAXException e) {
			throw new JAXBException(e);
		}
	}
	
	private static void createException(ValidationEventCollector vec) throws SchemaValidationExeption {
		ArrayList<String> erros = new ArrayList<String>();
		for (ValidationEvent event : vec.getEvents()) {
			String msg = event.getMessage();
			ValidationEventLocator locator = event.getLocator();
			// The locator gives -1 when a position is unknown, so a message may read "(linha -1,
			// coluna -1)".
			int line = locator.getLineNumber();
			int column = locator.getColumnNumber();
			erros.add(String.format("%s (linha %d, coluna %d)", msg, line, column));
		}
		// With no events nothing is thrown here and the caller rethrows its own exception.
		if(erros.size() > 0){
			throw new SchemaValidationExeption("Encontrados erros durante a validação do xml", erros);
		}
	}
	
	/**
	 * The string is read as a file-system path, not a URL.
	 */
	public static Schema createSchema(String schemaLocation) throws SAXException {
		return createSchema(new File(schemaLocation));
	}	
	public static Schema createSchema(File file) throws SAXException {
		SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		return sf.newSchema(file);
	}
	public static Schema createSchema(URL url) throws SAXException {
		SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		return sf.newSchema(url);
	}
	
	/**
	 * Validates during marshalling against the XSD at file path schemaLocation; a MarshalException
	 * with collected events becomes SchemaValidationExeption.
	 */
	public static <T> String marshal(T obj, String schemaLocation) throws JAXBException, SAXException, SchemaValidationExeption {
		JAXBContext jaxbContext = JAXBContext.newInstance(obj.getClass());
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();		
		Marshaller marshaller = jaxbContext.createMarshaller();
		
		marshaller.setProperty("jaxb.formatted.output", true);
		
		marshaller.setSchema(JAXBHelper.createSchema(schemaLocation));

		ValidationEventCollector vec = new ValidationEventCollector();
		marshaller.setEventHandler(vec);
		try{
			marshaller.marshal(obj, getDataWriter(baos));
		}catch(MarshalException e){createException(vec); throw e;}
		return new String(baos.toByteArray());
	}
	
	
	
	public static DataWriter getDataWriter(OutputStream out) {		
		PrintWriter printWriter = new PrintWriter(out);
		return new DataWriter(printWriter ,"UTF-8",
			new CharacterEscapeHandler() {
				// Arguments are the character buffer, start offset, length, whether the text is an
				// attribute value, and the target writer.
				public void escape(char[] ac, int i, int j, boolean flag, Writer writer) throws IOException {
					String text = new String(ac, i, j);
					// Only element text starting with "<![CDATA[" and ending with "]]>" is written
					// raw; the length check keeps the substring bounds valid. Example: a value
					// "a<b" wrapped by CDATAAdapter as "<![CDATA[a<b]]>" is written as is, where
					// escaping would have turned the markers and the < into entities.
					if (!flag && text.length() >= CDATA_START.length() + CDATA_END.length()
							&& text.startsWith(CDATA_START) && text.endsWith(CDATA_END)) {
						String content = text.substring(CDATA_START.length(), text.length() - CDATA_END.length());
						writer.write(CDATA_START);
						// A "]]>" inside the content would end the section early, so it is split:
						// content "x]]>y" is written "<![CDATA[x]]]]><![CDATA[>y]]>", which a
						// parser reads back as "x]]>y".
						writer.write(content.replace(CDATA_END, "]]" + CDATA_END + CDATA_START + ">"));
						writer.write(CDATA_END);
					} else {
						// Attribute values and all other text get standard minimal escaping of
						// markup characters such as & and <.
						MinimumEscapeHandler.theInstance.escape(ac, i, j, flag, writer);
					}
				}				
			});
	}
	
}
