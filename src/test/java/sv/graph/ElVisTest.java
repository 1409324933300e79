package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program's start and the menu commands acting on its frames.
 */
public class ElVisTest {

    static ElVis elvis;
    static int port;

    @BeforeClass
    public static void start() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ElVis.application = true;
            elvis = new ElVis();
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile("GraphWindowServer running on port (\\d+)").matcher(printed.toString());
        assertTrue(printed.toString(), m.find());
        port = Integer.parseInt(m.group(1));
    }

    static GraphFrame display(String name, int nGraphs) throws Exception {
        GraphWindow gw = new GraphWindow(name);
        for (int i = 0; i < nGraphs; i++) {
            Fx fx = new Fx("f" + i);
            fx.addDataset(new Data1D("ne", 3, new float[] {0, 1, 2}, new float[] {i, 3, 1}));
            gw.addGraph(fx, i, 0);
        }
        return display(gw);
    }

    static GraphFrame display(GraphWindow gw) throws Exception {
        String name = gw.getName();
        try (Socket s = new Socket("localhost", port)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeInt(GraphWindowServer.DISPLAY);
            out.writeInt(0);
            new ElVisSource("test").write(out);
            gw.writeSequential(out);
        }
        for (int i = 0; i < 100; i++) {
            for (GraphFrame f : ElVis.frameManager.getGraphFrames())
                if (f.getFrameTitle().equals(name)) return f;
            Thread.sleep(100);
        }
        throw new AssertionError("no frame " + name);
    }

    static void command(String cmd) throws Exception {
        SwingUtilities.invokeAndWait(() -> elvis.actionPerformed(new ActionEvent(elvis, ActionEvent.ACTION_PERFORMED, cmd)));
    }

    static void select(GraphFrame f, int row) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                f.setSelected(true);
            } catch (Exception e) {}
            ElVis.frameManager.unselectAll();
            f.scopePanel.getGraphPanel(row, 0).setSelected(true);
        });
    }

    @Test
    public void displayRecordOpensAFrameWithOneCellPerGraph() throws Exception {
        GraphFrame f = display("start", 2);
        assertEquals(2, f.nRows);
        assertEquals("f1", f.scopePanel.getGraphPanel(1, 0).getGraph().name);
        assertTrue(f.isVisible());
    }

    @Test
    public void windowMenuAddsClearsAndDeletesCells() throws Exception {
        GraphFrame f = display("cells", 2);
        select(f, 0);
        command("Add Row");
        assertEquals(3, f.nRows);
        assertEquals("f1", f.scopePanel.getGraphPanel(2, 0).getGraph().name);
        assertEquals(0, f.scopePanel.getGraphPanel(1, 0).getGraph().dataset.size());

        select(f, 2);
        command("Clear Cell");
        assertEquals(0, f.scopePanel.getGraphPanel(2, 0).getGraph().dataset.size());
        assertEquals(1, f.graphWindow.graphV.size());

        select(f, 0);
        command("Delete Row");
        assertEquals(2, f.nRows);
        assertEquals(2, f.scopePanel.graphPanels().size());
        assertEquals(0, f.scopePanel.getGraphPanel(0, 0).getRow());
    }

    @Test
    public void autoscaleRestoresTheRangeAfterAZoom() throws Exception {
        GraphFrame f = display("scale", 1);
        select(f, 0);
        Fx fx = f.scopePanel.getGraphPanel(0, 0).getGraph();
        SwingUtilities.invokeAndWait(() -> f.scopePanel.getGraphPanel(0, 0).paintImmediately(0, 0, 300, 200));
        float[] full = fx.getXRange();
        SwingUtilities.invokeAndWait(() -> fx.zoom(0.5f, 1f, 1f, 2f));
        assertTrue(fx.getXRange()[1] - fx.getXRange()[0] < full[1] - full[0]);
        float[] zoomedY = fx.getYRange();
        command("Autoscale X");   // X shows all of its data, Y keeps its zoom
        assertEquals(full[0], fx.getXRange()[0], 1e-6);
        assertEquals(full[1], fx.getXRange()[1], 1e-6);
        assertEquals(zoomedY[1], fx.getYRange()[1], 1e-6);
        command("Autoscale X-Y");
        assertEquals(full[0], fx.getXRange()[0], 1e-6);
        assertEquals(full[1], fx.getXRange()[1], 1e-6);
    }

    @Test
    public void aUserXRangeFitsYToTheDataInside() throws Exception {
        GraphWindow gw = new GraphWindow("range");
        Fx fx = new Fx("f");
        fx.addDataset(new Data1D("ne", 4, new float[] {0, 1, 2, 3}, new float[] {-4, -3, -2, -1}));
        fx.setXRange(0.5f, 2.5f);
        gw.addGraph(fx, 0, 0);
        GraphPanel gp = display(gw).scopePanel.getGraphPanel(0, 0);
        SwingUtilities.invokeAndWait(() -> gp.paintImmediately(0, 0, gp.getWidth(), gp.getHeight()));
        assertEquals(-1.5f, gp.getGraph().getYRange()[1], 1e-6);
    }

    @Test
    public void tileAndCloseAll() throws Exception {
        GraphFrame a = display("tileA", 1), b = display("tileB", 1);
        command("Tile");
        assertNotSame(a.getLocation(), b.getLocation());
        assertTrue(!a.getBounds().intersects(b.getBounds()));
        command("Close All");
        assertEquals(0, ElVis.frameManager.getGraphFrames().size());
    }
}
