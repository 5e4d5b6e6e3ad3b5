/*
 * Stand-in for the app's catalog server, which can't be had here. A small server on the JDK's own
 * HTTP server that answers the three queries of kr.ac.calvanix.cs.myfirstapp.db from catalog.tsv
 * in its folder, read anew for each request, and serves the icon and .ogg files that it names from
 * files/ there. Every icon and track URL is built from the address the request came to.
 *   /list              all tracks
 *   /package           all packages
 *   /pacinlist?pac=N   the tracks of package N
 *   /files/NAME        one file
 * Start by hand: java stubs/catalog/CatalogServer.java [port] [folder]  (8478 and stubs/catalog)
 */
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CatalogServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8478;
        start(port, new File(args.length > 1 ? args[1] : "stubs/catalog"));
        System.out.println("catalog server on http://localhost:" + port + "/");
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, folder);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String files = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        byte[] body;
        if (path.startsWith("/files/")) {
            File file = new File(folder, "files/" + new File(path).getName());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            body = Files.readAllBytes(file.toPath());
        } else if (path.equals("/list") || path.equals("/package") || path.equals("/pacinlist")) {
            String pac = query != null && query.startsWith("pac=") ? query.substring(4) : null;
            body = json(read(folder), path.substring(1), pac, files).getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static List<String[]> read(File folder) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(folder, "catalog.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    /** The JSON array that answers the query; pac names the package asked for by pacinlist. */
    private static String json(List<String[]> rows, String query, String pac, String files) {
        StringBuilder sb = new StringBuilder("[");
        for (String[] row : rows) {
            if (query.equals("package") && row[0].equals("package")) {
                object(sb, "index", row[1], "title", row[2], "sub", row[3], "iconUrl", files + row[4],
                        "oriPrice", row[5], "salePrice", row[6], "inapp", row[7]);
            } else if (row[0].equals("track") && (query.equals("list") || row[6].equals(pac))) {
                object(sb, "index", row[1], "fileName", row[2], "name", row[3], "sub", row[4],
                        "iconUrl", files + row[5], "url", files + row[2] + ".ogg", "pacInapp", inapp(rows, row[6]));
            }
        }
        return sb.append("]").toString();
    }

    private static String inapp(List<String[]> rows, String pacIndex) {
        for (String[] row : rows) {
            if (row[0].equals("package") && row[1].equals(pacIndex)) {
                return row[7];
            }
        }
        return "";
    }

    private static void object(StringBuilder sb, String... keysAndValues) {
        sb.append(sb.length() > 1 ? ",{" : "{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            sb.append(i > 0 ? "," : "").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
        }
        sb.append('}');
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
