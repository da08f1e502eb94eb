/*
 * Velocity resource loader that opens each template name directly as a file path and reports a
 * missing file as ResourceNotFoundException.
 */
package com.altador.ui.tools.mailsender;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;

public class FileResourceLoader extends ResourceLoader {

	@Override
	public long getLastModified(Resource resource) {
		// A zero modification time, together with isSourceModified returning false, means a loaded
		// template is always reported as unchanged.
		return 0;
	}

	@Override
	public InputStream getResourceStream(String fileName) throws ResourceNotFoundException {
		try {
			return new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			throw new ResourceNotFoundException(e);
		}
	}

	@Override
	public void init(ExtendedProperties properties) {
	}

	@Override
	public boolean isSourceModified(Resource resource) {
		return false;
	}

}
