/*
 * Builds netCDF files and in-memory graphs to check how a NetCDFPanel stacks variables and how 3D
 * graphs switch views. Each test either writes a temporary file with NetcdfFileWriteable and opens
 * it through NetCDFProc.open, or builds a GraphFrame around hand-made datasets. It then drives the
 * GUI objects directly: panel selection, popup actions, wheel events or paintComponent. Results
 * are judged from graph types, tick positions, gradient dividers or rendered pixels.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import ucar.ma2.ArrayDouble;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * The NetCDFPanel of a file holding Ip and betaNtotq stacks three of its variables in a StackGraph.
 */
public class NetCDFPanelTest {

    /**
     * Renders the panel off-screen into an RGB image of the panel's own size and returns the
     * pixels as packed ints, row by row, so two paints can be compared with Arrays.equals; the
     * panel must already have a non-zero size, since BufferedImage rejects zero dimensions.
     */
    private static int[] paint(GraphPanel gp) {
        BufferedImage image = new BufferedImage(gp.getWidth(), gp.getHeight(), BufferedImage.TYPE_INT_RGB);
        gp.paintComponent(image.createGraphics());
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    @Test
    public void stackTurnsWithTheWheel() throws Exception {
        // The file is removed when the JVM exits, so repeated runs leave no files behind.
        File f = File.createTempFile("stack", ".nc");
        f.deleteOnExit();
        String[] names = {"li", "q95", "te", "Ip", "betaNtotq"};
        NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(f.getPath(), false);
        Dimension shot = nc.addDimension("shot", 40);
        for (String name : names) nc.addVariable(name, double.class, new Dimension[] {shot});
        nc.create();
        // Column k is filled as follows: li spans 0.3 to 4.3, q95 spans 0 to 3, te spans 0 to 2,
        // Ip is 3i and betaNtotq is 4i.
        for (int k = 0; k < names.length; k++) {
            ArrayDouble.D1 a = new ArrayDouble.D1(40);
            // points repeat on a 5 x 4 grid, so the bins hold several points of several colours
            for (int i = 0; i < 40; i++) a.set(i, k == 0 ? 0.3 + i % 5 : k == 1 ? (i / 5) % 4 : k == 2 ? i % 3 : i * k);
            nc.write(names[k], a);
        }
        nc.close();

        JFrameManager fm = new JFrameManager();
        fm.setSize(1200, 800);
        GraphFrame frame = NetCDFProc.open(f.getPath(), fm);
        NetCDFPanel panel = frame.netCDFPanel;
        GraphPanel gp = frame.scopePanel.getGraphPanel(0, 0);
        Fxi fxi = new Fxi("s");
        // Three indexed lines, each from (0, i) to (1, 1) at index i, give the Surface something
        // to draw before the stack takes its place.
        for (int i = 0; i < 3; i++) fxi.addDataset(new Data1DIndex("n", 2, new float[] {0, 1}, new float[] {i, 1}, i));
        Fx2D surface = new Fx2D(fxi);
        frame.setGraph(gp, surface);
        surface.setGraphType(4);   // the stack replaces a Surface: the wheels turn the stack only
        // The first three variables in the list are chosen, and they are what stackSelected draws.
        panel.variableList.setSelectedIndices(new int[] {0, 1, 2});
        panel.stackSelected();

        // Stacking must leave the panel at graph type 10.
        assertEquals(10, gp.getGraphType());
        int[] before = paint(gp);
        double one = Double.NaN;   // the x tick 1 stands where a stack at x = 1 stands, on 0.3 .. 4.3
        // If no low x tick carries the label "1", one stays NaN and the next assertion fails.
        for (SurfaceTick t : ((StackGraph)gp.getGraph()).xTickLow) if (t.label != null && t.label.text.equals("1")) one = t.start.p[0];
        // The li range 0.3 to 4.3 has width 4 and is mapped onto -0.5 to 0.5, so x = 1 lands at
        // 0.7 / 4 - 0.5 = -0.325.
        assertEquals((1 - 0.3) / 4 - 0.5, one, 1e-6);
        Wheel rotation = new Wheel(2, 140, gp, null);
        // One motion event followed by its stop event must reproject the stack, so the second
        // paint differs from the first.
        gp.onWheelMotion(rotation, 40);
        gp.onWheelStopMotion(rotation);
        assertFalse(Arrays.equals(before, paint(gp)));
    }

    // frames i = 0, 1 of z = (i + 1) * (y * y + x) + offset on x = 0..3, y = 0..2
    private static ColorMap map(float offset) {
        // The array is indexed as frame, then y row, then x column, matching the two-frame, 3 by 4
        // layout passed to ColorMap.
        float[][][] v = new float[2][3][4];
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 3; j++)
                for (int k = 0; k < 4; k++) v[i][j][k] = (i + 1) * (j * j + k) + offset;
        return new ColorMap("psi", v, new float[] {0, 1, 2, 3}, new float[] {0, 1, 2}, new float[] {0.1f, 0.2f}, null, null);
    }

    @Test
    public void threeDimensionalSwitchKeepsTheColoursOfTheScale() {
        Fx3D fx3d = new Fx3D(map(0));
        // a colour scale of two points, as the editor applies it
        ((Fxi) fx3d.getGraph()).getGradient().changeGradient(new float[] {0, 22}, new Color[] {Color.blue, Color.red});
        fx3d.to(Contour.class);
        ColorGradient g = ((Fxi) fx3d.getGraph()).getGradient();
        float min = g.getRangeMin(), max = g.getRangeMax();
        // After the switch to Contour, the two-point scale must be reduced to just the new range
        // minimum and maximum as its dividers.
        assertEquals(Arrays.asList(min, max), g.getDividers());

        Color[] eight = {Color.black, Color.blue, Color.cyan, Color.green, Color.yellow, Color.orange, Color.red, Color.white};
        // Seven of the eight dividers sit at steps of 1 from 0 to 6, and the last jumps to 22.
        g.changeGradient(new float[] {0, 1, 2, 3, 4, 5, 6, 22}, eight);
        fx3d.to(ColorMap.class);
        g = ((Fxi) fx3d.getGraph()).getGradient();
        // the six colours keep their even spacing; the two added take an even share too
        float w = g.getRangeMax() - g.getRangeMin();
        // Divider 1 must lie 7/45 of the range width above the minimum, and divider 6 must lie
        // 40/45 of it above.
        assertEquals(w * 7 / 45, g.getDividers().get(1) - g.getRangeMin(), 1e-3);
        assertEquals(w * 8 / 9, g.getDividers().get(6) - g.getRangeMin(), 1e-3);

        // A ColorMap built from a single 2 by 3 grid, with no frame list, must still switch to
        // Contour.
        Fx3D flat = new Fx3D(new ColorMap("flat", new float[][] {{0, 1, 2}, {3, 4, 5}}, new float[] {0, 1, 2}, new float[] {0, 1}));
        flat.to(Contour.class);
        assertTrue(flat.getGraph() instanceof Contour);
    }

    @Test
    public void aLogZAxisColoursTheLegendFromTheDataMinimum() {
        ColorMap cm = map(1);   // z from 1 to 23
        GraphPanel gp = new GraphPanel(500, 400);
        // The panel is sized explicitly because paint creates its image from getWidth and
        // getHeight.
        gp.setSize(500, 400);
        gp.setGraph(cm);
        cm.setZScaleStyle(4);
        // The pixels are discarded; the paint is run only so that legendArea has a laid-out
        // position before it is queried.
        paint(gp);
        // The bottom pixel row of the legend must map back to the data minimum of 1 within 0.02.
        assertEquals(1f, cm.panelToDataZ((int) cm.legendArea.getMaxY()), 0.02);   // within a pixel
    }

    @Test
    public void stackOfAFileThatCannotBeReadDrawsWithoutBars() throws Exception {
        float[] x = new float[40], y = new float[40], c = new float[40];
        for (int i = 0; i < 40; i++) {
            x[i] = 0.3f + i % 5;
            y[i] = (i / 5) % 4;
            c[i] = i % 3;
        }
        Fx fx = new Fx("te");
        fx.addDataset(new Data1D("q95", x, y, true));
        // The gradient range 0 to 2 matches the colour values c, which cycle through 0, 1 and 2.
        fx.cg.changeGradient(0, 2);
        fx.dataset.get(0).setColorPoints(c, fx.cg);
        GraphWindow gw = new GraphWindow("gone");
        // A placeholder graph gives the window a cell at row 0, column 0 for the stack to replace.
        gw.addGraph(new Fx("f"), 0, 0);
        GraphFrame frame = new GraphFrame(gw, 600, 500, new JFrameManager());
        GraphPanel gp = frame.scopePanel.getGraphPanel(0, 0);
        frame.setGraph(gp, new StackGraph(fx, "gone.nc"));
        paint(gp);
    }

    @Test
    public void threeDimensionalDataSwitchesBetweenColorMapAndContour() {
        float[] x = {0, 1, 2, 3}, y = {0, 1, 2}, s = {0.1f, 0.2f};
        float[][][] v = new float[2][3][4];
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 3; j++)
                for (int k = 0; k < 4; k++) v[i][j][k] = (i + 1) * (j * j + k);
        GraphWindow gw = new GraphWindow("3D");
        gw.addGraph(new Fx3D(new ColorMap("psi", v, x, y, s, null, null)), 0, 0);
        GraphFrame frame = new GraphFrame(gw, 600, 500, new JFrameManager());
        GraphPanel gp = frame.scopePanel.getGraphPanel(0, 0);
        // A window built from a ColorMap starts at graph type 12; the popup's 3D Contour command
        // must move it to 5, and 3D ColorMap must return it to 12.
        assertEquals(12, gp.getGraphType());
        new ScopePanelPopupMenu(gp).actionPerformed(new java.awt.event.ActionEvent(gp, 0, "3D Contour"));
        assertEquals(5, gp.getGraphType());
        new ScopePanelPopupMenu(gp).actionPerformed(new java.awt.event.ActionEvent(gp, 0, "3D ColorMap"));
        assertEquals(12, gp.getGraphType());
    }
}
