package com.syberel.sqmipranservice;

import com.huawei.bsp.host.ServiceRunner;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

/**
 * The service as the host runner starts it, once for all tests of this JVM: its Spring context on an in-memory
 * database, REST on a free loopback port, the installation folder holding a copy of src/main/app, the stand-in
 * services filled from the example network.
 */
public final class RunningService {
    private static ServiceRunner service;

    private RunningService() {
    }

    /**
     * Starts the service on first use.
     *
     * @return the running service
     * @throws Exception when it does not start
     */
    public static synchronized ServiceRunner get() throws Exception {
        if (service == null) {
            Path dataDir = Files.createTempDirectory("sqm-test");
            System.setProperty("sqm.rest.port", "0");
            System.setProperty("sqm.odae.socket.port", "0");
            System.setProperty("sqm.db.url", "jdbc:h2:mem:sqmtest;DB_CLOSE_DELAY=-1");
            System.setProperty("sqm.data.dir", dataDir.toString());
            System.setProperty("sqm.network.file", Paths.get("..", "network", "example-network.json").toString());
            // the installation folder: the app folder is apps/<app name> in it
            Path appRoot = dataDir.resolve("oss").resolve("apps").resolve("sqmipranservice");
            Files.createDirectories(appRoot.getParent());
            Path shipped = Paths.get("src", "main", "app");
            try (Stream<Path> files = Files.walk(shipped)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.copy(file, appRoot.resolve(shipped.relativize(file).toString()));
                }
            }
            System.setProperty("sqm.oss.root", dataDir.resolve("oss").toString());
            System.setProperty("sqm.app.tmpdir", dataDir.resolve("tmp").toString());
            System.setProperty("sqm.app.sharedir", dataDir.resolve("share").toString());
            System.setProperty("odae.dataset.root", dataDir.resolve("odae-datasets").toString());
            service = ServiceRunner.start();
        }
        return service;
    }

    /**
     * Sends one request to the service.
     *
     * @param method HTTP method
     * @param path path under the host, e.g. /rest/svc/sqm_ipran/v1/rncmgr/rncs?x=1
     * @param json the body, or null
     * @param headers further request headers, name and value in turn (e.g. the caller's token and roles)
     * @return the response
     * @throws Exception when the service does not start or the call fails
     */
    public static HttpResponse<String> call(String method, String path, String json, String... headers)
        throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + get().getPort() + path))
            .header("Content-Type", "application/json")
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(json));
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        try {
            return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new IllegalStateException(method + " " + path, e);
        }
    }

    /**
     * A browser's upload of one file: a multipart POST with the file as the part "file".
     *
     * @param path path under the host
     * @param file the file's bytes
     * @return the request, to be built and sent
     * @throws Exception when the service does not start
     */
    public static HttpRequest.Builder upload(String path, byte[] file) throws Exception {
        String boundary = "sqm-upload-" + System.nanoTime();
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"upload.xlsx\""
            + "\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + get().getPort() + path))
            .header("Content-Type", "multipart/form-data; boundary=" + boundary)
            .POST(HttpRequest.BodyPublishers.ofByteArrays(List.of(head, file, tail)));
    }
}
