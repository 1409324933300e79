/*
 * Drives the running program's menu commands through ElVis.actionPerformed on the event thread
 * against frames opened by DISPLAY and EML records. One ElVis is built for the whole class, and
 * its startup output is captured to check the printed port. Every test starts from an empty
 * desktop. The helpers open a frame of one graph per file, select a cell, press keys and close
 * option dialogs. Assertions read back rows, ranges, layouts, graph classes and files written by
 * Save and Print. Record building, sending, frame lookup, waiting and file choosing come from
 * GraphServerCommandsTest.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sv.graph.GraphServerCommandsTest.choose;
import static sv.graph.GraphServerCommandsTest.find;
import static sv.graph.GraphServerCommandsTest.frame;
import static sv.graph.GraphServerCommandsTest.record;
import static sv.graph.GraphServerCommandsTest.waitFor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;

import ucar.nc2.NetcdfFile;

/**
 * Menu commands of the program on the selected frame, and their visible result.
 */
public class MenuCommandsTest {

    /**
     * These three fields are shared by every test and set once in start.
     */
    static ElVis elvis;
    static File dir;
    static String printed;

    @BeforeClass
    public static void start() throws Exception {
        // ElVis.application and the elvis.port property are set before the constructor runs, and
        // the property is cleared again right after it.
        ElVis.application = true;
        System.setProperty("elvis.port", "5810");
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // System.out is redirected while ElVis is constructed so the startup message can be
        // checked later; finally restores it even if construction throws.
        System.setOut(new PrintStream(bytes, true));
        try {
            elvis = new ElVis();
        } finally {
            System.setOut(out);
            System.clearProperty("elvis.port");
        }
        printed = bytes.toString();
        dir = Files.createTempDirectory("menu").toFile();
        // File "a" holds two blocks of three points, "b" holds one block of two points, and "log"
        // holds a curve with a y of 0 next to one spanning 1 to 10000.
        Files.write(new File(dir, "a").toPath(), "0 1\n1 2\n2 3\n\n0 3\n1 1\n2 2\n".getBytes());
        Files.write(new File(dir, "b").toPath(), "0 10\n10 20\n".getBytes());
        Files.write(new File(dir, "3d.eml").toPath(), ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<eml><window name=\"T\">"
            + "<fx type=\"Fx3D\" name=\"g\" xlabel=\"R\" ylabel=\"Z\"><data name=\"a\" index=\"0\">0 1 1 2 2 3</data>"
            + "<data name=\"a\" index=\"1\">0 2 1 3 2 4</data></fx></window></eml>\n").getBytes());
        Files.write(new File(dir, "log").toPath(), "1 0\n2 1000\n\n1 1\n2 10\n3 100\n4 10000\n".getBytes());
    }

    @Before
    public void closeAll() throws Exception {
        // Every frame is closed on the event thread before each test, so frame counts and names
        // from earlier tests cannot leak in.
        SwingUtilities.invokeAndWait(() -> ElVis.frameManager.killAllFrames(false));
    }

    // A frame of one graph per file, one row each, shown and painted
    static GraphFrame show(String name, String... files) throws Exception {
        // The record's arguments are DISPLAY, the frame name, and then one full path per file.
        String[] args = new String[files.length + 2];
        args[0] = "DISPLAY";
        args[1] = name;
        for (int i = 0; i < files.length; i++) args[i + 2] = dir + "/" + files[i];
        GraphServerCommandsTest.send(elvis.server.getPort(), record(args));
        GraphFrame f = frame(ElVis.frameManager, name);
        // Each panel is painted at once on the event thread, so anything worked out while
        // painting, such as ranges, is in place before the assertions.
        SwingUtilities.invokeAndWait(() -> {
            for (GraphPanel gp : f.scopePanel.graphPanels()) gp.paintImmediately(0, 0, gp.getWidth(), gp.getHeight());
        });
        return f;
    }

    static void command(String cmd) throws Exception {
        SwingUtilities.invokeAndWait(() -> elvis.actionPerformed(new ActionEvent(elvis, 0, cmd)));
    }

    static GraphPanel select(GraphFrame f, int row) throws Exception {
        GraphPanel gp = f.scopePanel.getGraphPanel(row, 0);
        // Any exception from setSelected is ignored, and the frame manager's selections are then
        // cleared so only this one panel is selected.
        SwingUtilities.invokeAndWait(() -> {
            try {
                f.setSelected(true);
            } catch (Exception e) {}
            ElVis.frameManager.unselectAll();
            gp.setSelected(true);
        });
        return gp;
    }

    static void key(GraphPanel gp, int code) throws Exception {
        // A KEY_PRESSED event with no character is dispatched straight to the panel, bypassing
        // focus.
        SwingUtilities.invokeAndWait(() -> gp.dispatchEvent(new KeyEvent(gp, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
    }

    static void closeDialog(String text) throws Exception {
        // The test waits until a JOptionPane exists, checks its message holds the text, and
        // answers OK to close it.
        JOptionPane p = waitFor(() -> find(JOptionPane.class));
        assertTrue(p.getMessage().toString(), p.getMessage().toString().contains(text));
        SwingUtilities.invokeAndWait(() -> p.setValue(JOptionPane.OK_OPTION));
    }

    @Test
    public void startPrintsThePortAndADisplayOpensOneCellPerGraph() throws Exception {
        assertTrue(printed, printed.contains("GraphWindowServer running on port " + elvis.server.getPort()));
        assertTrue(elvis.jframe.getJMenuBar() instanceof EMenuBar);
        GraphFrame f = show("start", "a", "b");
        assertEquals(2, f.nRows);
        assertEquals("b", f.scopePanel.getGraphPanel(1, 0).getGraph().name);
        assertTrue(f.isVisible());
    }

    @Test
    public void windowMenuAddsClearsAndDeletesCells() throws Exception {
        GraphFrame f = show("cells", "a", "b");
        select(f, 0);
        // With row 0 selected, Add Row inserts an empty row at 1, so graph b moves down to row 2.
        command("Add Row");
        assertEquals(3, f.nRows);
        assertEquals("b", f.scopePanel.getGraphPanel(2, 0).getGraph().name);
        assertEquals(0, f.scopePanel.getGraphPanel(1, 0).getGraph().dataset.size());

        select(f, 2);
        // Clearing row 2 empties graph b, and graphV is left holding only graph a.
        command("Clear Cell");
        assertEquals(0, f.scopePanel.getGraphPanel(2, 0).getGraph().dataset.size());
        assertEquals(1, f.graphWindow.graphV.size());

        select(f, 0);
        // Deleting row 0 leaves two rows, renumbered so the first is row 0 again.
        command("Delete Row");
        assertEquals(2, f.nRows);
        assertEquals(2, f.scopePanel.graphPanels().size());
        assertEquals(0, f.scopePanel.getGraphPanel(0, 0).getRow());
    }

    @Test
    public void autoscaleRestoresTheRangeAfterAZoom() throws Exception {
        GraphFrame f = show("scale", "b");
        Fx fx = select(f, 0).getGraph();
        float[] full = fx.getXRange();
        SwingUtilities.invokeAndWait(() -> fx.zoom(0.5f, 1f, 1f, 2f));
        assertTrue(fx.getXRange()[1] - fx.getXRange()[0] < full[1] - full[0]);
        float[] zoomedY = fx.getYRange();
        // The range recorded before the zoom is the full data range that autoscaling must restore.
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
        // The y values run from -4 to -1 as x runs from 0 to 3.
        Files.write(new File(dir, "negative").toPath(), "0 -4\n1 -3\n2 -2\n3 -1\n".getBytes());
        GraphPanel gp = show("range", "negative").scopePanel.getGraphPanel(0, 0);
        SwingUtilities.invokeAndWait(() -> {
            gp.getGraph().setXRange(0.5f, 2.5f);
            gp.paintImmediately(0, 0, gp.getWidth(), gp.getHeight());
        });
        // The points inside 0.5 to 2.5 top out at -2, but the line through (2,-2) and (3,-1)
        // reaches -1.5 at x 2.5, so the fit includes where the curve crosses the range edge.
        assertEquals(-1.5f, gp.getGraph().getYRange()[1], 1e-6);
    }

    @Test
    public void tileAndCloseAll() throws Exception {
        GraphFrame a = show("tileA", "a"), b = show("tileB", "b");
        command("Tile");
        assertNotSame(a.getLocation(), b.getLocation());
        // Tile must place the two frames so their bounds do not overlap.
        assertTrue(!a.getBounds().intersects(b.getBounds()));
        command("Close All");
        assertEquals(0, ElVis.frameManager.getGraphFrames().size());
    }

    @Test
    public void filmstripAndGridLayouts() throws Exception {
        GraphFrame f = show("L", "a", "b", "log");
        select(f, 1);
        // With row 1 selected, "Left" puts the scope panel's grandparent at WEST as a one-column
        // filmstrip of three rows, and puts graph b's panel at CENTER.
        command("Left");
        BorderLayout bl = (BorderLayout)f.getContentPane().getLayout();
        assertSame(f.scopePanel.getParent().getParent(), bl.getLayoutComponent(BorderLayout.WEST));
        assertEquals(3, f.scopePanel.nRows);
        assertEquals(1, f.scopePanel.nColumns);
        GraphPanel main = (GraphPanel)bl.getLayoutComponent(BorderLayout.CENTER);
        assertEquals("b", main.getGraph().name);

        // Grid Layout moves the scope panel's grandparent back to CENTER, empties WEST, and keeps
        // all three panels.
        command("Grid Layout");
        assertSame(f.scopePanel.getParent().getParent(), bl.getLayoutComponent(BorderLayout.CENTER));
        assertEquals(null, bl.getLayoutComponent(BorderLayout.WEST));
        assertEquals(3, f.scopePanel.graphPanels().size());
    }

    @Test
    public void logAxisZoomKeysAndTheirLimit() throws Exception {
        GraphFrame f = show("Z", "log");
        GraphPanel gp = select(f, 0);
        Fx fx = gp.getGraph();
        command("Editor...");   // opens on the selected graph
        GraphEditor ge = ElVis.frameManager.getGraphEditor();
        SwingUtilities.invokeAndWait(() -> {
            // Ticking the Y log box and clicking Apply in the editor switches the selected graph
            // to a logarithmic Y axis.
            ge.yLogCB.setSelected(true);
            ge.scaleApply.doClick();
            gp.paintImmediately(0, 0, gp.getWidth(), gp.getHeight());
        });
        assertEquals(Fx.LOGARITHMIC, fx.getYScaleStyle());
        float[] full = fx.getYRange();
        assertEquals(1f, full[0], 0f);   // the second curve's 1 is shown, though the first holds 0
        // On a log axis the range is measured in decades, the base-10 log of max over min.
        double decades = Math.log10(full[1] / full[0]);

        // "+" halves the decades shown, the right arrow shifts X by 5% of its width, and "-"
        // restores the full decades.
        key(gp, KeyEvent.VK_PLUS);
        assertEquals(decades / 2, Math.log10(fx.getYRange()[1] / fx.getYRange()[0]), 1e-3);
        float[] x = fx.getXRange();
        key(gp, KeyEvent.VK_RIGHT);
        assertEquals((x[1] - x[0]) * 0.05, fx.getXRange()[0] - x[0], 1e-4);
        key(gp, KeyEvent.VK_MINUS);
        assertEquals(decades, Math.log10(fx.getYRange()[1] / fx.getYRange()[0]), 1e-3);

        // less than a decade on a log axis: a warning, and the range stays
        SwingUtilities.invokeAndWait(() -> fx.zoom(new double[] {1, decades / 1.5}));
        float[] y = fx.getYRange();
        // The key is posted with invokeLater so the test thread does not wait on the key's
        // handling and can go on to close the dialog it raises.
        SwingUtilities.invokeLater(() -> gp.dispatchEvent(new KeyEvent(gp, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_EQUALS, '=')));
        closeDialog("Cannot zoom in");
        assertEquals(y[1], fx.getYRange()[1], 0f);

        // The A key restores the full log range recorded right after the scale change.
        key(gp, KeyEvent.VK_A);
        assertEquals(full[0], fx.getYRange()[0], 0f);
        assertEquals(full[1], fx.getYRange()[1], 0f);
    }

    @Test
    public void equalXYAndApplyScaleAll() throws Exception {
        GraphFrame f = show("Q", "a", "b");
        GraphPanel gp = select(f, 1);
        Fx b = gp.getGraph(), a = f.scopePanel.getGraphPanel(0, 0).getGraph();
        float[] ay = a.getYRange();
        command("Equal X-Y");
        float[] x = b.getXRange(), y = b.getYRange();
        // Equal X-Y makes one pixel worth the same data units on both axes of the plot area.
        assertEquals((x[1] - x[0]) / b.plotArea.getWidth(), (y[1] - y[0]) / b.plotArea.getHeight(), 1e-3);
        assertEquals(ay[1], a.getYRange()[1], 0f);   // only the selected graph

        // Apply Scale All copies graph b's new ranges onto graph a.
        command("Apply Scale All");
        assertEquals(x[0], a.getXRange()[0], 1e-3);
        assertEquals(x[1], a.getXRange()[1], 1e-3);
        assertEquals(y[1], a.getYRange()[1], 1e-3);
    }

    @Test
    public void legendToggleOnTheSelectedGraphOnly() throws Exception {
        GraphFrame f = show("G", "a", "b");
        Fx a = f.scopePanel.getGraphPanel(0, 0).getGraph(), b = select(f, 1).getGraph();
        boolean on = b.isLegend();
        command("Legend On/Off");
        assertEquals(!on, b.isLegend());
        assertEquals(on, a.isLegend());
    }

    @Test
    public void fxToFxiMakesOneStepPerCurve() throws Exception {
        GraphFrame f = show("I", "a");
        select(f, 0);
        // File "a" has two blocks, so the conversion gives two steps, and the Fxi replaces the
        // graph in graphV in place.
        command("Fx -> Fxi");
        Fx g = f.scopePanel.getGraphPanel(0, 0).getGraph();
        assertTrue(g instanceof Fxi);
        assertEquals(2, ((Fxi)g).stepV.size());
        assertSame(g, f.graphWindow.graphV.get(0));
        assertEquals(1f, g.dataset.get(0).fx[0], 0f);   // the first step is shown
    }

    @Test
    public void duplicateOpensAnIndependentCopy() throws Exception {
        GraphFrame f = show("D", "a", "b");
        select(f, 1);
        // The copy's first cell holds the selected graph b, under the frame name with " (copy)"
        // appended.
        command("Duplicate");
        GraphFrame copy = frame(ElVis.frameManager, "D (copy)");
        Fx c = copy.scopePanel.getGraphPanel(0, 0).getGraph(), b = f.scopePanel.getGraphPanel(1, 0).getGraph();
        assertEquals("b", c.name);
        assertNotSame(b, c);
        // Changing the copy's data leaves b's first y of 10 unchanged, so the data is not shared.
        c.dataset.get(0).fx[0] = -1;
        assertEquals(10f, b.dataset.get(0).fx[0], 0f);
        assertEquals(2, ElVis.frameManager.getGraphFrames().size());
    }

    @Test
    public void aClearedThreeDCellKeepsNothingOfIt() throws Exception {
        // An Fx3D graph in EML is shown as a Contour.
        GraphServerCommandsTest.send(elvis.server.getPort(), record("EML", dir + "/3d.eml"));
        GraphFrame f = frame(ElVis.frameManager, "T");
        assertTrue(select(f, 0).getGraph() instanceof Contour);
        command("Clear Cell");
        // After Clear Cell, the panel has no graph3d, and a Duplicate of it holds a plain Fx.
        assertEquals(null, select(f, 0).graph3d);   // no 3D presentation in its popup
        command("Duplicate");
        assertEquals(Fx.class, frame(ElVis.frameManager, "T (copy)").scopePanel.getGraphPanel(0, 0).getGraph().getClass());
    }

    @Test
    public void aBlankedTwoDCellKeepsNothingOfIt() throws Exception {
        // The 2D variant is the same document with its graph type replaced by Fx2D.
        Files.write(new File(dir, "2d.eml").toPath(), Files.readString(new File(dir, "3d.eml").toPath()).replace("Fx3D", "Fx2D").getBytes());
        GraphServerCommandsTest.send(elvis.server.getPort(), record("EML", dir + "/2d.eml"));
        GraphPanel gp = select(frame(ElVis.frameManager, "T"), 0);
        assertTrue(gp.graph2d != null);
        // The popup's "Blank Graph" action is called directly on the panel, and it must drop
        // graph2d and all data.
        SwingUtilities.invokeAndWait(() -> new ScopePanelPopupMenu(gp).actionPerformed(new ActionEvent(gp, 0, "Blank Graph")));
        assertEquals(null, gp.graph2d);   // no Presentation in its popup
        assertTrue(gp.getGraph().dataset.isEmpty());
    }

    @Test
    public void threeDAxisLabelsReachTheGraphShown() throws Exception {
        GraphServerCommandsTest.send(elvis.server.getPort(), record("EML", dir + "/3d.eml"));
        GraphPanel gp = select(frame(ElVis.frameManager, "T"), 0);
        assertEquals("R", gp.getGraph().getXLabel().text);
        // Switching to "3D ColorMap" replaces the shown graph, and its X and Y labels must carry
        // over as R and Z.
        SwingUtilities.invokeAndWait(() -> new ScopePanelPopupMenu(gp).actionPerformed(new ActionEvent(gp, 0, "3D ColorMap")));
        assertTrue(gp.getGraph() instanceof ColorMap);
        assertEquals("R", gp.getGraph().getXLabel().text);
        assertEquals("Z", gp.getGraph().getYLabel().text);
    }

    @Test
    public void saveWritesNetCDFAndPrintWritesPdf() throws Exception {
        show("S", "a", "b");
        File nc = new File(dir, "s.nc"), pdf = new File(dir, "s");
        // choose drives the file chooser, and the test waits until the file has bytes before
        // opening it as netCDF.
        choose(elvis, "Save", nc);
        waitFor(() -> nc.length() > 0);
        NetcdfFile file = NetcdfFile.open(nc.getPath());
        assertFalse(file.getVariables().isEmpty());
        file.close();
        choose(elvis, "Print", pdf);
        // Print adds ".pdf" to the chosen name, so choosing "s" writes s.pdf as a single page.
        closeDialog("s.pdf");
        assertEquals(1, new PdfReader(pdf.getPath() + ".pdf").getNumberOfPages());
        // The folder "none" does not exist, so the write fails and a dialog names the full path.
        choose(elvis, "Print", new File(dir, "none/s"));
        closeDialog("Could not write " + dir + "/none/s.pdf");
    }

    @Test
    public void editorAndWhiteboardShowTheirFrames() throws Exception {
        GraphFrame f = show("W", "a");
        command("Editor...");
        GraphEditor ge = ElVis.frameManager.getGraphEditor();
        assertTrue(ge.isShowing() && ge.isSelected());
        command("Whiteboard...");
        assertTrue(elvis.whiteboardFrame.isShowing() && elvis.whiteboardFrame.isSelected());
        // The whiteboard frame sits on the frame manager's desktop and is the same object f holds.
        assertSame(ElVis.frameManager, elvis.whiteboardFrame.getParent());
        assertSame(elvis.whiteboardFrame, f.whiteboardFrame);
    }

    @Test
    public void commandsWithoutAFrameDoNothing() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Each command runs with no frame open, and none may print a line containing "ElVis -
            // " or open a frame.
            for (String cmd : new String[] {"Duplicate", "Fx -> Fxi", "Add Row", "Clear Row", "Delete Column",
                "Top", "Grid Layout", "Equal X-Y", "Apply Scale All", "Legend On/Off", "Save", "Print", "Tile"})
                command(cmd);
        } finally {
            System.setOut(out);
        }
        assertFalse(printed.toString(), printed.toString().contains("ElVis - "));
        assertEquals(0, ElVis.frameManager.getGraphFrames().size());
    }

    @Test
    public void aFileThatIsNotNumbersIsReported() throws Exception {
        File words = new File(dir, "words");
        // A header line of words, "time value", makes the xy load report a dialog and open no
        // frame.
        Files.write(words.toPath(), "time value\n0 1\n".getBytes());
        GraphServerCommandsTest.choose(elvis, "xy file", words);
        closeDialog("not a file of numbers");
        assertTrue(ElVis.frameManager.getGraphFrames().isEmpty());
    }
}
