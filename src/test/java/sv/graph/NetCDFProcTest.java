/*
 * Tests NetCDFProc's round trip between graph frames and netCDF files, and the NetCDFPanel that
 * opening a file creates. Some tests save a hand-built GraphFrame and reopen it; others open a
 * small written file and plot variables through the panel's selection. The remaining tests reuse a
 * panel's template XML in a second frame, follow templates through row deletion and clearing, and
 * capture the error dialog raised for an unreachable URL. Every test gets a fresh 1200 by 800
 * JFrameManager from the @Before method.
 */
package sv.graph;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Test;

import ucar.ma2.ArrayDouble;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

public class NetCDFProcTest {

    private JFrameManager fm;

    @Before
    public void desktop() {
        fm = new JFrameManager();
        fm.setSize(1200, 800);
    }

    private static File temp() throws Exception {
        // Every file made here is deleted when the JVM exits.
        File f = File.createTempFile("netcdf", ".nc");
        f.deleteOnExit();
        return f;
    }

    /** x(x)=0..3, t(t)={10,20}, y(x)=x^2, z(t,x)=t+x. */
    private static File plainFile() throws Exception {
        File f = temp();
        NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(f.getPath(), false);
        Dimension x = nc.addDimension("x", 4), t = nc.addDimension("t", 2);
        nc.addVariable("x", double.class, new Dimension[] {x});
        nc.addVariable("t", double.class, new Dimension[] {t});
        nc.addVariable("y", double.class, new Dimension[] {x});
        // The units attribute is what makes the y-axis label read "y (m)" in the plotting test.
        nc.addVariableAttribute("y", "units", "m");
        nc.addVariable("z", double.class, new Dimension[] {t, x});
        nc.create();
        ArrayDouble.D1 xa = new ArrayDouble.D1(4), ya = new ArrayDouble.D1(4), ta = new ArrayDouble.D1(2);
        ArrayDouble.D2 za = new ArrayDouble.D2(2, 4);
        for (int i = 0; i < 4; i++) {
            xa.set(i, i);
            ya.set(i, i * i);
            // Each cell is z[j][i] = 10 * (j + 1) + i, so the row for t = 20 (j = 1) holds 20, 21,
            // 22 and 23.
            for (int j = 0; j < 2; j++) za.set(j, i, 10 * (j + 1) + i);
        }
        ta.set(0, 10);
        ta.set(1, 20);
        nc.write("x", xa);
        nc.write("t", ta);
        nc.write("y", ya);
        nc.write("z", za);
        nc.close();
        return f;
    }

    /**
     * Selects the list entry named name by index; setSelectedIndex replaces the selection, so if
     * the name appeared twice the last match would win, and an absent name leaves the selection
     * unchanged.
     */
    private static void select(NetCDFPanel p, String name) {
        for (int i = 0; i < p.variables.size(); i++)
            if (p.variables.get(i).getName().equals(name)) p.variableList.setSelectedIndex(i);
    }

    @Test
    public void savedGraphsOpenAsEqualGraphs() throws Exception {
        GraphWindow gw = new GraphWindow("saved");
        Fx fx = new Fx("two curves");
        fx.addDataset(new Data1D("a", 3, new float[] {0, 1, 2}, new float[] {1, 4, 9}));
        // The name mixes angle brackets with a micro sign, so the save and reopen must carry
        // markup characters and non-ASCII text intact.
        Data1D b = new Data1D("b <\u00b5>", 2, new float[] {0, 2}, new float[] {5, 6});
        b.setColor(new Color(10, 20, 30));
        b.drawMarker(true);
        fx.addDataset(b);
        fx.setXLabel("x \u00b5m");
        Fxi fxi = new Fxi("steps");
        // The three steps carry indices 0, 0.5 and 1.0 and values (i, 2i), so step 2 must come
        // back with index 1.0 and values {2, 4}.
        for (int i = 0; i < 3; i++) fxi.addDataset(new Data1DIndex("p", 2, new float[] {0, 1}, new float[] {i, 2 * i}, 0.5f * i));
        fxi.setIndexPercent(0);
        gw.addGraph(fx, 0, 0);
        gw.addGraph(fxi, 0, 1);
        GraphFrame frame = new GraphFrame(gw, 1000, 500, fm);
        File f = temp();
        NetCDFProc.save(frame, f.getPath());

        GraphFrame back = NetCDFProc.open(f.getPath(), fm);
        assertNotNull(back);
        Fx fx2 = back.scopePanel.getGraphPanel(0, 0).getGraph();
        assertEquals("two curves", fx2.getTitle());
        assertEquals("x \u00b5m", fx2.getXLabelText());
        assertEquals(2, fx2.dataset.size());
        Data1D b2 = fx2.dataset.get(1);
        assertEquals("b <\u00b5>", b2.name);
        assertEquals(new Color(10, 20, 30), b2.getColor());
        assertTrue(b2.showMarker);
        assertArrayEquals(new float[] {5, 6}, b2.fx, 0);
        assertArrayEquals(new float[] {1, 4, 9}, fx2.dataset.get(0).fx, 0);

        Fxi fxi2 = (Fxi) back.scopePanel.getGraphPanel(0, 1).getGraph();
        assertEquals(3, fxi2.stepV.size());
        assertEquals(1.0f, fxi2.stepV.get(2).get(0).index, 0);
        assertArrayEquals(new float[] {2, 4}, fxi2.stepV.get(2).get(0).fx, 0);
    }

    @Test
    public void plainFilePlotsOneAndTwoDimensionalVariables() throws Exception {
        GraphFrame frame = NetCDFProc.open(plainFile().getPath(), fm);
        NetCDFPanel p = frame.netCDFPanel;
        // The file holds four variables: x, t, y and z.
        assertEquals(4, p.variables.size());

        select(p, "y");
        p.plotSelected();
        GraphPanel gp = frame.scopePanel.getGraphPanel(0, 0);
        Fx fx = gp.getGraph();
        assertArrayEquals(new float[] {0, 1, 2, 3}, fx.dataset.get(0).x, 0);
        assertArrayEquals(new float[] {0, 1, 4, 9}, fx.dataset.get(0).fx, 0);
        assertEquals("y (m)", fx.getYLabelText());

        select(p, "z");
        p.plotSelected();
        // A two-dimensional variable plots as an indexed graph with one step per t value, and each
        // step takes its index from the t coordinate.
        Fxi fxi = gp.graphIndexed;
        assertEquals(2, fxi.stepV.size());
        assertEquals(20f, fxi.stepV.get(1).get(0).index, 0);
        assertArrayEquals(new float[] {20, 21, 22, 23}, fxi.stepV.get(1).get(0).fx, 0);
        assertEquals(1, p.plotDataV.size());
        // The index scale of the recorded plot is the name of z's first dimension.
        assertEquals("t", p.plotDataV.get(0).indexScale1D);
    }

    @Test
    public void templateRoundTripReplotsTheCell() throws Exception {
        File file = plainFile();
        GraphFrame frame = NetCDFProc.open(file.getPath(), fm);
        select(frame.netCDFPanel, "y");
        frame.netCDFPanel.plotSelected();
        Fx fx = frame.scopePanel.getGraphPanel(0, 0).getGraph();
        // The title contains & and <, so it must survive being written into the template XML and
        // read back.
        fx.setTitleLabel("T & <i>");
        fx.dataset.get(0).drawLine(false);
        String xml = frame.netCDFPanel.templateXML();

        GraphFrame other = NetCDFProc.open(file.getPath(), fm);
        // The template is applied to a second frame opened on the same file, and that frame must
        // rebuild both the data and the styling of the cell.
        other.netCDFPanel.applyTemplate(xml, true);
        Fx again = other.scopePanel.getGraphPanel(0, 0).getGraph();
        assertEquals("T & <i>", again.getTitle());
        assertFalse(again.dataset.get(0).showLine);
        assertArrayEquals(new float[] {0, 1, 4, 9}, again.dataset.get(0).fx, 0);
        assertEquals("y", other.netCDFPanel.plotDataV.get(0).selVars1D.get(0));
    }

    @Test
    public void savedFx2DReopensWithItsPresentation() throws Exception {
        GraphFrame frame = NetCDFProc.open(plainFile().getPath(), fm);
        select(frame.netCDFPanel, "z");
        frame.netCDFPanel.plotSelected();
        GraphPanel gp = frame.scopePanel.getGraphPanel(0, 0);
        new ScopePanelPopupMenu(gp).actionPerformed(new java.awt.event.ActionEvent(gp, 0, "Contour"));
        File f = temp();
        NetCDFProc.save(frame, f.getPath());
        GraphPanel back = NetCDFProc.open(f.getPath(), fm).scopePanel.getGraphPanel(0, 0);
        assertNotNull(back.graph2d);
        // Switching to Contour before the save must come back as graph type 5, with graph2d
        // present.
        assertEquals(5, back.getGraphType());
    }

    @Test
    public void deletedOrClearedCellLeavesNoTemplate() throws Exception {
        GraphFrame frame = NetCDFProc.open(plainFile().getPath(), fm);
        // A second row is added so that y goes into the first cell and z into the cell below it.
        frame.addRow(1);
        select(frame.netCDFPanel, "y");
        frame.netCDFPanel.plotSelected();
        frame.scopePanel.getGraphPanel(1, 0).setSelected(true);
        select(frame.netCDFPanel, "z");
        frame.netCDFPanel.plotSelected();
        // Deleting row 0 removes y's cell and moves z's cell up to row 0.
        frame.deleteRow(0);
        String xml = frame.netCDFPanel.templateXML();
        // Splitting on "<plot " and subtracting one counts the plot elements in the template, and
        // the count must be exactly one.
        assertEquals(xml, 1, xml.split("<plot ").length - 1);
        assertTrue(xml, xml.contains("<plot row=\"0\" column=\"0\">") && xml.contains("name=\"z\""));
        // Clearing the last plotted cell must leave no plot element at all.
        frame.clear(frame.scopePanel.getGraphPanel(0, 0));
        assertFalse(frame.netCDFPanel.templateXML().contains("<plot "));
    }

    @Test
    public void missingUrlShowsMessageAndReturnsNull() throws Exception {
        AtomicReference<Object> message = new AtomicReference<Object>();
        // The unreachable URL makes open show a modal message dialog; this daemon thread polls
        // every 50 ms for a showing JDialog, records its JOptionPane message and disposes it so
        // open can return, then stops once a message is captured.
        Thread closer = new Thread(() -> {
            while (message.get() == null) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        JOptionPane op = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                        message.set(op.getMessage());
                        w.dispose();
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        closer.setDaemon(true);
        closer.start();
        // Port 1 on localhost is expected to refuse the connection, so open must return null after
        // the dialog is dismissed.
        assertNull(NetCDFProc.open("http://localhost:1/none.nc", fm));
        // The wait is capped at 5 seconds, so a dialog that never appears fails the assertion
        // below instead of hanging the test.
        closer.join(5000);
        assertTrue(String.valueOf(message.get()).startsWith("Could not open netCDF file http://localhost:1/none.nc"));
    }
}
