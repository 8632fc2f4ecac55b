// Stand-in for the mini-program update server at MainActivity's fixed address (out of reach here): a small
// HTTP server on loopback, reached through the JVM proxy setting (http.proxyHost/http.proxyPort).
// Run: java stubs/java/updateserver/Server.java PORT WGT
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

    /** Serves wgt at /api/downloads; /api/checkUpdate?code=N answers whether N is below the wgt's version code. */
    public static HttpServer start(int port, File wgt) throws IOException {
        byte[] bytes = Files.readAllBytes(wgt.toPath());
        int versionCode = versionCode(bytes);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Matcher code = Pattern.compile("(^|&)code=(-?\\d+)").matcher("" + exchange.getRequestURI().getQuery());
            byte[] body = null;
            if (path.equals("/api/downloads")) {
                body = bytes;
            } else if (path.equals("/api/checkUpdate") && code.find()) {
                body = String.valueOf(Integer.parseInt(code.group(2)) < versionCode).getBytes();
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

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("update server on 127.0.0.1:" + server.getAddress().getPort());
    }
}
