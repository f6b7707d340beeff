/*
 * Stand-in for the platform container that hosted the service: starts the service's Spring context and serves every
 * bean's route-annotated methods over HTTP on loopback under /rest, and each HttpServlet bean at its bean name.
 */
package com.huawei.bsp.host;

import com.huawei.bsp.host.services.LocalTables;
import com.huawei.bsp.host.services.NetworkStore;
import com.huawei.bsp.host.services.StandInDispatcher;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.sql.DataSource;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import java.util.Map;

public final class ServiceRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceRunner.class);

    private final ClassPathXmlApplicationContext context;

    private final Server server;

    private ServiceRunner(ClassPathXmlApplicationContext context, Server server) {
        this.context = context;
        this.server = server;
    }

    /**
     * Starts the context named by the setting sqm.context and serves it at the port of the setting sqm.rest.port.
     *
     * @param args unused
     * @throws Exception when the context or the server does not start
     */
    public static void main(String[] args) throws Exception {
        start().server.join();
    }

    /**
     * Starts the service with the settings of this JVM.
     *
     * @return the running service
     * @throws Exception when the context or the server does not start
     */
    public static ServiceRunner start() throws Exception {
        int port = Integer.parseInt(System.getProperty("sqm.rest.port", "8080"));
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler handler = new ServletContextHandler();
        RestDispatcher dispatcher = new RestDispatcher();
        ServletHolder rest = new ServletHolder(dispatcher);
        // multipart uploads (a browser's form part "file") are read with getPart; other bodies stay raw
        rest.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        handler.addServlet(rest, "/rest/*");
        // the other services' stand-ins: their network from the file of the setting sqm.network.file, and the
        // element manager's paths on this port
        NetworkStore.get().loadFromSetting();
        for (String emsPath : new String[] {"/unisight/*", "/utraffic/*", "/restconf/*"}) {
            handler.addServlet(new ServletHolder(StandInDispatcher.get()), emsPath);
        }
        server.setHandler(handler);
        server.start();
        System.setProperty("sqm.rest.port", String.valueOf(connector.getLocalPort()));
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
            System.getProperty("sqm.context", "classpath:sqm-ipran-service.xml").split(","));
        dispatcher.register(context);
        // the platform's local copies of the network's inventory and history, and the analytics engine's data socket
        LocalTables.start(context.getBean(DataSource.class));
        for (Map.Entry<String, HttpServlet> servlet : context.getBeansOfType(HttpServlet.class).entrySet()) {
            if (servlet.getKey().startsWith("/")) {
                handler.addServlet(new ServletHolder(servlet.getValue()), servlet.getKey());
            }
        }
        LOGGER.info("service started at http://127.0.0.1:{}/rest", connector.getLocalPort());
        return new ServiceRunner(context, server);
    }

    public ClassPathXmlApplicationContext getContext() {
        return context;
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /**
     * Stops the server and closes the context.
     *
     * @throws Exception when the server does not stop
     */
    public void stop() throws Exception {
        server.stop();
        context.close();
    }
}
