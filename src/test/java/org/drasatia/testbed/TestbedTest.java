/*
 * Runs the web app from src/main/webapp in an embedded Jetty server and drives it over HTTP. It
 * checks the store servlet and the filters by the status codes, headers and bodies they return.
 * The server starts once before all tests and stops after them, so the tests share one store and
 * use separate paths. The helpers build connections from alternating header name and value
 * arguments, send PUT bodies as text/plain, and read a whole stream into a string.
 */
package org.drasatia.testbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestbedTest {

    private static Server sServer;

    private static String sBase;

    @BeforeClass
    public static void start() throws Exception {
        sServer = new Server();
        // Jetty sends no Date of its own, so that DateFilter's is seen.
        final HttpConfiguration config = new HttpConfiguration();
        config.setSendDateHeader(false);
        final ServerConnector connector = new ServerConnector(sServer,
                new HttpConnectionFactory(config));
        connector.setHost("localhost");
        sServer.addConnector(connector);
        sServer.setHandler(new WebAppContext("src/main/webapp", "/"));
        sServer.start();
        // The port is read only after start, because the connector is given no port and the port
        // is bound when the server starts.
        sBase = "http://localhost:" + connector.getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        sServer.stop();
    }

    private static HttpURLConnection request(final String pMethod,
            final String pPath, final String... pHeaders) throws IOException {
        final HttpURLConnection connection =
                (HttpURLConnection) new URL(sBase + pPath).openConnection();
        connection.setRequestMethod(pMethod);
        // Headers come in name and value pairs, so an odd count fails on the last name.
        for (int i = 0; i < pHeaders.length; i += 2) {
            connection.setRequestProperty(pHeaders[i], pHeaders[i + 1]);
        }
        return connection;
    }

    private static int status(final String pMethod, final String pPath,
            final String... pHeaders) throws IOException {
        return request(pMethod, pPath, pHeaders).getResponseCode();
    }

    private static int put(final String pPath, final String pBody,
            final String... pHeaders) throws IOException {
        final HttpURLConnection connection = request("PUT", pPath, pHeaders);
        // Set after the caller's headers, so this overrides any Content-Type among them.
        connection.setRequestProperty("Content-Type", "text/plain");
        connection.setDoOutput(true);
        connection.getOutputStream().write(pBody.getBytes("UTF-8"));
        // The request is sent and answered only when the response code is asked for.
        return connection.getResponseCode();
    }

    private static String read(final InputStream pIn) {
        // "\\A" matches only at the start of input, so next returns the whole stream. An empty
        // stream throws NoSuchElementException.
        return new Scanner(pIn, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void sleepDelaysTheAnswer() throws IOException {
        final long start = System.currentTimeMillis();
        status("GET", "/sleep=1/x");
        // Expects a value of 1 to hold the answer for at least 1000 ms.
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }

    @Test
    public void errorAnswersItsStatusAndMessageAtItsRate() throws IOException {
        final HttpURLConnection error =
                request("GET", "/error=503;message=Try%20later/x");
        assertEquals(503, error.getResponseCode());
        assertTrue(read(error.getErrorStream()).contains("Try later"));
        // Expects a bare error segment to give 500. A rate of 0, or a DELETE, should reach the
        // servlet, which answers 404 for a path that was never stored.
        assertEquals(500, status("GET", "/error/x"));
        assertEquals(404, status("GET", "/error;rate=0/x"));
        assertEquals(404, status("DELETE", "/error/x"));
    }

    @Test
    public void dateAddsADateHeader() throws IOException {
        assertNotNull(request("GET", "/date/x").getHeaderField("Date"));
    }

    @Test
    public void storeReadReplaceAndDelete() throws IOException {
        assertEquals(201, put("/doc", "one"));
        assertEquals(204, put("/doc", "two"));
        final HttpURLConnection get = request("GET", "/doc");
        assertEquals("two", read(get.getInputStream()));
        assertEquals("text/plain", get.getContentType());
        assertEquals(204, status("DELETE", "/doc"));
        assertEquals(404, status("GET", "/doc"));
    }

    @Test
    public void etagTagsTheVersionAndChecksPreconditions() throws IOException {
        put("/etag/e", "one");
        // The first PUT gives version 1, and the ETag carries it in quotes.
        assertEquals("\"1\"", request("GET", "/etag/e").getHeaderField("ETag"));
        assertEquals(304, status("GET", "/etag/e", "If-None-Match", "\"1\""));
        // Expects "*" to fail when nothing is stored at the path.
        assertEquals(412, put("/etag/none", "two", "If-Match", "*"));
        assertEquals(204, put("/etag/e", "two", "If-Match", "*"));
        assertEquals(204, put("/etag/e", "two", "If-Match", "\"2\""));
        // After the two replacements above, the version is 3, so the tag "1" no longer matches.
        assertEquals(412, put("/etag/e", "three", "If-Match", "\"1\""));
    }

    @Test
    public void lastModifiedAndItsConditions() throws IOException {
        final String path = "/lastmodified/ifmodifiedsince/l";
        put(path, "one");
        final String lastModified =
                request("GET", path).getHeaderField("Last-Modified");
        // The header carries whole seconds, equal to the stored time, so the resource counts as
        // not modified.
        assertEquals(304, status("GET", path, "If-Modified-Since", lastModified));
        assertEquals(412, status("GET", path, "If-Unmodified-Since",
                "Thu, 01 Jan 1970 00:00:00 GMT"));
        assertEquals(200, status("GET", path, "If-Unmodified-Since",
                "Fri, 01 Jan 2100 00:00:00 GMT"));
    }

    @Test
    public void hitCountDrivesTheErrorPattern() throws IOException {
        final String path = "/hitcount/error=503;pattern=110/p";
        put(path, "one");
        // Expects each GET to count as one hit on the stored representation, with the status
        // following the hit count through the pattern.
        for (int expected : new int[] {200, 200, 503, 200}) {
            assertEquals(expected, status("GET", path));
        }
    }
}
