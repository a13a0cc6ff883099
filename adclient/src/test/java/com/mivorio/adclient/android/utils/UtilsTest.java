/*
 * Checks that Utils.processUrl decodes a reply in the charset named by its Content-Type header,
 * using a local JDK HttpServer that answers every path with one fixed ISO-8859-1 body and an
 * identity Content-Encoding.
 */
package com.mivorio.adclient.android.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void aReplyIsReadInTheCharsetOfItsContentTypeWhateverItsContentEncoding() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress when
		// the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The é is a single byte in ISO-8859-1 and is not valid UTF-8 on its own, so a
				// reader that ignored the header's charset would not return the same string.
				byte[] body = "<adresponse>caf\u00e9</adresponse>".getBytes("ISO-8859-1");
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=ISO-8859-1");
				exchange.getResponseHeaders().set("Content-Encoding", "identity");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			HttpResponse reply = Utils.processUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/render", "agent");
			// A null reply becomes a null string, so a failed fetch shows up as an assertion
			// mismatch and not as a NullPointerException.
			assertEquals("<adresponse>caf\u00e9</adresponse>", reply == null ? null : reply.getResponse());
		} finally {
			// Stopping with no delay inside finally frees the port even when the assertion fails.
			server.stop(0);
		}
	}
}
