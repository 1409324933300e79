package sv.graph;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * CollaboratorFrame shares the views of this program with peer programs.
 * The peers are the graph servers listed in the elvis.peers setting
 * (host:port,...). Windows and interactions go to every peer as a VisualState
 * record (GraphWindowServer command 76); the frame logs the states received.
 */
public class CollaboratorFrame extends JInternalFrame {
    private static final long serialVersionUID = -2297014653027618840L;
    public String myName;
    private String[] peers;
    private DefaultListModel<String> log = new DefaultListModel<String>();
    // one daemon thread sends the records in order, off the event thread
    private ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });

    public CollaboratorFrame(String myName) {
        super("Collaborators", true, false, true, true);
        this.myName = myName;
        String p = ElVis.setting("peers", "").trim();
        peers = p.equals("") ? new String[0] : p.split("\\s*,\\s*");

        JButton send = new JButton("Send my windows");
        send.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                VisualState vs = createVisualState(CollaboratorFrame.this.myName, String.join(",", peers));
                vs.requestReturn = true;
                sendVisualState(vs);
            }
        });
        getContentPane().add(new JLabel(myName + " -> " + String.join(", ", peers)), BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(new JList<String>(log)), BorderLayout.CENTER);
        getContentPane().add(send, BorderLayout.SOUTH);
        setSize(300, 200);
    }

    /**
     * Send a window (or an interaction with a window) to the peers.
     */
    public void sendGraphWindow(GraphWindow graphWindow) {
        VisualState vs = new VisualState(myName);
        vs.graphWindowV.addElement(graphWindow);
        sendVisualState(vs);
    }

    /**
     * Log a visual state received from a peer.
     */
    public void observeVisualState(VisualState vs) {
        for (GraphWindow gw : vs.graphWindowV) {
            String s = vs.originator + ": " + gw.getName();
            if (gw.isInteraction) s += " (interaction " + gw.interaction.getType() + ")";
            log.addElement(s);
        }
    }

    /**
     * The windows currently shown, as a state from me for the peer named to.
     */
    public VisualState createVisualState(String me, String to) {
        VisualState vs = new VisualState(me);
        for (GraphFrame frame : ElVis.frameManager.getGraphFrames()) {
            if (frame.graphWindow != null) vs.graphWindowV.addElement(frame.graphWindow);
        }
        vs.requestReturn = false;
        System.out.println("CollaboratorFrame: state of " + vs.graphWindowV.size() + " windows for " + to);
        return vs;
    }

    /**
     * Send a visual state to every peer's graph server as a VISUAL_STATE record.
     */
    public void sendVisualState(VisualState vs) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(payload);
            new ElVisSource(myName).write(out);
            vs.writeSerial(out);
        } catch (Exception e) {
            System.out.println("CollaboratorFrame: could not write state " + e);
            return;
        }
        final byte[] bytes = payload.toByteArray();
        for (final String peer : peers) {
            sender.execute(new Runnable() {
                public void run() {
                    try (Socket s = new Socket(peer.substring(0, peer.lastIndexOf(':')),
                            Integer.parseInt(peer.substring(peer.lastIndexOf(':') + 1)))) {
                        DataOutputStream out = new DataOutputStream(s.getOutputStream());
                        out.writeInt(GraphWindowServer.VISUAL_STATE);
                        out.writeInt(bytes.length);
                        out.write(bytes);
                        out.flush();
                    } catch (Exception e) {
                        System.out.println("CollaboratorFrame: could not send to " + peer + "  " + e);
                    }
                }
            });
        }
    }
}
