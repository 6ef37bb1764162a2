/*
 * Builds a form-encoded body from the stored high scores and posts it over HTTP on a separate
 * thread, showing progress in a status line. The constructor assembles data and starts the thread.
 * upload waits until the form is on screen, sends data, reads the reply and shows it as an alert,
 * or shows an error alert, over the main menu. The Cancel command only sets a flag that the send
 * and read loops check after each character; once it is set, the thread returns to the menu
 * without showing a reply.
 */
package zentelor.tblocks;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * class for uploading a highscore table
 */
class ScoreUploader
    extends Form
    implements CommandListener {
    String data;

    boolean cancelled = false;

    StringItem statusItem = null;

    static final String RESERVED_CHARS = "& ?=;:";

    ScoreUploader(String name, String comment) {
        super("Upload Scores");
        append(statusItem = new StringItem(null, "Connecting..."));
        StringBuffer b = new StringBuffer();
        // The body reads c=<comment>&s= followed by one "set,name,score;" group per nonzero score;
        // for example, a score of 250 by ann in set 1 adds "1,ann,250;".
        b.append("c=").append(encode(comment)).append("&s=");
        for (int s = 0; s < 3; s++) {
            for (int l = 0; l < 3; l++) {
                if (TBlocks.scores[ s][ l] != 0) {
                    b.append(s).append(',');
                    // A non-empty name given here replaces every stored name in the upload.
                    if (!name.equals("")) {
                        b.append(encode(name));
                    } else {
                        b.append(encode(TBlocks.names[ s][ l]));
                    }
                    b.append(',');
                    b.append(TBlocks.scores[ s][ l]).append(';');
                }
            }
        }
        data = b.toString();
        addCommand(new Command("Cancel", Command.CANCEL, 1));
        setCommandListener(this);
        new Thread() {
            public void run() {
                upload();
            }
        }.start();
    }

    public void commandAction(Command c, Displayable s) {
        if (c.getCommandType() == Command.CANCEL) {
            cancelled = true;
        }
    }

    /**
     * Each character found in RESERVED_CHARS is written as '%' plus its hex code, so '&' becomes
     * %26 and ';' becomes %3b, keeping the separators used in data unambiguous. All other
     * characters are copied as they are, and null input gives null.
     */
    static String encode(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (RESERVED_CHARS.indexOf(s.charAt(i)) != -1) {
                int j = Integer.toHexString(s.charAt(i)).length();
                while (j < 2) {
                    b.append('0');
                    j++;
                }
                b.append('%').append(Integer.toHexString(s.charAt(i)));
            } else {
                b.append(s.charAt(i));
            }
        }

        return b.toString();
    }

    public void upload() {
        /* updates status item */
        HttpConnection c = null;
        InputStream i = null;
        OutputStream o = null;
        String response = null;
        try {
            while (!isShown()) Thread.sleep(10); // the result must not be covered by this form
            c = (HttpConnection)Connector.open("http://scores.example/handy.php");
            c.setRequestMethod(c.POST);
            // data is written one char at a time through write(int), which sends the low 8 bits,
            // so the length in chars equals the number of bytes sent.
            c.setRequestProperty("Content-Length", String.valueOf(data.length()));
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            o = c.openOutputStream();
            statusItem.setText("Sending...");
            for (int j = 0; j < data.length(); j++) {
                o.write(data.charAt(j));
                if(cancelled)
                break;
            }
            // After a cancel during sending, the reply is not read at all.
            if (!cancelled) {
                i = c.openInputStream();
                StringBuffer b = new StringBuffer();
                int ch;
                while ((ch = i.read()) != -1) {
                    b.append((char)ch);
                    if(cancelled)
                    break;
                }
                response = b.toString();
            }

            // The alert is dismissed to the main menu, so the user ends up there in each of the
            // three outcomes.
            if (!cancelled) {
                Display.getDisplay(TBlocks.getInstance()).setCurrent(new
                    Alert("Response", response, null, AlertType.INFO),
                    TBlocks.getInstance().menu);
            } else {
                Display.getDisplay(TBlocks.getInstance()).setCurrent(TBlocks.getInstance().menu);
            }

        } catch (Exception e) {
            Display.getDisplay(TBlocks.getInstance()).setCurrent(new
                Alert("Error", e.getClass().getName() + ": " + e.getMessage(),
                null, AlertType.ERROR), TBlocks.getInstance().menu);
        }
        // Each stream is closed in its own try, so a failure closing one still lets the others and
        // the connection be closed.
        try {
            if (i != null) {
                i.close();
            }
        } catch (Exception e) {}
        try {
            if (o != null) {
                o.close();
            }
        } catch (Exception e) {}
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {}
    }
}
