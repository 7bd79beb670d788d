/*
 * Serves the web console's static files from the classpath. deliver strips the console prefix,
 * redirects a bare prefix, maps the root to index.html and rejects parent-directory segments. It
 * then reads the file under /org/zensaria/webconsole into memory and wraps it with a media type
 * from its extension and cache headers.
 */
package org.zensaria.webconsole.rest.resources.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

import org.restlet.Request;
import org.restlet.data.CacheDirective;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.representation.InputRepresentation;
import org.restlet.resource.ServerResource;
import org.zensaria.webconsole.rest.WebConsoleRestletApplication;
import org.zensaria.webconsole.rest.resources.WebConsoleResource;

/**
 * Resource used to serve regular UI web resources such as html, js files, css, fonts, images etc.
 */
public class WebConsoleServerResource extends ServerResource implements WebConsoleResource {

    public static final String RESOURCE_CONTEXT = "/";
    public static final String INDEX_HTML = "/index.html";
    private static final int CACHE_SECONDS = 36000; // 10 hours

    @Override
    public InputRepresentation deliver() throws IOException {
        Request request = getRequest();
        String requestPath = request.getOriginalRef().getPath();
        // Everything after the first "/console" in the original path becomes the file path, e.g.
        // /console/css/app.css gives /css/app.css.
        String resourcePath = requestPath.substring(requestPath.indexOf(WebConsoleRestletApplication.APP_CONTEXT)
                + WebConsoleRestletApplication.APP_CONTEXT.length());

        // A request for exactly /console yields an empty path and is sent to /console/ instead,
        // with no body returned.
        if (resourcePath == null || resourcePath.trim().length() == 0) {
            getResponse().redirectTemporary(WebConsoleRestletApplication.APP_CONTEXT + RESOURCE_CONTEXT);
            return null;
        }
        // A request for /console/ leaves just "/", which is served as index.html.
        if (isRootPageRequested(resourcePath)) {
            resourcePath = INDEX_HTML;
        }
        if (!isPathWithinBase(resourcePath)) {
            throw new FileNotFoundException(String.format("File %s doesn't exist on the classpath", resourcePath));
        }

        InputStream contentFileStream = null;
        try {
            // The checked path is appended to the package folder, so /css/app.css is read from
            // /org/zensaria/webconsole/css/app.css; a missing file raises FileNotFoundException.
            contentFileStream = getStreamFromClasspath("/org/zensaria/webconsole" + resourcePath, getClass());
            byte[] contentBytes = readFileBytes(contentFileStream);
            // Buffering the whole file lets the representation declare an exact size; lower-casing
            // the name makes .PNG and .png give one type.
            InputRepresentation rep = new InputRepresentation(new ByteArrayInputStream(contentBytes),
                    getMediaType(resourcePath.toLowerCase(Locale.ENGLISH)), contentBytes.length);
            setCacheDirectives(resourcePath);
            return rep;
        } finally {
            if (contentFileStream != null) {
                try {
                    contentFileStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * index.html gets no-cache so it is revalidated on each load, while every other file gets a
     * private max-age of CACHE_SECONDS.
     */
    private void setCacheDirectives(String resourcePath) {
        if (resourcePath.equalsIgnoreCase(INDEX_HTML)) {
            getResponse().setCacheDirectives(Arrays.asList(new CacheDirective("no-cache")));
        } else {
            getResponse().setCacheDirectives(
                    Arrays.asList(new CacheDirective(String.format("private, max-age=%s", CACHE_SECONDS))));
        }
    }

    /**
     * A leading slash makes the lookup absolute rather than relative to the class's package; a
     * null result becomes FileNotFoundException.
     */
    private InputStream getStreamFromClasspath(String filePath, Class<?> clazz) throws FileNotFoundException {
        InputStream is = clazz.getResourceAsStream(filePath);
        if (is == null) {
            throw new FileNotFoundException(String.format("File %s doesn't exist on the classpath", filePath));
        }
        return is;
    }

    /**
     * Copies in 2048-byte chunks until read returns -1, and closes both streams even on failure.
     */
    private byte[] readFileBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[2048];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            return out.toByteArray();
        } finally {
            is.close();
            out.close();
        }
    }

    /**
     * Decodes percent escapes first, so an encoded %2e%2e is also caught, then splits on both /
     * and \ and rejects any segment that trims to ..; for example /img/../x.png is rejected.
     */
    private boolean isPathWithinBase(String path) {
        String decodedPath = Reference.decode(path);
        for (String segment : decodedPath.split("[/\\\\]")) {
            if (segment.trim().equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for an empty or whitespace-only path or a single slash, ignoring surrounding
     * whitespace.
     */
    private boolean isRootPageRequested(String path) {
        String trimmedPath = path.trim();
        if (trimmedPath.equals("") || trimmedPath.equals("/")) {
            return true;
        }
        return false;
    }

    /**
     * Expects a lower-cased name; maps known image, script, style, page and font extensions, and
     * falls back to application/octet-stream for anything else, as it also does for .swf and .flv.
     */
    private MediaType getMediaType(String fileName) {
        if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
            return MediaType.IMAGE_JPEG;
        } else if (fileName.endsWith(".png")) {
            return MediaType.IMAGE_PNG;
        } else if (fileName.endsWith(".js")) {
            return MediaType.TEXT_JAVASCRIPT;
        } else if (fileName.endsWith(".swf") || fileName.endsWith(".flv")) {
            return MediaType.APPLICATION_OCTET_STREAM;
        } else if (fileName.endsWith(".css")) {
            return MediaType.TEXT_CSS;
        } else if (fileName.endsWith(".html") || fileName.endsWith(".htm")) {
            return MediaType.TEXT_HTML;
        } else if (fileName.endsWith(".ico")) {
            return MediaType.IMAGE_ICON;
        } else if (fileName.endsWith(".woff")) {
            return new MediaType("application/font-woff");
        } else if (fileName.endsWith(".eot")) {
            return new MediaType("application/vnd.ms-fontobject");
        } else if (fileName.endsWith(".ttf")) {
            return new MediaType("application/x-font-ttf");
        } else {
            return MediaType.APPLICATION_OCTET_STREAM;
        }
    }
}
