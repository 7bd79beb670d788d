/*
 * Builds the Restlet entry point for the web console, routing every request path to
 * WebConsoleServerResource for static file delivery. Its main starts an HTTP server that hosts
 * the application at APP_CONTEXT.
 */
package org.zensaria.webconsole.rest;

import org.restlet.Application;
import org.restlet.Component;
import org.restlet.Restlet;
import org.restlet.data.Protocol;
import org.restlet.routing.Router;
import org.restlet.routing.Template;
import org.zensaria.webconsole.rest.resources.server.WebConsoleServerResource;

public class WebConsoleRestletApplication extends Application {

    public static final String APP_CONTEXT = "/console";
    public static final int DEFAULT_PORT = 8080;

    /**
     * Starts an HTTP server on the port given as the first argument, or DEFAULT_PORT, with this
     * application attached at APP_CONTEXT on the default host.
     */
    public static void main(String[] args) throws Exception {
        Component component = new Component();
        component.getServers().add(Protocol.HTTP, args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        component.getDefaultHost().attach(APP_CONTEXT, new WebConsoleRestletApplication());
        component.start();
    }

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
