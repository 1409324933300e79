package sv.graph;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The client that sent a GraphWindowServer record. Its record is the
 * client name: int length followed by that many bytes.
 */
public class ElVisSource {
    public String clientName = "";

    public ElVisSource() {
    }

    public ElVisSource(String clientName) {
        this.clientName = clientName;
    }

    /**
     * Read the source from a stream.
     *
     * @return the number of bytes read
     */
    public int read(DataInputStream in) {
        try {
            int length = in.readInt();
            byte[] b = new byte[length];
            in.readFully(b);
            clientName = new String(b);
            return 4 + length;
        } catch (Exception e) {
            System.out.println("ElVisSource::read exception " + e);
        }
        return 0;
    }

    /**
     * Write the source to a stream, as read by read().
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(clientName.length());
        out.writeBytes(clientName);
    }
}
