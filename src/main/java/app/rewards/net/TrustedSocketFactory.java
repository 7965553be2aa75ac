package app.rewards.net;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

// An SSL socket factory that trusts the certificates of the given KeyStore
public class TrustedSocketFactory extends SSLSocketFactory {

	public TrustedSocketFactory(KeyStore trustStore) throws Exception {
		super(trustStore);
	}
}
