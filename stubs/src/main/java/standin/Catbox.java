// Stand-in for catbox's user API, which can't be had here: HTTP on 127.0.0.1, POST /user/api.php.
// Start: java -cp stubs.jar standin.Catbox PORT FOLDER
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

/**
 * reqtype=fileupload stores fileToUpload under a new random name with its extension and answers
 * its address; reqtype=deletefiles deletes the named files that were stored with the same userhash.
 */
public class Catbox {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("catbox stand-in at http://127.0.0.1:" + args[0] + "/user/api.php, storing in " + args[1]);
    }

    public static HttpServer start(int port, File folder) throws IOException {
        folder.mkdirs();
        // Owners are kept only in memory, so after a restart no earlier file can be deleted,
        // unlike on the service.
        Map<String, String> owners = new ConcurrentHashMap<>();
        SecureRandom random = new SecureRandom();
        // Listens on the loopback address only.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/user/api.php", exchange -> {
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> fields = parse(read(exchange.getRequestBody()), type);
            String userhash = String.valueOf(fields.get("userhash"));
            String answer = "Invalid request";
            // Other request types the service takes, such as urlupload, get Invalid request and
            // status 400 here.
            if ("fileupload".equals(fields.get("reqtype")) && fields.containsKey("filename")) {
                String file = fields.get("filename");
                String name = Long.toString(random.nextLong() >>> 1, 36).substring(0, 6) + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : "");
                Files.write(new File(folder, name).toPath(), fields.get("fileToUpload").getBytes(StandardCharsets.ISO_8859_1));
                owners.put(name, userhash);
                // The address names catbox's host, but the file is only written to the local
                // folder and nothing here serves it.
                answer = "https://files.catbox.moe/" + name;
            } else if ("deletefiles".equals(fields.get("reqtype"))) {
                for (String name : String.valueOf(fields.get("files")).split(" ")) {
                    if (owners.remove(name, userhash)) new File(folder, name).delete();
                }
                answer = "Files successfully deleted.";
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer.startsWith("Invalid") ? 400 : 200, out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        server.start();
        return server;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toString("ISO-8859-1");
    }

    /** The fields of a multipart or form-encoded body; a file part's name goes under "filename". */
    private static Map<String, String> parse(String body, String type) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int start = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(part);
                if (start < 0 || !name.find()) continue;
                fields.put(name.group(1), part.substring(start + 4, part.length() - 2));
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, start));
                if (file.find()) fields.put("filename", file.group(1));
            }
        } else {
            for (String pair : body.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) fields.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        return fields;
    }
}
