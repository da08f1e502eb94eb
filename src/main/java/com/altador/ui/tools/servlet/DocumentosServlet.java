package com.altador.ui.tools.servlet;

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
		
		File file = new File(resource);
		FileInputStream fis = new FileInputStream(file);
		try
		{
			response.setHeader("Content-Disposition","attachment; filename=\"" + file.getName() + "\"");
			
			byte[] buf  = new byte[1024];
			int    readed;
			ServletOutputStream os = response.getOutputStream();
			while ((readed = fis.read(buf)) != -1)
			{
				os.write(buf, 0, readed);
			}
			os.flush();
		}
		finally
		{
			fis.close();
		}
				
	}
}
