/*
 * Streams a file named by the POST parameter resource to the client as a download. It first checks
 * that the file's canonical path lies under the configured folder. Any file outside that folder
 * gets 403 and is never opened.
 */
package com.altador.ui.tools.servlet;

import com.altador.ui.tools.properties.PropertyProvider;
import com.altador.ui.tools.report.executor.JasperExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DocumentosServlet extends HttpServlet 
{

	private static final long	serialVersionUID	= 1L;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		String resource = URLDecoder.decode(request.getParameter("resource"),"UTF-8");
		
		// The file must lie inside the folder named by the settings key in init-param file.path,
		// or inside the reports folder without it.
		String key = getInitParameter("file.path");
		File folder = new File(key == null ? JasperExecutor.DOWNLOAD_DIR : PropertyProvider.getExternalProperties().getProperty(key));
		File file = new File(resource);
		// Canonical paths resolve ".." and symbolic links before the comparison. The appended
		// separator rejects the folder itself and any sibling sharing its prefix: with folder
		// /data/rep, both /data/rep2/a.pdf and /data/rep/../x are refused.
		if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator))
		{
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		FileInputStream fis = new FileInputStream(file);
		try
		{
			response.setHeader("Content-Disposition","attachment; filename=\"" + file.getName() + "\"");
			
			byte[] buf  = new byte[1024];
			int    readed;
			ServletOutputStream os = response.getOutputStream();
			// Copies in 1 KB chunks until read returns -1, writing only the bytes actually read on
			// each pass.
			while ((readed = fis.read(buf)) != -1)
			{
				os.write(buf, 0, readed);
			}
			os.flush();
		}
		finally
		{
			// Closes the file whether or not the copy fails.
			fis.close();
		}
				
	}
}
