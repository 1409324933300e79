package sv.graph;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
    VisualState is a set of graph windows exchanged between collaborators (and sent by
    servlets): windows to open, or interactions with windows already open.
*/

public class VisualState implements Serializable {
    private static final long serialVersionUID = 4407312750918234611L;
    public Vector<GraphWindow> graphWindowV = new Vector<GraphWindow>();
    public String originator = "";
    public boolean requestReturn = false;           //ask the receiver to send its own state back

    public VisualState() {
    }

    public VisualState(String originator) {
        this.originator = originator;
    }

    // write serial VisualState to a binary stream
    public synchronized int writeSerial(DataOutputStream sos) {
        int n = GraphWindow.writeObject(this, sos);
        System.out.println("VisualState::write - size = " + n + " windows = " + graphWindowV.size());
        return n;
    }

    // read state from input stream
    public synchronized VisualState readSerial(DataInputStream dis) {
        VisualState visualState = new VisualState();
        try {
            visualState = (VisualState) GraphWindow.readObject(dis);
        } catch (Exception e) {
            System.out.println("VisualState::readSerial exception " + e);
        }
        return visualState;
    }
}
