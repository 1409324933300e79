/*
 * Runs one ElVis application on port 5800 and feeds its graph server records produced by
 * GraphClient, then checks the frames that appear. record captures what GraphClient writes by
 * accepting its connection on a free port, and send replays those bytes to the program. Every test
 * starts with all frames killed, so title lookups find only its own frames, and waitFor polls
 * because records are handled asynchronously. Further tests load files through the File menu, skip
 * corrupt records, and mirror windows between two programs linked by elvis.peers.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;

import sv.stubs.GraphClient;

/**
 * Records of the graph client stand-in sent to the program's graph server, read from
 * files through File > Load File, and mirrored between two programs.
 */
public class GraphServerCommandsTest {

    static ElVis elvis;
    static File dir;

    @BeforeClass
    public static void start() throws Exception {
        // Both set before construction; the port property is cleared afterwards so later ElVis
        // instances do not bind the same port.
        ElVis.application = true;
        System.setProperty("elvis.port", "5800");
        elvis = new ElVis();
        System.clearProperty("elvis.port");
        // Data files: a has three points, b has two, and t has two blocks split by a blank line,
        // which become two Fxt steps.
        dir = Files.createTempDirectory("gsc").toFile();
        data("a", "0 1\n1 2\n2 3\n");
        data("b", "0 5\n1 6\n");
        data("t", "0 1\n1 2\n\n0 2\n1 3\n");
    }

    @Before
    public void closeAll() throws Exception {
        // Run on the event thread before each test.
        SwingUtilities.invokeAndWait(() -> ElVis.frameManager.killAllFrames(false));
    }

    static String data(String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes());
        return f.getPath();
    }

    // The record the graph client stand-in writes for these arguments
    static byte[] record(String... args) throws Exception {
        // Port 0 gives a free port; GraphClient gets localhost and that port ahead of the command
        // arguments, and its single connection is accepted within 10 s.
        try (ServerSocket ss = new ServerSocket(0)) {
            String[] a = new String[args.length + 2];
            a[0] = "localhost";
            a[1] = "" + ss.getLocalPort();
            System.arraycopy(args, 0, a, 2, args.length);
            Thread t = new Thread(() -> {
                try {
                    GraphClient.main(a);
                } catch (Exception e) {
                    // A failure in GraphClient ends its thread without connecting, so accept times
                    // out.
                    throw new RuntimeException(e);
                }
            });
            t.start();
            ss.setSoTimeout(10000);
            try (Socket s = ss.accept(); InputStream in = s.getInputStream()) {
                // readAllBytes reads until the client closes, so the whole record is captured.
                return in.readAllBytes();
            }
        }
    }

    /**
     * One connection per record; closing the socket ends it.
     */
    static void send(int port, byte[] bytes) throws Exception {
        try (Socket s = new Socket("localhost", port); OutputStream out = s.getOutputStream()) {
            out.write(bytes);
        }
    }

    static void send(String... args) throws Exception {
        send(elvis.server.getPort(), record(args));
    }

    /**
     * Returns the first result that is neither null nor Boolean.FALSE, so both lookups and boolean
     * conditions work; 250 x 100 ms bounds the wait at 25 s.
     */
    static <T> T waitFor(Callable<T> c) throws Exception {
        for (int i = 0; i < 250; i++) {
            T t = c.call();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    static GraphFrame frame(JFrameManager fm, String title) throws Exception {
        return waitFor(() -> {
            for (GraphFrame f : fm.getGraphFrames())
                if (f.getFrameTitle().equals(title)) return f;
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && k.isShowing()) return (T)k;
            // k is reused to hold the recursive result.
            if (k instanceof Container && (k = (Component)find((Container)k, type)) != null) return (T)k;
        }
        return null;
    }

    static <T> T find(Class<T> type) {
        for (Window w : Window.getWindows()) {
            T t = find(w, type);
            if (t != null) return t;
        }
        return null;
    }

    /** Runs a menu command that opens a file chooser, and chooses file in it. */
    static void choose(ElVis e, String cmd, File file) throws Exception {
        // invokeLater keeps this thread free to find the chooser while the command waits for it.
        SwingUtilities.invokeLater(() -> e.actionPerformed(new ActionEvent(e, 0, cmd)));
        JFileChooser fc = waitFor(() -> find(JFileChooser.class));
        SwingUtilities.invokeAndWait(() -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
    }

    @Test
    public void updateReplacesTheGraphOfTheFrameOfThatName() throws Exception {
        // DISPLAY followed by UPDATE of the same title must replace the graph with b's, whose
        // second y value is 6, leaving one graph and one frame.
        send("DISPLAY", "U", data("u", "0 1\n1 2\n2 3\n"));
        GraphFrame f = frame(ElVis.frameManager, "U");
        send("UPDATE", "U", dir + "/b");
        waitFor(() -> f.scopePanel.getGraphPanel(0, 0).getGraph().name.equals("b"));
        assertEquals(6f, f.scopePanel.getGraphPanel(0, 0).getGraph().dataset.get(0).fx[1], 0f);
        assertEquals(1, f.graphWindow.graphV.size());
        assertEquals(1, ElVis.frameManager.getGraphFrames().size());
    }

    @Test
    public void datasetDisplayAddsAStepToTheFxt() throws Exception {
        send("DISPLAY", "D", "fxt:" + dir + "/t");
        GraphFrame f = frame(ElVis.frameManager, "D");
        Fxt fxt = (Fxt)f.graphWindow.graphV.get(0);
        assertEquals(2, fxt.stepV.size());
        SwingUtilities.invokeAndWait(() -> f.incrementIndex());   // the step shown is a step of its own
        // b becomes a new step with index 7, and every step keeps a single data set, so the step
        // being shown is not appended to.
        send("DATASET_DISPLAY", "D", "t", dir + "/b", "7");
        waitFor(() -> fxt.stepV.size() == 3);
        assertEquals(7f, fxt.stepV.get(2).get(0).index, 0f);
        for (Vector<Data1DIndex> step : fxt.stepV) assertEquals(1, step.size());
    }

    @Test
    public void contourOfNegativeXKeepsEverySegmentInsideTheGrid() throws Exception {
        // The grid's x runs from -3 to -1, and every contour point from k = 1 on must stay within
        // it.
        send("DISPLAY", "N", "contour:" + data("n", "-3 0\n-1 2\n\n-3 1\n-1 3\n"));
        Fx c = ((Fx2D)frame(ElVis.frameManager, "N").graphWindow.graphV.get(0)).graph;
        assertTrue(c.dataset.size() > 1);
        for (Data1D d : c.dataset)
            for (int k = 1; k < d.x.length; k++) assertTrue(d.x[k] + " in " + d.name, d.x[k] >= -3 && d.x[k] <= -1);
    }

    @Test
    public void closeWindowsDisposesEveryFrame() throws Exception {
        send("DISPLAY", "C1", dir + "/a");
        send("DISPLAY", "C2", dir + "/b");
        frame(ElVis.frameManager, "C2");
        send("CLOSE_WINDOWS");
        waitFor(() -> ElVis.frameManager.getGraphFrames().isEmpty());
    }

    @Test
    public void printWritesThePdfOfTheFrameOfThatName() throws Exception {
        send("DISPLAY", "P", dir + "/a", dir + "/b");
        frame(ElVis.frameManager, "P");
        // the file is written inside the working folder only
        File outside = new File(dir, "p.pdf"), pdf = new File("target/gsc-p.pdf");
        send("PRINT", "P", outside.getPath());
        send("PRINT", "P", pdf.getPath());
        // Returns null until the file has content, then its page count.
        assertEquals(1, (int)waitFor(() -> pdf.length() > 0 ? new PdfReader(pdf.getPath()).getNumberOfPages() : null));
        assertFalse(outside.exists());
        pdf.delete();
    }

    @Test
    public void graphWindowDisplayOpensASerializedWindow() throws Exception {
        GraphWindow gw = new GraphWindow("S");
        gw.addGraph(ElVis.readXY(dir + "/a"), 0, 0);
        gw.addGraph(ElVis.readXY(dir + "/b"), 0, 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // A hand-built record: the command int, then 0, the source and the serialized window.
        out.writeInt(GraphWindowServer.GRAPHWINDOW_DISPLAY);
        out.writeInt(0);
        new ElVisSource("test").write(out);
        gw.writeSerial(out);
        send(elvis.server.getPort(), bytes.toByteArray());
        GraphFrame f = frame(ElVis.frameManager, "S");
        // Graphs at (0,0) and (0,1) give two columns.
        assertEquals(2, f.nColumns);
        assertEquals("b", f.scopePanel.getGraphPanel(0, 1).getGraph().name);
    }

    @Test
    public void visualStateTilesIconifiesAndSelects() throws Exception {
        send("DISPLAY", "V1", dir + "/a", dir + "/b");
        send("DISPLAY", "V2", dir + "/a");
        GraphFrame v1 = frame(ElVis.frameManager, "V1"), v2 = frame(ElVis.frameManager, "V2");
        // The codes used are -1, which tiles so the frames no longer overlap, -2, which iconifies
        // both, and -3, which restores both.
        send("VISUAL_STATE", "V1", "-1");
        waitFor(() -> !v1.getBounds().intersects(v2.getBounds()));
        send("VISUAL_STATE", "V1", "-2");
        waitFor(() -> v1.isIcon() && v2.isIcon());
        send("VISUAL_STATE", "V1", "-3");
        waitFor(() -> !v1.isIcon() && !v2.isIcon());
        send("VISUAL_STATE", "V1", "22", "1", "0");   // a whiteboard interaction without a sketch
        // Selects the graph at row 1, column 0, which clears the selection of row 0.
        send("VISUAL_STATE", "V1", "10", "1", "0");
        waitFor(() -> v1.scopePanel.getGraphPanel(1, 0).getGraph().selected);
        assertFalse(v1.scopePanel.getGraphPanel(0, 0).getGraph().selected);
        LoadFileTest.shown(v1.scopePanel.getGraphPanel(1, 0));   // still paints
    }

    @Test
    public void graphWindowAndEmlFilesLoadThroughTheFileMenu() throws Exception {
        File gw = new File(dir, "w.gw");
        // Two records in one file: DISPLAY of a, then DATASET_ADD_POINTS of b to dataset a, giving
        // 3 + 2 = 5 points.
        Files.write(gw.toPath(), concat(record("DISPLAY", "F", dir + "/a"),
            record("DATASET_ADD_POINTS", "F", "a", dir + "/b")));
        choose(elvis, "GraphWindow file", gw);
        Data1D d = frame(ElVis.frameManager, "F").graphWindow.graphV.get(0).dataset.get(0);
        assertEquals(5, d.nPoints);

        File eml = new File(dir, "e.eml");
        Files.write(eml.toPath(), ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<eml><window name=\"E\">"
            + "<fx type=\"Fx\" name=\"g\"><data name=\"ne\">0 1 1 4</data></fx></window></eml>\n").getBytes());
        choose(elvis, "ElVis Mark-Up Language file", eml);
        assertEquals(4f, frame(ElVis.frameManager, "E").graphWindow.graphV.get(0).dataset.get(0).fx[1], 0f);
    }

    @Test
    public void emlDataTableShowsItsColumnsInItsCell() throws Exception {
        // The first line gives the column names; the row "te 2.5" has no unit, which shows as an
        // empty string.
        String eml = data("t.eml", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<eml><window name=\"T\">"
            + "<fx type=\"DataTable\" name=\"t\"><line>name value unit</line><line>ne 1e19 m-3</line>"
            + "<line>te 2.5</line></fx></window></eml>\n");
        send("EML", eml);
        javax.swing.JTable table = waitFor(() -> find(frame(ElVis.frameManager, "T"), javax.swing.JTable.class));
        assertEquals("unit", table.getColumnName(2));
        assertEquals(2, table.getRowCount());
        assertEquals("1e19", table.getValueAt(0, 1));
        assertEquals("", table.getValueAt(1, 2));
    }

    static byte[] concat(byte[]... parts) {
        // Appends each part in turn, keeping their order.
        byte[] all = new byte[0];
        for (byte[] p : parts) {
            int n = all.length;
            all = Arrays.copyOf(all, n + p.length);
            System.arraycopy(p, 0, all, n, p.length);
        }
        return all;
    }

    @Test
    public void corruptRecordIsSkippedAndTheNextOneShown() throws Exception {
        byte[] good = record("DISPLAY", "K", dir + "/a");
        // First a record cut 10 bytes short, then an unknown type 99 with length 4 and 4 bytes,
        // then the intact record, which must still show its 3 points.
        send(elvis.server.getPort(), Arrays.copyOf(good, good.length - 10));
        send(elvis.server.getPort(), new byte[] {0, 0, 0, 99, 0, 0, 0, 4, 1, 2, 3, 4});
        send(elvis.server.getPort(), good);
        assertEquals(3, frame(ElVis.frameManager, "K").graphWindow.graphV.get(0).dataset.get(0).nPoints);

        // in a file, the unknown record is passed over by its length
        File file = new File(dir, "k.gw");
        Files.write(file.toPath(), concat(new byte[] {0, 0, 0, 99, 0, 0, 0, 4, 1, 2, 3, 4}, record("DISPLAY", "K2", dir + "/b")));
        // Built with a file path, the server reads the file's records into the frame manager.
        new GraphWindowServer(file.getPath(), ElVis.frameManager, null, null, "test");
        frame(ElVis.frameManager, "K2");
    }

    // Displays a window in the program on port; it shows in its peer after all that program sent before
    static void settle(int port, JFrameManager peer, String name) throws Exception {
        send(port, record("DISPLAY", name, dir + "/a"));
        frame(peer, name);
    }

    @Test
    public void collaboratorsMirrorWindowsAndSelections() throws Exception {
        int pa, pb;
        // Two free ports are taken and released at once, so the two programs can bind them.
        try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
            pa = a.getLocalPort();
            pb = b.getLocalPort();
        }
        ElVis a, b;
        JFrameManager mine = ElVis.frameManager;
        try {
            System.setProperty("elvis.port", "" + pa);
            System.setProperty("elvis.peers", "localhost:" + pb);
            a = new ElVis();
            System.setProperty("elvis.port", "" + pb);
            System.setProperty("elvis.peers", "localhost:" + pa);
            // b is built last and is what ElVis.frameManager points to afterwards, so db is b's
            // manager while da is taken from a's window.
            b = new ElVis();
        } finally {
            System.clearProperty("elvis.peers");
            System.clearProperty("elvis.port");
        }
        assertTrue(a.collaboratorFrame.isVisible());
        JFrameManager da = (JFrameManager)a.jframe.getContentPane().getComponent(0), db = ElVis.frameManager;
        // Sent to a and mirrored to b.
        send(pa, record("DISPLAY", "M", dir + "/a", dir + "/b"));
        GraphFrame ma = frame(da, "M"), mb = frame(db, "M");
        assertEquals(3, mb.graphWindow.graphV.get(0).dataset.get(0).nPoints);

        // a click selects the cell; its empty zoom does not unselect it in the peer
        GraphPanel gp = mb.scopePanel.getGraphPanel(1, 0);
        SwingUtilities.invokeAndWait(() -> {
            LoadFileTest.shown(gp);
            int x = gp.getWidth() / 2, y = gp.getHeight() / 2;
            // A press and release at the same point make a click without a drag.
            gp.dispatchEvent(new MouseEvent(gp, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            gp.dispatchEvent(new MouseEvent(gp, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
        // Z1 appearing in a proves the selection sent from b earlier has already arrived there.
        settle(pb, da, "Z1");
        assertTrue(ma.scopePanel.getGraphPanel(1, 0).getGraph().selected);

        // "Send my windows" in one program leaves each window shown once in both
        SwingUtilities.invokeAndWait(() -> ((JButton)((BorderLayout)b.collaboratorFrame.getContentPane().getLayout())
            .getLayoutComponent(BorderLayout.SOUTH)).doClick());
        settle(pb, da, "Z2");   // after the state in a
        settle(pa, db, "Z3");   // after its return in b
        // M, Z1, Z2 and Z3 each appear once in each program, with no duplicates from the resend.
        assertEquals(4, da.getGraphFrames().size());
        assertEquals(4, db.getGraphFrames().size());
        a.jframe.dispose();
        b.jframe.dispose();
        // Restores the static manager that the other tests use.
        ElVis.frameManager = mine;
    }
}
