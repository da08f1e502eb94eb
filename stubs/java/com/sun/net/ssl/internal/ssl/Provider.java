/*
 * Stand-in for com.sun.net.ssl.internal.ssl.Provider, which JDK 17 no longer has. It is an empty
 * security provider named "SunJSSE": adding it leaves the JDK's own SunJSSE doing the SSL, as on
 * the JDKs that had the class.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

	private static final long serialVersionUID = 1L;

	public Provider() {
		super("SunJSSE", "17", "Stand-in: the JDK's own SunJSSE does the SSL");
	}
}
