// Stand-in for the mini app settings server: `java stubs/SettingsServer.java [port] [data]` answers
// /api/v1/miniapps/<appId>/settings/?client_id=<clientId> with <data>/<clientId>/<appId>.json, or 404
// and {"message": ...}, and serves other paths (pages, images) as files from <data>.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        Pattern settings = Pattern.compile("/api/v1/miniapps/([^/]+)/settings/?");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            Matcher app = settings.matcher(path);
            Path file = app.matches()
                    ? data.resolve(query.replaceFirst("^(.*&)?client_id=([^&]*).*$", "$2")).resolve(app.group(1) + ".json")
                    : data.resolve(path.substring(1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file)
                    : ("{\"message\": \"Nothing found at " + path + "\"}").getBytes();
            exchange.sendResponseHeaders(Files.isRegularFile(file) ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
