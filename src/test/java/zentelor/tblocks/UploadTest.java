package zentelor.tblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static zentelor.tblocks.Phone.await;
import static zentelor.tblocks.Phone.current;
import static zentelor.tblocks.Phone.shown;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** the score server is this test's own, on 127.0.0.1, reached through the JVM's proxy settings */
public class UploadTest {
    static String body;
    /**
     * A count of 0 lets the handler reply at once; a test that needs the reply held swaps in a
     * latch of count 1.
     */
    static CountDownLatch hold = new CountDownLatch(0);
    static int port;

    @BeforeClass
    public static void serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back as `port` after start.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/handy.php", exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            // Reads the whole request body, in pieces of up to 256 bytes, until end of stream.
            for (int n; (n = exchange.getRequestBody().read(buffer)) != -1; ) in.write(buffer, 0, n);
            // ISO-8859-1 maps each byte to one char, so the body is compared exactly as it was
            // sent.
            body = in.toString("ISO-8859-1");
            try {
                hold.await();
            } catch (InterruptedException e) {}
            byte[] reply = ("got " + body).getBytes("ISO-8859-1");
            // The reply length is sent as Content-Length.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // The emulator is started only after the proxy properties are set.
        Phone.start();
    }

    /**
     * Presets 0 and 2 get the given top score, and preset 1 gets all zeros. The names on the two
     * top entries are set so an empty user name can fall back to them.
     */
    static void scores(int flatland, int claustrophobia) {
        TBlocks.scores[0] = new int[] {flatland, 0, 0, 0};
        TBlocks.scores[1] = new int[4];
        TBlocks.scores[2] = new int[] {claustrophobia, 0, 0, 0};
        TBlocks.names[0][0] = "Al";
        TBlocks.names[2][0] = "Cy D";
    }

    static void upload(String name, String comment) {
        Phone.start().select(2);
        shown(ScoresMenu.class).select(3);
        Command ok = new Command("Ok", Command.OK, 1);
        UserNameBox user = shown(UserNameBox.class);
        user.setString(name);
        user.commandAction(ok, user);
        CommentBox box = shown(CommentBox.class);
        box.setString(comment);
        box.commandAction(ok, box);
    }

    @Test
    public void uploadPostsEveryScoreWithTheCommentAndShowsTheReply() {
        scores(5, 9);
        upload("B&o", "hi there");
        Alert response = shown(Alert.class);
        // Only presets with a nonzero score are sent, each as set,name,score followed by ';'. The
        // typed name replaces every stored name, with '&' sent as %26 and spaces as %20.
        assertEquals("c=hi%20there&s=0,B%26o,5;2,B%26o,9;", body);
        assertEquals("Response", response.getTitle());
        assertEquals("got " + body, response.getString());
        // An empty name must leave the stored names in place, and an empty comment sends "c=".
        upload("", "");
        shown(Alert.class);
        assertEquals("c=&s=0,Al,5;2,Cy%20D,9;", body);
    }

    @Test
    public void cancelStopsTheUploadAndGoesBackToTheMenu() {
        scores(5, 0);
        // Holding the reply keeps the uploader screen up long enough for Cancel.
        hold = new CountDownLatch(1);
        upload("x", "y");
        ScoreUploader uploader = shown(ScoreUploader.class);
        uploader.commandAction(new Command("Cancel", Command.CANCEL, 1), uploader);
        // Releasing the latch lets the held request finish after Cancel.
        hold.countDown();
        await(() -> {
            // The condition fails at once if an Alert appears before the main menu.
            assertFalse(current() instanceof Alert);
            return current() instanceof MainMenu;
        });
    }

    @Test
    public void aFailedConnectionShowsAnErrorAndNoScoresAtAllShowNoScores() throws Exception {
        scores(5, 0);
        // Binding a free port and closing it leaves nothing listening there, so the proxy
        // connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        upload("x", "y");
        assertEquals("Error", shown(Alert.class).getTitle());
        System.setProperty("http.proxyPort", String.valueOf(port));
        // With every score 0, the upload must stop with a No Scores alert before any name is asked
        // for.
        scores(0, 0);
        Phone.start().select(2);
        shown(ScoresMenu.class).select(3);
        assertEquals("No Scores", shown(Alert.class).getTitle());
    }
}
