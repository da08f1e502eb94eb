/*
 * Checks that JAXBHelper marshals and unmarshals objects, wraps adapted fields in CDATA, and
 * validates against an XSD in both directions through several overloads. It also checks that
 * schema errors are collected with their positions and that external entities are not expanded. A
 * temporary schema is written once before all tests and shared by them.
 */
package com.altador.ui.tools.jaxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.junit.BeforeClass;
import org.junit.Test;

public class JAXBHelperTest {

	/**
	 * Field access maps the public fields directly, and JAXB needs the public no-argument
	 * constructor to unmarshal.
	 */
	@XmlRootElement
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Note {
		public int id;
		/**
		 * CDATAAdapter makes the body text come out inside a CDATA section instead of being
		 * escaped.
		 */
		@XmlJavaTypeAdapter(CDATAAdapter.class)
		public String body;

		public Note() {
		}

		Note(int id, String body) {
			this.id = id;
			this.body = body;
		}
	}

	private static File schema;

	@BeforeClass
	public static void writeSchema() throws Exception {
		// The schema requires id to be a positiveInteger followed by body, so ids of 0 and -4 both
		// fail validation.
		schema = File.createTempFile("note", ".xsd");
		Files.write(schema.toPath(), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
				+ "<xs:element name='note'><xs:complexType><xs:sequence>"
				+ "<xs:element name='id' type='xs:positiveInteger'/><xs:element name='body' type='xs:string'/>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void marshalsCdataAndReadsItBack() throws Exception {
		String xml = JAXBHelper.marshal(new Note(7, "<b>bold</b> & more"));

		// Inside CDATA the angle brackets and the ampersand stay literal.
		assertTrue(xml, xml.contains("<body><![CDATA[<b>bold</b> & more]]></body>"));
		// The newline before id shows the output is formatted.
		assertTrue(xml, xml.contains("\n<id>7</id>"));
		Note note = JAXBHelper.unmarshal(Note.class, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals("<b>bold</b> & more", note.body);
		assertEquals(7, note.id);
	}

	@Test
	public void splitsCdataEndInsideTheContent() throws Exception {
		String xml = JAXBHelper.marshal(new Note(1, "a]]>b"));

		// A CDATA end marker inside the content is split across two sections: a]]>b becomes a]]
		// closed by ]]>, then a new section holding >b.
		assertTrue(xml, xml.contains("<![CDATA[a]]]]><![CDATA[>b]]>"));
	}

	@Test
	public void validatesAgainstTheSchemaWhileWritingAndReading() throws Exception {
		String xml = JAXBHelper.marshal(new Note(3, "text"), schema.getPath());

		// Four overloads: class, text and schema path; text, schema URL and class; stream plus
		// extra context classes; and a null URL, which skips validation.
		Note byPath = JAXBHelper.unmarshal(Note.class, xml, schema.getPath());
		Note byUrl = JAXBHelper.unmarshal(xml, schema.toURI().toURL(), Note.class);
		Note byClasses = JAXBHelper.unmarshal(new ByteArrayInputStream(xml.getBytes()), Note.class, JAXBHelperTest.class);
		Note noSchema = JAXBHelper.unmarshal(xml, null, Note.class);
		assertEquals("text", byPath.body);
		assertEquals("text", byUrl.body);
		assertEquals(3, byClasses.id);
		assertEquals(3, noSchema.id);
	}

	@Test
	public void reportsEachSchemaErrorWithItsPosition() throws Exception {
		try {
			JAXBHelper.unmarshal(Note.class, "<note>\n<id>-4</id>\n<body>b</body></note>", schema.getPath());
			fail();
		} catch (SchemaValidationExeption e) {
			assertEquals(e.getErrors().toString(), 1, e.getErrors().size());
			assertTrue(e.getErrors().get(0), e.getErrors().get(0).contains("(linha 2, coluna"));
		}
		try {
			// Marshalling validates too, so an id of 0 is rejected before any output is returned.
			JAXBHelper.marshal(new Note(0, "zero"), schema.getPath());
			fail();
		} catch (SchemaValidationExeption e) {
			assertFalse(e.getErrors().isEmpty());
		}
	}

	@Test
	public void doesNotReadExternalEntities() throws Exception {
		File secret = File.createTempFile("secret", ".txt");
		Files.write(secret.toPath(), "top-secret".getBytes(StandardCharsets.UTF_8));
		// The DOCTYPE declares an entity that points to a local temp file.
		String xml = "<?xml version='1.0'?><!DOCTYPE note [<!ENTITY x SYSTEM '" + secret.toURI()
				+ "'>]><note><id>1</id><body>&x;</body></note>";

		Note note = JAXBHelper.unmarshal(Note.class, new ByteArrayInputStream(xml.getBytes()));

		// String.valueOf still works if the unresolved entity leaves body null.
		assertFalse(String.valueOf(note.body).contains("top-secret"));
	}
}
