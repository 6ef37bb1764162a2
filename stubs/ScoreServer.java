// Stand-in for the TBlocks score server that "Upload..." posts to (http://scores.example/handy.php).
// Not the real server and not part of the game's build: it decodes what ScoreUploader posts and
// answers with a plain-text reply made from it. Run: java stubs/ScoreServer.java PORT
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ScoreServer {
    static final String[] BOARDS = {"Flatland", "3dMaster", "Claustrophobia"};

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/handy.php", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            String reply = reply(body.toString(StandardCharsets.ISO_8859_1));
            System.out.println(reply);
            byte[] out = reply.getBytes(StandardCharsets.ISO_8859_1);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(out);
            }
        });
        server.start();
        System.out.println("score server stand-in on 127.0.0.1:" + args[0]);
    }

    /** body: c=COMMENT&s=SET,NAME,SCORE;SET,NAME,SCORE;... */
    static String reply(String body) {
        String comment = "", scores = "";
        for (String field : body.split("&")) {
            if (field.startsWith("c=")) comment = decode(field.substring(2));
            if (field.startsWith("s=")) scores = field.substring(2);
        }
        StringBuilder b = new StringBuilder();
        int taken = 0;
        for (String entry : scores.split(";")) {
            String[] p = entry.split(",");
            if (p.length != 3) continue;
            b.append(BOARDS[Integer.parseInt(p[0])]).append(": ").append(decode(p[1])).append(' ').append(p[2]).append('\n');
            taken++;
        }
        return "Took " + taken + " score(s)\n" + b + "Comment: " + comment;
    }

    static String decode(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.append(s.charAt(i));
            }
        }
        return b.toString();
    }
}
