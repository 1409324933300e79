/*
 * Checks that a GraphWindowServer opens and updates frames on a JFrameManager desktop when it is
 * fed framed records, either over a local socket or by polling a URL. Each record is a command
 * int, a payload length int and the payload. The payload starts with an ElVisSource header,
 * followed by either a window written sequentially or a VisualState written serially. The socket
 * test sends a DISPLAY record and then a DATASET_ADD_POINTS record that targets window "W" and
 * graph "f". It checks that the Data1D already shown grows in place. The URL test serves a growing
 * file through ServletStandIn and checks that appended records, an EML document and a file
 * rewritten shorter are each picked up.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;
import static sv.graph.GraphServerCommandsTest.frame;
import static sv.graph.GraphServerCommandsTest.send;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import sv.stubs.ServletStandIn;

/**
 * Records sent to a GraphWindowServer socket change the frames of its desktop.
 */
public class GraphWindowServerTest {

    // A record: command, length, payload
    private static byte[] record(int command, ByteArrayOutputStream payload) throws Exception {
        // writeInt writes 4 big-endian bytes, so a record is 8 bytes longer than its payload, and
        // the length field tells a reader where the next record starts.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(command);
        out.writeInt(payload.size());
        payload.writeTo(out);
        return bytes.toByteArray();
    }

    // A DISPLAY record of a window with one graph, or a VISUAL_STATE record of that window
    private static byte[] window(String name, int command) throws Exception {
        GraphWindow gw = new GraphWindow(name);
        Fx fx = new Fx("f");
        fx.addDataset(new Data1D("ne", 2, new float[] {0, 1}, new float[] {2, 3}));
        gw.addGraph(fx, 0, 0);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(payload);
        new ElVisSource("test").write(out);
        // Only DISPLAY takes the sequential form; any other command, VISUAL_STATE here, gets the
        // window wrapped in a VisualState and written serially.
        if (command == GraphWindowServer.DISPLAY) {
            gw.writeSequential(out);
        } else {
            VisualState vs = new VisualState("test");
            vs.graphWindowV.add(gw);
            vs.writeSerial(out);
        }
        return record(command, payload);
    }

    /** Starts a socket graph server on a free port for the desktop fm and returns the port. */
    static int serve(JFrameManager fm) throws Exception {
        int port;
        // Port 0 lets the system pick a free port, and the socket is closed again before
        // GraphWindowServer binds that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        fm.setSize(1000, 800);
        GraphWindowServer server = new GraphWindowServer(port, fm);
        // The server thread keeps running until it is stopped, so it is made a daemon to let the
        // JVM exit after the tests.
        server.setDaemon(true);
        server.start();
        return port;
    }

    @Test
    public void displayOpensAFrameAndAddPointsAppends() throws Exception {
        JFrameManager fm = new JFrameManager();
        int port = serve(fm);

        GraphWindow gw = new GraphWindow("W");
        Fx fx = new Fx("f");
        fx.addDataset(new Data1D("ne", 2, new float[] {0, 1}, new float[] {2, 3}));
        // A logarithmic Y scale is set so the later assertion shows that the scale style survives
        // the sequential write and read.
        fx.setYScaleStyle(Fx.LOGARITHMIC);
        gw.addGraph(fx, 0, 0);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(payload);
        new ElVisSource("test").write(out);
        gw.writeSequential(out);
        send(port, record(GraphWindowServer.DISPLAY, payload));
        GraphFrame frame = frame(fm, "W");
        assertEquals(Fx.LOGARITHMIC, frame.graphWindow.graphV.get(0).getYScaleStyle());
        // The test keeps a reference to the shown Data1D because the append is expected to grow
        // this same object, not replace it.
        Data1D ne = frame.graphWindow.graphV.get(0).dataset.get(0);
        assertEquals(2, ne.nPoints);

        payload = new ByteArrayOutputStream();
        out = new DataOutputStream(payload);
        new ElVisSource("test").write(out);
        // The payload names the window and then the graph, each as an int length followed by the
        // name's bytes ("W" and "f", one byte each), and ends with a Data1D of the points to add.
        out.writeInt(1);
        out.writeBytes("W");
        out.writeInt(1);
        out.writeBytes("f");
        new Data1D("ne", 1, new float[] {2}, new float[] {4}).writeSequential(out);
        send(port, record(GraphWindowServer.DATASET_ADD_POINTS, payload));
        // The append is handled on the server thread, so the test polls up to 100 times at 100 ms,
        // about ten seconds, until nPoints reaches 3.
        for (int i = 0; i < 100 && ne.nPoints < 3; i++) Thread.sleep(100);
        assertEquals(3, ne.nPoints);
        // The new value 4 lands at index 2, after the original points 2 and 3.
        assertEquals(4f, ne.fx[2], 0f);
    }

    @Test
    public void polledUrlStaysInStepAcrossStateAndEmlRecords() throws Exception {
        File folder = Files.createTempDirectory("gws").toFile();
        File file = new File(folder, "rec.gw");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(window("U1", GraphWindowServer.DISPLAY));
            out.write(window("V1", GraphWindowServer.VISUAL_STATE));
        }
        HttpServer http = ServletStandIn.start(0, folder, new File("stubs/site"));
        try {
            JFrameManager fm = new JFrameManager();
            fm.setSize(1000, 800);
            GraphWindowServer server = new GraphWindowServer(
                    new URL("http://localhost:" + http.getAddress().getPort() + "/rec.gw"), fm, false, null);
            server.setDaemon(true);
            server.start();
            // V1 comes from the file's second record, so its frame shows that the whole initial
            // file was read.
            frame(fm, "V1");

            // HTTP Last-Modified dates have one-second resolution, so an append made within the
            // same second could carry an unchanged stamp.
            Thread.sleep(1100);  // a new Last-Modified second
            // Opening in append mode makes the file grow past what was already read, so the server
            // must resume from where it stopped.
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(window("U2", GraphWindowServer.DISPLAY));
                // An EML document follows a binary record in the same stream; frames U2 and E1
                // show that both kinds were read.
                out.write("<?xml version=\"1.0\"?><eml><window name=\"E1\"/></eml>".getBytes());
            }
            frame(fm, "U2");
            frame(fm, "E1");

            // a document that ends the data leaves the poll going
            Thread.sleep(1100);
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(window("U3", GraphWindowServer.DISPLAY));
            }
            frame(fm, "U3");

            // a file rewritten shorter is read again from its start
            Thread.sleep(1100);
            // Files.write truncates, so the file becomes shorter than the amount the server has
            // already consumed.
            Files.write(file.toPath(), window("R1", GraphWindowServer.DISPLAY));
            frame(fm, "R1");
            server.stopMonitoring();
        } finally {
            // Stopping the HTTP server in finally shuts it down even when an assertion fails; a
            // delay of 0 does not wait for open exchanges.
            http.stop(0);
        }
    }
}
