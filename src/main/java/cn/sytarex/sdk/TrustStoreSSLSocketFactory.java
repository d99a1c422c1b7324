/*
 * An Apache HttpClient SSL socket factory whose sockets come from a TLS SSLContext, using trust
 * managers built from the given KeyStore. Layered sockets are checked with the superclass hostname
 * verifier. If the check fails, both sockets are closed and the error is rethrown.
 */
package cn.sytarex.sdk;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustStoreSSLSocketFactory extends SSLSocketFactory {

	/**
	 * This field initializer runs after super(truststore) and before the rest of the constructor
	 * body.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustStoreSSLSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// Validates server certificates against the given trust store, or the system one if null.
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(truststore);

		// Null key managers mean no client certificate is offered. A null SecureRandom leaves the
		// default source in place.
		sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		try {
			// Checks the server certificate against the host name the caller asked for.
			getHostnameVerifier().verify(host, sslSocket);
		} catch (IOException e) {
			try {
				sslSocket.close();
				socket.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket. No hostname check happens on this path.
		return sslContext.getSocketFactory().createSocket();
	}
}
