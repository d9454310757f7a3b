package com.obnofen.internal.driver.base;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class KHostnameVerifier implements HostnameVerifier {

	// Platform verifier, captured before this class is installed as the default
	private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session) {
		// Delegates to the default verifier that was in place when this class first loaded.
		return DEFAULT_VERIFIER.verify(hostname, session);
	}

}
