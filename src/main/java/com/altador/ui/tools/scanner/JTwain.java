package com.altador.ui.tools.scanner;

import java.awt.Image;

public class JTwain {

	/**
	 * Loads the native library and calls initDLL, reporting failure as false instead of throwing.
	 * ServerSocketScan calls this before every acquire.
	 */
	public static boolean init(){
		try {
			System.loadLibrary("jtaiwn"); //Native loaded by System
			initDLL(); //Method defined in this Class
		} catch (UnsatisfiedLinkError e) {
			System.out.println(e.getMessage());
			return false;
		} catch (JTwainException e) {
			System.out.println(e);
			return false;
		}
		return true;
	}
	
	//Native Method
	public static native Image acquire(boolean showDialog) throws JTwainException;
	
	//Native Method
	public static native void selectSourceAsDefault() throws JTwainException;
	
	//Native Method
	public static native void initDLL() throws JTwainException;
	

}
