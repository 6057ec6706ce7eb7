/*
 * Builds an Apache HttpClient with 30-second timeouts, redirects on, cookies off and a
 * single-connection manager whose https sockets come from the nested TlsSocketFactory. execute
 * sets the stored headers on each request and wraps any response entity, so the caller can later
 * reach it through getLastEntity.
 */
package jp.co.seltarel.petaco.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * One HttpClient per request: it sends the connection's headers with the request and wraps the
 * response entity in a StreamEntity that it remembers as the last entity.
 */
public final class ApiHttpClient {

	/** 接続・読み込みのタイムアウト (ms) */
	private static final int TIMEOUT = 30000;

	private final CloseableHttpClient client;
	private final Map<String, String> headers;
	private HttpEntity lastEntity;

	private ApiHttpClient(final CloseableHttpClient client, final Map<String, String> headers) {
		this.client = client;
		this.headers = headers;
	}

	/**
	 * host is the request's host name, null when its URL did not parse; the request itself
	 * carries the full URL, so the client is the same for every host.
	 */
	public static ApiHttpClient create(final Map<String, String> headers, final String host) {
		// The same TIMEOUT serves as connect and socket timeout, so a stalled read also fails
		// after 30000 ms.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT)
				.setRedirectsEnabled(true).build();
		// The platform's own org.apache.http.conn.ssl classes hide httpclient's, so https goes
		// through the platform's SSLSocketFactory directly.
		RegistryBuilder<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", new TlsSocketFactory());
		// BasicHttpClientConnectionManager manages a single connection, so a client serves one
		// request at a time. With cookie management off, nothing is kept between responses.
		CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).disableCookieManagement()
				.setConnectionManager(new BasicHttpClientConnectionManager(sockets.build())).build();
		return new ApiHttpClient(client, headers);
	}

	public final HttpResponse execute(final HttpUriRequest request) throws IOException {
		for (Map.Entry<String, String> e : headers.entrySet()) {
			// setHeader replaces any header of the same name the request already carried, so these
			// values win.
			request.setHeader(e.getKey(), e.getValue());
		}
		HttpResponse response = client.execute(request);
		// A response without an entity leaves the earlier lastEntity in place rather than clearing
		// it.
		if (response.getEntity() != null) {
			lastEntity = new StreamEntity(response.getEntity());
			response.setEntity(lastEntity);
		}
		return response;
	}

	@SuppressWarnings("deprecation")
	public final ClientConnectionManager getConnectionManager() {
		return client.getConnectionManager();
	}

	public final HttpEntity getLastEntity() {
		return lastEntity;
	}

	/**
	 * Serves https by opening a plain socket through the superclass and then layering TLS on it,
	 * so both entry points go through one handshake and host check.
	 */
	private static final class TlsSocketFactory extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory {
		@Override
		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote, InetSocketAddress local,
				HttpContext context) throws IOException {
			// The name from HttpHost, not the resolved address, is used for TLS and for the
			// host-name check.
			return createLayeredSocket(super.connectSocket(timeout, socket, host, remote, local, context), host.getHostName(),
					remote.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// The last argument true makes closing the TLS socket also close the plain socket
			// under it.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			// The handshake runs first so the session holds the peer's certificates that the
			// verifier checks.
			ssl.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
				// A name that does not match closes the socket before the exception, so no
				// connection is left open.
				ssl.close();
				throw new SSLPeerUnverifiedException("Host name not verified: " + target);
			}
			return ssl;
		}
	}
}
