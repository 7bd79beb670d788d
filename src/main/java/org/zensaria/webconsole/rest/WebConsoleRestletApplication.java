/*
 * Builds the Restlet entry point for the web console, routing every request path to
 * WebConsoleServerResource for static file delivery.
 */
package org.zensaria.webconsole.rest;

import org.restlet.Application;
import org.restlet.Restlet;
import org.restlet.routing.Router;
import org.restlet.routing.Template;
import org.zensaria.webconsole.rest.resources.server.WebConsoleServerResource;

public class WebConsoleRestletApplication extends Application {

    public static final String APP_CONTEXT = "/console";

    /**
     * Creates a root Restlet that will receive all incoming calls.
     */
    @Override
    public Restlet createInboundRoot() {
        Router router = new Router(getContext());
        // Prefix matching lets the default route take any sub-path, such as /css/app.css.
        router.setDefaultMatchingMode(Template.MODE_STARTS_WITH);

        router.attachDefault(WebConsoleServerResource.class);

        return router;
    }
}
