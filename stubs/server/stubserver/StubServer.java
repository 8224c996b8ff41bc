package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for every server the library talks to (ad server, tracking and statistics endpoints,
 * video and album API, CDN): a small HTTP file server on 127.0.0.1 that serves the files of one
 * folder by path (the query is not part of the file name), honours a "Range: bytes=N-" header, and
 * notes every request as "path?query" so a caller can read what was sent. Requests are answered
 * in parallel. One server a process; stop and start keep its port.
 */
public class StubServer {
    private static StubServer instance;
    private final File root;
    private final List<String> requests = new ArrayList<String>();
    private final Map<String, CountDownLatch> holds = new HashMap<String, CountDownLatch>();
    private HttpServer server;
    private int port;

    private StubServer(File root) {
        this.root = root;
    }

    /** The one server of this process, started on first use over a new temporary folder. */
    public static synchronized StubServer get() {
        if (instance == null) {
            try {
                File root = File.createTempFile("stub-server", "");
                root.delete();
                root.mkdirs();
                instance = new StubServer(root);
                instance.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port followed by path. */
    public String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    /** Writes a file that the server then serves at path. */
    public File put(String path, byte[] content) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    public File put(String path, String content) throws IOException {
        return put(path, content.getBytes("UTF-8"));
    }

    /** Every request noted so far, as "path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** The requests noted so far whose "path?query" starts with prefix and holds every part. */
    public List<String> find(String prefix, String... parts) {
        List<String> found = new ArrayList<String>();
        for (String request : requests()) {
            boolean all = request.startsWith(prefix);
            for (String part : parts) {
                all = all && request.contains(part);
            }
            if (all) {
                found.add(request);
            }
        }
        return found;
    }

    /** As find, waiting up to five seconds for one. */
    public List<String> await(String prefix, String... parts) throws InterruptedException {
        List<String> found = find(prefix, parts);
        for (long end = System.currentTimeMillis() + 5000; found.isEmpty() && System.currentTimeMillis() < end; found = find(prefix, parts)) {
            Thread.sleep(20);
        }
        return found;
    }

    /** Requests for path wait, before they are answered, until release(path) or ten seconds. */
    public synchronized void hold(String path) {
        holds.put(path, new CountDownLatch(1));
    }

    public synchronized void release(String path) {
        holds.remove(path).countDown();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        CountDownLatch hold;
        synchronized (this) {
            requests.add(query == null ? path : path + "?" + query);
            hold = holds.get(path);
        }
        try {
            if (hold != null) {
                hold.await(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only the open-ended form "bytes=N-" is read here. A Range such as "bytes=0-99" or a list
        // of ranges is ignored, and the whole file goes back with 200, whereas the HTTP standard
        // lets a server answer those with 206 and just the bytes asked for.
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            start = Long.parseLong(range.substring(6, range.length() - 1));
        }
        long length = file.length() - start;
        if (start > 0) {
            exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
        }
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, length == 0 ? -1 : length);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        in.seek(start);
        byte[] buffer = new byte[8192];
        OutputStream out = exchange.getResponseBody();
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        exchange.close();
    }
}
