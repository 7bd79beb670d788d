/*
 * Declares the single GET operation, offered for xml and json variants, through which a console
 * resource returns file content as a stream.
 */
package org.zensaria.webconsole.rest.resources;

import java.io.IOException;

import org.restlet.representation.InputRepresentation;
import org.restlet.resource.Get;

/**
 * This interface represents a Web Console Resource. It is a resource which can deliver files from a pre-defined location
 * via a HTTP call.
 */
public interface WebConsoleResource {

    @Get("xml|json")
    public InputRepresentation deliver() throws IOException;
}
