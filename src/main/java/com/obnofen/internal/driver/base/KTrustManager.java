/*
 * Checks server certificate chains for the TLS context built in HttpsPost. It logs each
 * certificate and then delegates to the platform's default X509 trust manager.
 */
package com.obnofen.internal.driver.base;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class KTrustManager implements X509TrustManager{

	//双向认证再使用
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		for (X509Certificate cert : chain) {
			Log.i("https", "checkServerTrusted" + cert.toString());
		}
		// A CertificateException from the default manager propagates and aborts the handshake.
		getDefaultTrustManager().checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	// System trust manager that performs the actual chain validation
	private static X509TrustManager getDefaultTrustManager() throws CertificateException {
		try {
			// A new factory is built on every check. Calling init with a null KeyStore loads the
			// system trust store, and the first X509TrustManager the factory offers is used.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager");
	}

}
