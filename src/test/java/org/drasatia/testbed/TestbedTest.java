package org.drasatia.testbed;

import static org.junit.Assert.assertEquals;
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

/** The web app from src/main/webapp, its web.xml included, in embedded Jetty. */
public class TestbedTest {

    private static Server sServer;

    private static String sBase;

    @BeforeClass
    public static void start() throws Exception {
        sServer = new Server();
        // Jetty sends a Date of its own unless told not to: DateFilter's is seen.
        final HttpConfiguration config = new HttpConfiguration();
        config.setSendDateHeader(false);
        final ServerConnector connector = new ServerConnector(sServer,
                new HttpConnectionFactory(config));
        connector.setHost("localhost");
        sServer.addConnector(connector);
        sServer.setHandler(new WebAppContext("src/main/webapp", "/"));
        sServer.start();
        sBase = "http://localhost:"
                + connector.getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        sServer.stop();
    }

    /** A request; pHeaders are name, value pairs. */
    private static HttpURLConnection request(final String pMethod,
            final String pPath, final String... pHeaders) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(
                sBase + pPath).openConnection();
        connection.setRequestMethod(pMethod);
        for (int i = 0; i < pHeaders.length; i += 2) {
            connection.setRequestProperty(pHeaders[i], pHeaders[i + 1]);
        }
        return connection;
    }

    private static String body(final HttpURLConnection pConnection)
            throws IOException {
        final InputStream in = pConnection.getResponseCode() < 400
                ? pConnection.getInputStream() : pConnection.getErrorStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void sleepDelaysTheAnswer() throws IOException {
        final long start = System.currentTimeMillis();
        assertEquals(404, request("GET", "/sleep=1/x").getResponseCode());
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }

    @Test
    public void errorAnswersItsStatusAndMessageAtItsRate() throws IOException {
        final HttpURLConnection error = request("GET",
                "/error=503;message=Try%20later/x");
        assertEquals(503, error.getResponseCode());
        assertTrue(body(error).contains("Try later"));
        assertEquals(500, request("GET", "/error/x").getResponseCode());
        assertEquals(404, request("GET", "/error;rate=0/x").getResponseCode());
    }
}
