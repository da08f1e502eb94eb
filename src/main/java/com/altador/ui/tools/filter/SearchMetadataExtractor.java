/*
 * Builds, by reflection, the sorted list of search descriptors (display name, dotted path, field
 * type and clonner paths) for a class marked with SearchMetadataClass. processClazz seeds a shared
 * static path stack and then processaClasse walks the declared fields. Plain fields become typed
 * descriptors through processaCampo and getTypeField. A relation to another annotated class
 * becomes one has-more descriptor, or, when marked ommit, is walked inline with its name pushed on
 * the stack. checaHerancaClasse follows the superclass and, under a relation, the subclasses taken
 * from a map built from META-INF/persistence.xml. The stack and the clonner list are static and
 * shared, so each push must be matched by a pop and each clonner count restored before returning.
 */
package com.altador.ui.tools.filter;

import com.altador.ui.tools.filter.data.BooleanFieldType;
import com.altador.ui.tools.filter.data.DateFieldType;
import com.altador.ui.tools.filter.data.EnumeratorFieldType;
import com.altador.ui.tools.filter.data.FieldType;
import com.altador.ui.tools.filter.data.HasMoreFieldType;
import com.altador.ui.tools.filter.data.NumberFieldType;
import com.altador.ui.tools.filter.data.SearchMetaDataDescriptor;
import com.altador.ui.tools.filter.data.SearchMetadataClass;
import com.altador.ui.tools.filter.data.SearchMetadataEnumerator;
import com.altador.ui.tools.filter.data.SearchMetadataField;
import com.altador.ui.tools.filter.data.StringFieldType;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.JoinColumn;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SearchMetadataExtractor {

	/**
	 * Orders descriptors by display name with String.compareTo, so the order is case-sensitive and
	 * follows character codes; processClazz uses it for the final sort.
	 */
	private static class SearchMetaDataDescriptorComparator implements Comparator<SearchMetaDataDescriptor> {
		@Override
		public int compare(SearchMetaDataDescriptor o1, SearchMetaDataDescriptor o2) {
			return o1.getDisplayName().compareTo(o2.getDisplayName());
		}
	}

	/**
	 * Returns the defaultFilters of the class's SearchMetadataClass annotation, or null when the
	 * class has none, so callers must tell null apart from an empty array.
	 */
	public static String[] buscaFiltrosDefault(Class<?> clazz) {
		if (clazz.isAnnotationPresent(SearchMetadataClass.class)) {
			SearchMetadataClass annotation = clazz.getAnnotation(SearchMetadataClass.class);
			return annotation.defaultFilters();
		} else {
			return null;
		}
	}

	/**
	 * Same as buscaFiltrosDefault but for defaultColumns; null again means the annotation is
	 * absent.
	 */
	public static String[] buscaColunasDefault(Class<?> clazz) {
		if (clazz.isAnnotationPresent(SearchMetadataClass.class)) {
			SearchMetadataClass annotation = clazz.getAnnotation(SearchMetadataClass.class);
			return annotation.defaultColumns();
		} else {
			return null;
		}
	}

	/**
	 * Returns the sorted descriptors for clazz, with every path prefixed by path. An empty path
	 * leaves the stack empty, which also makes concatenaDisplayName return the field names alone.
	 */
	public static List<SearchMetaDataDescriptor> processClazz(Class<?> clazz, String displayName, String path) {
		// The path stack and the clonner list are static and shared, so this method is not
		// reentrant and is not safe across threads. Both are reset here.
		SearchMetadataExtractor.stack.clear();
		SearchMetadataExtractor.listaClonners.clear();
		// Each segment goes to the front, so pollLast in montaPath reads them back in order: "a.b"
		// gives the stack [b, a], and a field x later gets the path "a.b.x".
		if (!path.equals("")) {
			String[] paths = path.split("\\.");
			for (String part : paths) {
				SearchMetadataExtractor.stack.offerFirst(part);
			}
		}
		List<SearchMetaDataDescriptor> lista = new ArrayList<SearchMetaDataDescriptor>();
		// The null last argument means there is no enclosing relation field, so the JoinColumn
		// skip and the subclass walk are both off at the top level.
		SearchMetadataExtractor.processaClasse(clazz, false, displayName, lista, null);
		Collections.sort(lista, new SearchMetaDataDescriptorComparator());
		return lista;
	}

	/**
	 * Current path segments, innermost at the head: push adds at the head and montaPath reads from
	 * the tail, where the outermost segment sits.
	 */
	protected static Deque<String> stack = new ArrayDeque<String>();

	/**
	 * Does nothing for a class without SearchMetadataClass, which also ends the superclass
	 * recursion at the first unannotated ancestor, such as Object. pai is the relation field that
	 * led here, or null at the top level.
	 */
	private static void processaClasse(Class<?> clazz, boolean ommit, String displayName,
			   List<SearchMetaDataDescriptor> lista,
			   Field pai) {
		if (clazz.isAnnotationPresent(SearchMetadataClass.class)) {
			Field[] campos = clazz.getDeclaredFields();
			for (int i = 0; i < campos.length; i++) {
				Field campo = campos[i];
				// Only a field whose JoinColumn name equals that of the relation field is skipped;
				// different names, or no JoinColumn on either side, are processed normally.
				if (pai != null && pai.isAnnotationPresent(JoinColumn.class) && campo.isAnnotationPresent(JoinColumn.class)) {
					JoinColumn paiJoinColumn = pai.getAnnotation(JoinColumn.class);
					JoinColumn campoJoinColumn = campo.getAnnotation(JoinColumn.class);
					if (paiJoinColumn.name().equals(campoJoinColumn.name())) {
						/* estamos em um campo de herança que aponta para um @Id mapeado com JoinColumn. O mapeamento do JPA será feito
						 * na outra metade do join que vai estar mapeada com o owner da relacao na entidade derivada
						 * então ignoramos esse campo
						 */
						continue;
					}
				}
				if (campo.isAnnotationPresent(SearchMetadataField.class)) {
					SearchMetadataField annotationCampo = campo.getAnnotation(SearchMetadataField.class);
					if (campo.getType().isAnnotationPresent(SearchMetadataClass.class)) {
						// With ommit the related class is flattened: its fields are added under
						// this field's path instead of as a single has-more entry.
						if (annotationCampo.ommit()) {
							//campo has more (relação com outra classe annotated pela annotation)
							String path = montaPath(campo.getName());
							empilhaPath(campo.getName());
							// The size is saved so that removeClonners drops only the entries this
							// relation adds, after the nested walk and before the next sibling
							// field.
							int clonners = listaClonners.size();
							adicionaClonners(annotationCampo.clonnerPath(), path);
							processaClasse(campo.getType(), annotationCampo.ommit(), displayName, lista, campo);
							//checamos se a classe herda de outra classe mapeada pera jpa
							checaHerancaClasse(campo.getType(), annotationCampo.ommit(), displayName, lista, campo);
							removeClonners(clonners);
							// Pops this field's segment; without it, later sibling fields would
							// get this relation in their paths.
							removePath();
						} else {
							// Not flattened: a single HasMoreFieldType entry records the related
							// class and its filterComponentName, and the related class's fields
							// are not visited.
							String hasMoreDisplayName = SearchMetadataExtractor.concatenaDisplayName(annotationCampo, displayName);
							HasMoreFieldType hasMoreFieldType = new HasMoreFieldType();
							hasMoreFieldType.setClazz(campo.getType());
							SearchMetadataClass annotationClazz = campo.getType().getAnnotation(SearchMetadataClass.class);
							hasMoreFieldType.setFilterComponentName(annotationClazz.filterComponentName());
							String path = SearchMetadataExtractor.montaPath(campo.getName());
							SearchMetaDataDescriptor processaCampo = new SearchMetaDataDescriptor(hasMoreDisplayName, path, hasMoreFieldType, "");
							processaCampo.setClonnerPath(SearchMetadataExtractor.buscaClonners(annotationCampo.clonnerPath(), path));
							// adicionaLista keeps the first descriptor seen for a path, so a field
							// reached again through inheritance is not listed twice.
							adicionaLista(lista, processaCampo);
						}
					} else {
						SearchMetaDataDescriptor processaCampo = processaCampo(campo, annotationCampo, displayName);
						adicionaLista(lista, processaCampo);
					}
				}
			}
			//checamos se a classe herda de outra classe mapeada pera jpa
			checaHerancaClasse(clazz, true, displayName, lista, null);
		}
	}

	/**
	 * Example: with "a.x" already in listaClonners, clonnerPath {"y"} and currentPath "a.b", the
	 * result is {"a.x", "a.y"}, and the list still holds only "a.x" afterwards.
	 */
	private static String[] buscaClonners(String[] clonnerPath, String currentPath) {
		int size = listaClonners.size();
		adicionaClonners(clonnerPath, currentPath);
		// The returned array also holds the entries of the enclosing relations; the field's own
		// entries are taken off again.
		String[] clonners = listaClonners.toArray(new String[0]);
		removeClonners(size);
		return clonners;
	}

	/**
	 * Drops the entries added after the list had the given size.
	 */
	private static void removeClonners(int size) {
		// subList(...).clear() removes the tail in place; the saved count stays valid because
		// adicionaClonners only appends.
		listaClonners.subList(size, listaClonners.size()).clear();
	}

	/**
	 * Clonner paths in effect for the relations being walked; entries are added on entering a
	 * relation and removed on leaving it.
	 */
	private static List<String> listaClonners = new ArrayList<String>();
	/**
	 * Maps each class listed in persistence.xml to its listed direct subclasses; null until first
	 * needed, then built by initMapClazz.
	 */
	static Map<Class<?>, List<Class<?>>> mapClazz;

	private static void adicionaClonners(String[] clonnerPath, String currentPath) {
		for (String currClonnerPath : clonnerPath) {
			// This takes the parent prefix of currentPath and appends each clonner entry. For
			// example, "a.b.c" with the entry "d" gives "a.b.d", and "c" gives "d".
			String path = currentPath.substring(0, currentPath.lastIndexOf(".") + 1) + currClonnerPath;
			// Duplicates are skipped, so an entry already added by an enclosing relation is
			// neither added again nor removed when this level is left.
			if (!listaClonners.contains(path)) {
				listaClonners.add(path);
			}
		}
	}

	/**
	 * Linear scan by path: a descriptor whose path is already present is dropped, so the first one
	 * added for a path wins.
	 */
	private static void adicionaLista(List<SearchMetaDataDescriptor> lista, SearchMetaDataDescriptor processaCampo) {
		boolean achou = false;
		for (SearchMetaDataDescriptor searchMetaDataDescriptor : lista) {
			if (searchMetaDataDescriptor.getPath().equals(processaCampo.getPath())) {
				achou = true;
				break;
			}
		}
		if (!achou) {
			lista.add(processaCampo);
		}
	}

	protected static void empilhaPath(String path) {
		System.out.println("Pushing " + path);
		SearchMetadataExtractor.stack.push(path);
	}

	protected static void removePath() {
		// Removes the head, the segment pushed most recently; each empilhaPath needs one matching
		// call.
		SearchMetadataExtractor.stack.pop();
	}

	/**
	 * Joins the stack from outermost to innermost with dots and appends nome: the stack [c, b, a]
	 * with nome "x" gives "a.b.c.x". Draining arrTemp leaves the working stack intact because
	 * stack then refers to the copy.
	 */
	protected static String montaPath(String nome) {
		Deque<String> arrTemp = SearchMetadataExtractor.stack;
		// a pilha original é consumida abaixo, então ela é substituída por uma cópia
		stack = new ArrayDeque<String>(stack);
		StringBuilder sb = new StringBuilder();
		while (!arrTemp.isEmpty()) {
			sb.append(arrTemp.pollLast());
			sb.append(".");
		}
		sb.append(nome);
		System.out.println("Path: " + sb.toString());
		return sb.toString();
	}

	/**
	 * Subclasses listed for type are processed only when pai is set, that is under a relation; the
	 * superclass is always passed on, and processaClasse ignores it unless it is annotated.
	 */
	private static void checaHerancaClasse(Class<?> type, boolean ommit, String displayName,
			   List<SearchMetaDataDescriptor> lista,
			   Field pai) {
		if (mapClazz == null) {
			initMapClazz();
		}
		// A class that is not listed in persistence.xml has no mapped subclasses.
		List<Class<?>> list = mapClazz.get(type);
		if (list != null && !list.isEmpty()) {
			/* Caso existam classes que herdam da classe atual então devem ser mapeadas,
			 * caso as classes que herdam da classe atual não tenham pai é pq elas possuem estatégia de herança SINGLE TABLE
			 * e já possuem os campos da classe atual mapeados, deste modo, não fazemos esse mapeamento.
			 */
			for (Class<?> clazz : list) {
				// At the top level pai is null, so subclasses of the searched class itself are not
				// added.
				if (pai != null) {
					processaClasse(clazz, ommit, displayName, lista, pai);
				}
			}
		}
		//checamos se a super classe herda de outra classe mapeada para jpa
		processaClasse(type.getSuperclass(), ommit, displayName, lista, pai);
	}

	/**
	 * Builds the map on the first call and returns the shared instance itself, so changes made by
	 * a caller affect later walks.
	 */
	public static Map<Class<?>, List<Class<?>>> getMappedClasses() {
		if (mapClazz == null) {
			SearchMetadataExtractor.initMapClazz();
		}
		return mapClazz;
	}

	/**
	 * Rebuilds mapClazz from the class elements of META-INF/persistence.xml, found through the
	 * context class loader; each checked failure is rethrown wrapped in RuntimeException.
	 */
	private static void initMapClazz() {
		try {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			URL resource = classLoader.getResource("META-INF/persistence.xml");
			InputStream stream = resource.openStream();
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are turned off and entity references are not
			// expanded, so parsing does not load external entities.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc;
			try {
				doc = docBuilder.parse(stream);
			} finally {
				// The stream is closed even when parse throws.
				stream.close();
			}

			// normalize text representation
			doc.getDocumentElement().normalize();

			NodeList classNodes = doc.getElementsByTagName("class");
			SearchMetadataExtractor.mapClazz = new HashMap<Class<?>, List<Class<?>>>();
			for (int i = 0; i < classNodes.getLength(); i++) {
				Node item = classNodes.item(i);
				// Each class element's text must be a fully qualified name that Class.forName can
				// load; otherwise ClassNotFoundException ends the whole build.
				Class<?> forName = Class.forName(item.getTextContent());
				// Repeated class elements share one key and one list.
				if (!mapClazz.containsKey(forName)) {
					List<Class<?>> listaClasses = new ArrayList<Class<?>>();
					mapClazz.put(forName, listaClasses);
				}
			}

			Set<Class<?>> keySet = mapClazz.keySet();
			// This second pass runs after all keys exist and links each class into its direct
			// superclass's list. A superclass that is not listed, or Object, gets no link, so a
			// class is never added to a grandparent's list.
			for (Class<?> clazz : keySet) {
				// getSuperclass gives the parent's class also for a generic parent.
				if (clazz.getSuperclass() == Object.class) {
					continue;
				}
				if (!mapClazz.containsKey(clazz.getSuperclass())) {
					continue;
				}
				List<Class<?>> list = mapClazz.get(clazz.getSuperclass());
				list.add(clazz);
			}

		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (DOMException e) {
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the descriptor for a field that is not a relation to an annotated class: display
	 * name, dotted path from the stack, type from getTypeField and resolved clonner paths.
	 */
	private static SearchMetaDataDescriptor processaCampo(Field campo, SearchMetadataField annotationCampo, String displayName) {
		displayName = SearchMetadataExtractor.concatenaDisplayName(annotationCampo, displayName);
		String path = SearchMetadataExtractor.montaPath(campo.getName());
		FieldType fieldType = getTypeField(campo);
		SearchMetaDataDescriptor searchMetaDataDescriptor = new SearchMetaDataDescriptor(displayName, path, fieldType, "");
		searchMetaDataDescriptor.setClonnerPath(SearchMetadataExtractor.buscaClonners(annotationCampo.clonnerPath(), path));
		return searchMetaDataDescriptor;
	}

	/**
	 * Checks in this order: SearchMetadataEnumerator, Date, boolean, numeric, String-compatible,
	 * annotated class. The first match wins, and a type matching none throws.
	 */
	public static FieldType getTypeField(Field campo) {
		SearchMetadataField annotationCampo = campo.getAnnotation(SearchMetadataField.class);

		String itemRenderer = annotationCampo.itemRenderer();
		String labelFunction = annotationCampo.labelFunction();
		Class<?> type = campo.getType();

		// For a collection the element class is taken from collectionClazz in the annotation, and
		// the checks below apply to that class.
		if (Collection.class.isAssignableFrom(type)) {
			type = campo.getAnnotation(SearchMetadataField.class).collectionClazz();
		}

		if (campo.isAnnotationPresent(SearchMetadataEnumerator.class)) {
			SearchMetadataEnumerator annotation = campo.getAnnotation(SearchMetadataEnumerator.class);
			EnumeratorFieldType enumFieldType = new EnumeratorFieldType(labelFunction, itemRenderer);
			// For an enum each label is paired with the constant of the same ordinal: constants A
			// and B with value {"Yes", "No"} give {"Yes:A", "No:B"}. value needs at least as many
			// entries as there are constants.
			if (type.isEnum()) {
				Enum<?>[] enumConstants = (Enum[]) type.getEnumConstants();
				String value = null;
				String[] finalValues = new String[enumConstants.length];
				String[] formattedValues = annotation.value();
				for (int i = 0; i < enumConstants.length; i++) {
					String s = enumConstants[i].name();
					value = formattedValues[i] + ":" + s;
					finalValues[i] = value;
				}
				enumFieldType.setValues(finalValues);
				return enumFieldType;
			} else {
				// For a type that is not an enum, the annotation's values are used as they stand.
				enumFieldType.setValues(annotation.value());
				return enumFieldType;
			}
		} else if (type.equals(Date.class)) {
			//campo como data
			if ("".equals(itemRenderer) && "".equals(labelFunction)) {
				// dateFormat is the default label function only when neither a renderer nor a
				// label function was given.
				labelFunction = "dateFormat";
			}
			return new DateFieldType(annotationCampo.pattern(), labelFunction, itemRenderer);
		} else if (type == boolean.class || type == Boolean.class) {
			// BooleanItemRenderer is the default only when both the renderer and the label
			// function are empty.
			if ((itemRenderer == null || "".equals(itemRenderer)) && "".equals(labelFunction)) {
				itemRenderer = "BooleanItemRenderer";
			}
			return new BooleanFieldType(labelFunction, itemRenderer);
		} else if (type == byte.class || type == double.class || type == float.class || type == int.class || type == long.class
				|| type == short.class || Number.class.isAssignableFrom(type)) {
			// Matches the numeric primitives except char, and any Number subclass such as Integer
			// or BigDecimal.
			return new NumberFieldType(annotationCampo.pattern(), labelFunction, itemRenderer);
		} else if (type.isAssignableFrom(String.class)) {
			// Reached for String and also for any supertype of String, such as Object or
			// CharSequence, since the test is type.isAssignableFrom(String.class).
			String pattern = annotationCampo.pattern();
			return new StringFieldType(labelFunction, itemRenderer, pattern);
		} else if (type.isAnnotationPresent(SearchMetadataClass.class)) {
			//campo has more (relação com outra classe annotated pela annotation)
			HasMoreFieldType hasMoreFieldType = new HasMoreFieldType();
			// A relation reached here, such as a collection whose collectionClazz is an annotated
			// class, also becomes a HasMoreFieldType.
			SearchMetadataClass annotationClazz = type.getAnnotation(SearchMetadataClass.class);
			hasMoreFieldType.setFilterComponentName(annotationClazz.filterComponentName());
			hasMoreFieldType.setClazz(type);
			return hasMoreFieldType;
		} else {
			// Any other type, char for one, stops the whole extraction.
			throw new RuntimeException("Não foi possível verificar o tipo do campo anotado por @SearchMetadataField " + campo.toGenericString());
		}
	}

	/**
	 * Without an outer display name, or with an empty stack, the field's own name is used.
	 * Otherwise the result is the name, a space and the outer name: "City" with "Client" gives
	 * "City Client".
	 */
	private static String concatenaDisplayName(SearchMetadataField annotationCampo, String displayName) {
		if (displayName.equals("")) {
			return annotationCampo.name();
		} else {
			if (stack.size() != 0) {
				StringBuilder sb = new StringBuilder(annotationCampo.name());
				sb.append(" ");
				sb.append(displayName);
				return sb.toString();
			} else {
				return annotationCampo.name();
			}
		}
	}

	/**
	 * Finds a listed class by simple name. initMapClazz runs on every call, so persistence.xml is
	 * read again and mapClazz replaced; when two listed classes share a simple name, the one
	 * returned depends on HashMap order.
	 */
	public static Class<?> getClazz(String valor) {
		initMapClazz();
		Set<Class<?>> keySet = mapClazz.keySet();
		for (Class<?> clazz : keySet) {
			if (clazz.getSimpleName().equals(valor)) {
				return clazz;
			}
		}
		// When no listed class matches, an unchecked exception is thrown instead of returning
		// null.
		throw new RuntimeException("Clazz " + valor + " não mapeada");
	}

}
