package com.tencent.sns;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs requests on a thread pool. The body is handed on as sent: the handlers decode gzip
 * themselves.
 */
public class HttpRequests {
	/**
	 * The cached pool makes a new thread whenever none is idle, with no upper bound.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	// http only: the SSL socket factory clashes with the framework's own org.apache.http.conn.ssl
	private static final HttpClient client = HttpClientBuilder.create()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
			.disableContentCompression().build();

	public static RequestParams newParams() {
		return new RequestParams();
	}

	/**
	 * A GET when params is null, else a POST of the form.
	 */
	public static <T> Future<T> submit(final String url, final HttpEntity params, final ResponseHandler<T> handler) {
		// The request runs on the pool; Future.get() reports a network or handler failure as an
		// ExecutionException.
		return pool.submit(new Callable<T>() {
			public T call() throws Exception {
				HttpRequestBase request;
				if (params == null) {
					request = new HttpGet(url);
				} else {
					HttpPost post = new HttpPost(url);
					post.setEntity(params);
					request = post;
				}
				// Asked for by hand because content compression is off; a server may still answer
				// uncompressed.
				request.setHeader("Accept-Encoding", "gzip");
				// Given a handler, execute() releases the connection once the handler returns.
				return client.execute(request, handler);
			}
		});
	}
}
