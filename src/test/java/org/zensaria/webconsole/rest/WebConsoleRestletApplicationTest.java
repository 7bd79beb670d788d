/*
 * Tests the web console's jobs through WebConsoleRestletApplication as its main hosts it at
 * /console: the start and redirect, the root page, file delivery with media types and cache
 * headers, and the refusal of missing files and parent-directory segments.
 */
package org.zensaria.webconsole.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;

public class WebConsoleRestletApplicationTest {

    private static String consoleUrl;

    /**
     * Runs the main on a free port, as the README's start command does.
     */
    @BeforeClass
    public static void start() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WebConsoleRestletApplication.main(new String[] { String.valueOf(port) });
        consoleUrl = "http://localhost:" + port + WebConsoleRestletApplication.APP_CONTEXT;
    }

    /**
     * Sends a GET for the path under /console over HTTP, without following redirects.
     */
    private static HttpURLConnection get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(consoleUrl + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    /**
     * Reads the whole body of a successful answer as text.
     */
    private static String body(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void startedServerRedirectsConsoleToConsoleSlash() throws IOException {
        HttpURLConnection connection = get("");
        assertEquals(307, connection.getResponseCode());
        assertEquals(consoleUrl + "/", connection.getHeaderField("Location"));
        assertEquals(0, connection.getContentLengthLong());
    }

    @Test
    public void rootServesIndexHtmlWithNoCache() throws IOException {
        HttpURLConnection connection = get("/");
        assertEquals(200, connection.getResponseCode());
        assertEquals("text/html", connection.getContentType());
        assertEquals("no-cache", connection.getHeaderField("Cache-Control"));
        assertTrue(body(connection).contains("<title>Web Console</title>"));
    }

    @Test
    public void fileIsServedWithMediaTypeOfItsExtensionAndPrivateCache() throws IOException {
        HttpURLConnection connection = get("/css/app.css");
        assertEquals(200, connection.getResponseCode());
        assertEquals("text/css", connection.getContentType());
        assertEquals("private, max-age=36000", connection.getHeaderField("Cache-Control"));
        assertEquals("body { margin: 0; }\n", body(connection));
    }

    @Test
    public void mediaTypeIgnoresCaseAndFallsBackToOctetStream() throws IOException {
        assertEquals("image/png", get("/img/logo.PNG").getContentType());
        assertEquals("application/octet-stream", get("/notes.txt").getContentType());
    }

    @Test
    public void missingFileIsRefused() throws IOException {
        assertNotEquals(200, get("/missing.js").getResponseCode());
    }

    /**
     * The HTTP connector collapses "a/../b" before the application sees it, so the request is
     * handed to the application directly with the segment still in its path.
     */
    @Test
    public void parentSegmentIsRefused() throws IOException {
        Request request = new Request(Method.GET, "http://localhost/console/css/../index.html");
        request.setOriginalRef(request.getResourceRef());
        Response response = new WebConsoleRestletApplication().handle(request);
        assertFalse(response.getStatus().isSuccess());
        assertFalse(response.getEntity().getText().contains("<title>Web Console</title>"));
    }
}
