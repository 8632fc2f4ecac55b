// Stand-in for the mini-program update server at MainActivity's fixed address (out of reach here): a small
// HTTP server on loopback, reached through the JVM proxy setting (http.proxyHost/http.proxyPort).
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

public class Server {

    /** Serves dir's APPID.wgt: /api/downloads?appId=A gives A's wgt, /api/checkUpdate?appId=A&code=N whether N is below its code. */
    public static HttpServer start(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = "&" + exchange.getRequestURI().getQuery();
            Matcher code = Pattern.compile("&code=(-?\\d+)").matcher(query);
            Matcher appId = Pattern.compile("&appId=(\\w+)").matcher(query);
            File wgt = new File(dir, (appId.find() ? appId.group(1) : "") + ".wgt");
            byte[] body = null;
            if (wgt.isFile() && path.equals("/api/downloads")) {
                body = Files.readAllBytes(wgt.toPath());
            } else if (wgt.isFile() && path.equals("/api/checkUpdate") && code.find()) {
                body = String.valueOf(Integer.parseInt(code.group(1)) < versionCode(Files.readAllBytes(wgt.toPath()))).getBytes();
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body == null ? new byte[0] : body);
            }
        });
        server.start();
        return server;
    }

    /** The version code in the wgt's manifest.json: "version": {"code": ...}. */
    static int versionCode(byte[] wgt) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(wgt))) {
            while (!zip.getNextEntry().getName().equals("manifest.json")) {
                zip.closeEntry();
            }
            Matcher code = Pattern.compile("\"code\"\\s*:\\s*\"?(\\d+)").matcher(new String(zip.readAllBytes(), "UTF-8"));
            code.find();
            return Integer.parseInt(code.group(1));
        }
    }
}
