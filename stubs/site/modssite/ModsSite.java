package modssite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the mods website that the app reads (http://mods.example/), which can't be had here.
 * It renders the list pages, the mod pages and their images from a data file of mods, one per line,
 * tab-separated: name, published, updated, rating, image file (in img/ beside the data file), install URL,
 * description (HTML). The app reaches it through the JVM's http.proxyHost and http.proxyPort, so
 * it takes the path from the absolute request URI and writes its links with the request's host.
 * Paths: / and /page/N/ (list pages of PAGE_SIZE mods), /mod/N/ (mod N, from 1), /img/FILE.
 */
public class ModsSite {
    private static final int PAGE_SIZE = 2;

    private final Path mDataDir;
    private final List<String[]> mMods = new ArrayList<>();
    private final HttpServer mServer;

    private ModsSite(Path dataFile) throws IOException {
        mDataDir = dataFile.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) mMods.add(line.split("\t", 7));
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts the site on a free loopback port and points the JVM's HTTP proxy at it. */
    public static ModsSite startAsProxy(Path dataFile) throws IOException {
        ModsSite site = new ModsSite(dataFile);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.mServer.getAddress().getPort()));
        return site;
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        String[] parts = ex.getRequestURI().getPath().split("/");
        byte[] body = null;
        String type = "text/html; charset=utf-8";
        try {
            if (parts.length == 0) {
                body = listPage(host, 1);
            } else if (parts.length == 3 && parts[1].equals("page")) {
                body = listPage(host, Integer.parseInt(parts[2]));
            } else if (parts.length == 3 && parts[1].equals("mod")) {
                body = modPage(host, mMods.get(Integer.parseInt(parts[2]) - 1));
            } else if (parts.length == 3 && parts[1].equals("img")) {
                body = Files.readAllBytes(mDataDir.resolve("img").resolve(parts[2]));
                type = "image/png";
            }
        } catch (RuntimeException | IOException e) {
            body = null;
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private byte[] listPage(String host, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || from >= mMods.size()) return null;
        StringBuilder html = new StringBuilder("<html><body>");
        for (int i = from; i < Math.min(from + PAGE_SIZE, mMods.size()); i++) {
            String[] mod = mMods.get(i);
            String image = host + "/img/" + mod[4];
            html.append("<article id=\"post-").append(i + 1).append("\">")
                    .append("<h3 class=\"entry-title\">").append(mod[0]).append("</h3>")
                    .append("<div class=\"entry-content\"><p><img src=\"").append(image)
                    .append("\" srcset=\"").append(image).append("?w=150 150w, ").append(image).append(" 300w\"></p></div>")
                    .append("<time class=\"entry-date published updated\">").append(mod[1]).append("</time>")
                    .append("<time class=\"updated\">").append(mod[2]).append("</time>")
                    .append("<a class=\"more-link\" href=\"").append(host).append("/mod/").append(i + 1).append("/\">More</a>")
                    .append("</article>");
        }
        if (from + PAGE_SIZE < mMods.size()) {
            html.append("<a class=\"next page-numbers\" href=\"").append(host).append("/page/").append(page + 1).append("/\">Next</a>");
        }
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] modPage(String host, String[] mod) {
        String image = host + "/img/" + mod[4];
        String html = "<html><body><article>"
                + "<h1 class=\"entry-title\">" + mod[0] + "</h1>"
                + "<time class=\"entry-date published updated\">" + mod[1] + "</time>"
                + "<div class=\"rateit\" data-rateit-value=\"" + mod[3] + "\"></div>"
                + "<div class=\"entry-content\">"
                + "<p><img class=\"aligncenter size-full\" src=\"" + image + "\"></p>"
                + "<p>Updated: " + mod[2] + "</p>"
                + "<p>" + mod[6] + "</p>"
                + "<p><a href=\"" + mod[5] + "\"><img class=\"alignnone\" src=\"" + image + "\"></a></p>"
                + "</div></article></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }
}
