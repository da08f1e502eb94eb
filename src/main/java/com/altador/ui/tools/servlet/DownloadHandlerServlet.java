/*
 * Serves a file named by the request path, either from a folder resolved through a settings key
 * or, when there is no folder, from the classpath. The content type is set from the file extension
 * through MimeConfig. POST and GET both end in handleResource, which first asks checkPermission
 * for a status byte. DOWN_OK streams the content, DOWN_REDIRECT_FORBIDDEN answers 403, and any
 * other value sends nothing. The part of the URI left after removing the context and servlet paths
 * names the file.
 */
package com.altador.ui.tools.servlet;

import com.altador.ui.tools.properties.PropertyProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;

import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class DownloadHandlerServlet
 */
public class DownloadHandlerServlet extends HttpServlet 
{
	private static final long	serialVersionUID			= 1L;
	private static final byte	DOWN_REDIRECT_FORBIDDEN		= 0x00;
	private static final byte	DOWN_OK						= 0x02;

	/*
	 * (non-Java-doc)
	 * 
	 * @see javax.servlet.GenericServlet#init()
	 */
	public void init() throws ServletException 
	{	
		
	}

	/*
	 * (non-Java-doc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{	
		doGet(request, response);
	}

	/*
	 * (non-Java-doc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		handleResource(request, response);		
	}

	/**
	 * @param request - {@link HttpServletRequest} 
	 * @param response - {@link HttpServletResponse}
	 * @throws IOException - {@link IOException}
	 * @throws FileNotFoundException - {@link FileNotFoundException}
	 */
	private synchronized void handleResource(HttpServletRequest request,	HttpServletResponse response) throws IOException, FileNotFoundException 
	{
		// The init-param holds a settings key, and the lookup replaces it with that key's folder,
		// or null when the key has no value. If the lookup throws, filePath keeps the raw
		// init-param text.
		String filePath = getServletConfig().getInitParameter("file.path");
		
		try 
		{
			filePath = PropertyProvider.getExternalProperties().getProperty(filePath, null);
		} 
		catch(Exception ex){;}
		
		String requestURI = request.getRequestURI();
				
		byte status;
		
		try 
		{
			status = checkPermission(requestURI);
		} 
		catch (NamingException e) 
		{
			e.printStackTrace();
			status = DOWN_REDIRECT_FORBIDDEN;
		}
		
		
		if(status == DOWN_OK)
		{
			URL path = null;
			
			String requestString = URLDecoder.decode(request.getRequestURI());
			// Example: the URI /app/files/docs/a.pdf with context /app and servlet path /files
			// leaves /docs/a.pdf.
			String resourcePath = requestString.replaceAll(request.getContextPath(), "").replaceAll(request.getServletPath(), "");
			
			InputStream source = null;
			
			// Without a folder the file is read as a classpath resource. Those names carry no
			// leading slash, so /docs/a.pdf is looked up as docs/a.pdf.
			if(filePath==null)
			{
				if(resourcePath.startsWith("/"))
				{
					resourcePath = resourcePath.substring(1);
				}
				
				path = Thread.currentThread().getContextClassLoader().getResource(resourcePath);
				
				if(path == null)
				{
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
				
				source = path.openStream();
			}
			else
			{
				StringBuilder sb = new StringBuilder();
				sb.append(filePath);
				sb.append(resourcePath);
				
				try
				{
					File f = new File(sb.toString());
					// The joined path must resolve under the folder's canonical path plus a
					// separator, otherwise the request gets 403 before the file is opened.
					if(!f.getCanonicalPath().startsWith(new File(filePath).getCanonicalPath() + File.separator))
					{
						response.sendError(HttpServletResponse.SC_FORBIDDEN);
						return;
					}
					source = new FileInputStream(f); 
				}
				catch(FileNotFoundException ex)
				{
					// A file that doesn't exist answers 404 instead of propagating the exception.
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
			}
			try
			{
				// The extension comes from the last path segment, starting at its first dot.
				// a.tar.gz gives tar.gz, and a name with no dot gives the whole name. An unknown
				// extension yields a null content type.
				response.setContentType(MimeConfig.getCurrentInstance().getContentType(extractFileExtension(resourcePath.substring(resourcePath.lastIndexOf('/')+1))));
				ServletOutputStream outStream = response.getOutputStream();
				
				byte[] buf = new byte[1024];
				int bytesRead = 0;
				
				// bytesRead starts at 0, so the first pass writes nothing and then reads. The loop
				// stops as soon as read returns -1, before that value reaches write.
				while( bytesRead != -1 )
				{
					outStream.write(buf, 0, bytesRead);
					bytesRead = source.read(buf);
				}
			}
			finally
			{
				// Closes the source whether or not the copy fails.
				source.close();	
			}
		}
		else if(status == DOWN_REDIRECT_FORBIDDEN)
		{
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		}
	}

	/**
	 * Always grants the download.
	 * 
	 * @param requestURI - {@link String}
	 * @return - {@link Byte}
	 * @throws NamingException - {@link NamingException}
	 */
	private byte checkPermission(String requestURI) throws NamingException 
	{
		return DOWN_OK;
	}

	/**
	 * @param fileName - {@link String}
	 * @return {@link String}
	 */
	private String extractFileExtension(String fileName) 
	{
		return fileName.substring(fileName.indexOf('.') + 1);
	}
}
