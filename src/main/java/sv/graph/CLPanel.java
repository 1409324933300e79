package sv.graph;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.EOFException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Console of a remote code (rplot, cstate, get_fbm, the TRANSP python shell, NumPy/Sage) run by
 * the servlet. Opening the panel starts a session; each line typed or entered is sent to it, and
 * the reply is its text output followed by graph windows in the graph server's record format,
 * which are appended to the console's own frame, one row per graph.
 */
public class CLPanel extends JPanel implements ActionListener {

    private static final long serialVersionUID = 6115927365019254307L;

    /** The command line. */
    public JTextField input = new JTextField();

    /** The frame the console and its graphs live in. */
    public GraphFrame parentFrame;

    private JEditorPane console = new JEditorPane("text/html", "");

    private StringBuffer output = new StringBuffer();

    private String servletS, serviceS, sessionS;

    /** Runs the requests one at a time, in the order entered. */
    private ExecutorService sender = Executors.newSingleThreadExecutor();

    public CLPanel(String service, String servlet, String host, String user, String pshr,
            GraphFrame frame) {
        parentFrame = frame;
        servletS = servlet;
        serviceS = service;
        console.setEditable(false);
        input.addActionListener(this);
        setLayout(new BorderLayout());
        add(new JScrollPane(console), BorderLayout.CENTER);
        add(input, BorderLayout.SOUTH);
        // The session is opened in the background; its prompt shows up in the console text.
        sender.submit(() -> request("&user=" + encode(user) + "&pshr=" + encode(pshr)
                + "&host=" + encode(host), true));
    }

    public void actionPerformed(ActionEvent e) {
        enterText(input.getText(), false);
        input.setText("");
    }

    /**
     * Sends one line to the console. With wait, returns only when its reply is in.
     */
    public void enterText(String command, boolean wait) {
        Future<?> done = sender.submit(() -> {
            append(command + "\n");
            request("&session=" + encode(sessionS) + "&input=" + encode(command), false);
        });
        if (wait) {
            try {
                done.get();
            } catch (Exception e) {
                System.out.println("CLPanel: " + e);
            }
        }
    }

    /**
     * The whole console as HTML, every space written as &amp;#160;.
     */
    public String getConsoleText() {
        return output.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace(" ", "&#160;").replace("\n", "<br>");
    }

    /**
     * The n characters after the last occurrence of key in the output, or "" if it is not there.
     */
    public String getNextTry(String key, int n) {
        String text = output.toString();
        int i = text.lastIndexOf(key);
        if (i < 0) return "";
        i += key.length();
        return text.substring(i, Math.min(text.length(), i + n));
    }

    private void request(String query, boolean open) {
        try {
            URL url = new URL(servletS + "?console=" + encode(serviceS) + query);
            DataInputStream in = new DataInputStream(url.openStream());
            if (open) sessionS = in.readUTF();
            append(in.readUTF());
            while (true) {
                int command;
                try {
                    command = in.readInt();
                } catch (EOFException eof) {
                    break;
                }
                in.readInt();
                new ElVisSource().read(in);
                GraphWindow gw = new GraphWindow("");
                gw.read(in);
                if (command == GraphWindowServer.DISPLAY) SwingUtilities.invokeAndWait(() -> parentFrame.append(gw));
            }
            in.close();
        } catch (Exception e) {
            append("Could not reach the " + serviceS + " console: " + e + "\n");
        }
    }

    private void append(String text) {
        output.append(text);
        String html = "<html><body><tt>" + getConsoleText() + "</tt></body></html>";
        SwingUtilities.invokeLater(() -> {
            console.setText(html);
            console.setCaretPosition(console.getDocument().getLength());
        });
    }

    private static String encode(String s) {
        return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
    }
}
