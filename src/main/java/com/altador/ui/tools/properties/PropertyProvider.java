/*
 * Loads configuration as Properties from two places: every altador.properties resource on the
 * classpath, merged into one set, and an external file in the user's home directory whose name is
 * held in the internal key file.properties. The no-argument getters cache their result in static
 * fields on first use, so later edits to the files are not seen. The variants taking a resource
 * name reload on every call. The external getters wrap I/O failures in RuntimeException.
 */
package com.altador.ui.tools.properties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class PropertyProvider {
	
	private static final String ALTADOR_PROPERTIES = "altador.properties";
	
	/**
	 * Cached result of getExternalProperties(); stays null until a load succeeds.
	 */
	private static Properties externalProp;
	
	/**
	 * Cached merge of the classpath altador.properties files, assigned at the start of the first
	 * getInternalProperties() call.
	 */
	private static Properties internalProp;
	
	public static Properties getExternalProperties(){
		if(externalProp == null){
			Properties internal;
			try {
				internal = getInternalProperties();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			//inicia leitura do propertie externo.
			Properties prop = new Properties();
			try {
				// The path is the home directory plus the internal file.properties value; for
				// example, home /home/u and value app.properties give /home/u/app.properties.
				FileInputStream fileInputStream = new FileInputStream(System.getProperty("user.home") 
						+ "/" + internal.getProperty("file.properties"));
				try {
					prop.load(fileInputStream);
				} finally {
					// Closed in finally, so the file is released even when load fails.
					fileInputStream.close();
				}
				// Cached only after a successful load, so a failed call is tried again on the next
				// call.
				externalProp = prop;
			} catch (FileNotFoundException e) {
				throw new RuntimeException(e);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return externalProp;
	}
	
	/**
	 * Reads the internal settings from the named classpath resource instead, and neither reads nor
	 * fills the cache; each call rereads both files.
	 */
	public static Properties getExternalProperties(String internalPropertiesName){
		Properties internal;
		try {
			internal = getInternalProperties(internalPropertiesName);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		//inicia leitura do propertie externo.
		Properties externalProp = new Properties();
		try {
			FileInputStream fileInputStream = new FileInputStream(System.getProperty("user.home") 
					+ "/" + internal.getProperty("file.properties"));
			try {
				externalProp.load(fileInputStream);
			} finally {
				fileInputStream.close();
			}
			return externalProp;
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * @return Retorna o properties interno, unindo todos os altador.properties do classpath.
	 * @throws IOException
	 */
	public static Properties getInternalProperties() throws IOException{
		if(internalProp==null){
			internalProp = new Properties(); 
			Enumeration<URL> resources = Thread.currentThread().getContextClassLoader().getResources(ALTADOR_PROPERTIES);
			// The context class loader is searched first, and the class's own loader only when
			// that finds nothing; getClassLoader may return null for the bootstrap loader.
			if(!resources.hasMoreElements()){
				ClassLoader classLoader = PropertyProvider.class.getClassLoader();
				if(classLoader!=null){
					resources = classLoader.getResources(ALTADOR_PROPERTIES);
				}
			}
			while (resources.hasMoreElements()) {
				URL url = resources.nextElement();
				InputStream is = url.openStream();
				try {
					Properties prop = new Properties();
					prop.load(is);
					Set<Map.Entry<Object, Object>> entrySet = prop.entrySet();
					for (Iterator<Map.Entry<Object, Object>> iterator = entrySet.iterator(); iterator.hasNext();) {
						Map.Entry<Object, Object> entry = iterator.next();
						// Entries are copied one at a time, so on a duplicate key the resource
						// enumerated later wins.
						internalProp.put(entry.getKey(), entry.getValue());
					}
				} finally{
					is.close();
				}
			}
		}
		return internalProp;
	}	
	
	/**
	 * @return Retorna o properties de acordo com o nome passado.
	 * @throws IOException
	 */
	public static Properties getInternalProperties(String propertiesName) throws IOException{
    	// Reads only the first match, unlike the merging getter; getResource returns null for an
    	// absent name, which makes the next line throw NullPointerException.
    	URL resource = Thread.currentThread().getContextClassLoader().getResource(propertiesName);
    	Properties ret = new Properties();
    	InputStream is = resource.openStream();
    	try {
    		ret.load(is);
    	} finally {
    		is.close();
    	}
    	return ret;
	}
}
