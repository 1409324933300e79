/*
 * Tests drive a GraphPanel with mouse and key events made by hand after picking tools with the
 * WhiteBoardFrame's buttons. They then check pixels of an offscreen paint, or the netCDF variables
 * the whiteboard writes. showGraph must run before paint, tool or mouse, since it sets up the
 * panel, graph and frame they use. Each netCDF test calls writeNetCDF once before nc.create and
 * once after, with the boolean false and then true.
 */
package sv.whiteboard;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.AbstractButton;

import org.junit.Test;

import sv.graph.Data1D;
import sv.graph.Fx;
import sv.graph.GraphPanel;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;

public class WhiteBoardTest {

    /**
     * Held-down mask for button 1, set only on pressed and dragged events.
     */
    private static final int B1 = InputEvent.BUTTON1_DOWN_MASK;

    private GraphPanel panel;
    private Fx fx;
    private WhiteBoardFrame frame = new WhiteBoardFrame();

    // A 400 x 300 panel showing y = 0..15 over x = 0..10, the curves 0-10-0 and y = 2.
    private void showGraph() {
        panel = new GraphPanel(400, 300);
        fx = new Fx("t");
        fx.addDataset(new Data1D("d", 3, new float[] {0, 5, 10}, new float[] {0, 10, 0}));
        fx.addDataset(new Data1D("e", 3, new float[] {0, 5, 10}, new float[] {2, 2, 2}));
        panel.setGraph(fx);
        panel.setSize(400, 300);
        panel.setWhiteBoardFrame(frame);
        paint();
        paint();   // the axes settle on the second paint
    }

    private BufferedImage paint() {
        // The image matches the panel size, so panel coordinates are pixel coordinates.
        BufferedImage im = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        panel.paint(g);
        g.dispose();
        return im;
    }

    private void tool(String name) {
        for (Component c : frame.toolPanel.getComponents()) {
            // Only buttons whose text matches exactly are clicked; an unknown name clicks nothing
            // and raises no error.
            if (c instanceof AbstractButton && name.equals(((AbstractButton) c).getText())) ((AbstractButton) c).doClick();
        }
    }

    private void mouse(int id, int x, int y) {
        // Moves and drags carry button 0, while presses and releases report button 1.
        int mods = (id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED) ? B1 : 0;
        int button = (id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_RELEASED) ? 1 : 0;
        MouseEvent e = new MouseEvent(panel, id, 0, mods, x, y, 1, false, button);
        // Listener methods are called directly, without the event queue; any id other than
        // pressed, dragged or released is handled as a move.
        if (id == MouseEvent.MOUSE_PRESSED) panel.mousePressed(e);
        else if (id == MouseEvent.MOUSE_DRAGGED) panel.mouseDragged(e);
        else if (id == MouseEvent.MOUSE_RELEASED) panel.mouseReleased(e);
        else panel.mouseMoved(e);
    }

    /**
     * A single drag event sends the pointer straight from start to end.
     */
    private void drag(int x0, int y0, int x1, int y1) {
        mouse(MouseEvent.MOUSE_PRESSED, x0, y0);
        mouse(MouseEvent.MOUSE_DRAGGED, x1, y1);
        mouse(MouseEvent.MOUSE_RELEASED, x1, y1);
    }

    // darkest pixel of column x between rows y-2 and y+2
    private int dark(BufferedImage im, int x, int y) {
        int min = 255;
        // The low byte is the blue channel, so 0 means black and 255 means white; the five-row
        // window allows a line a pixel or two off y, and y must stay between 2 and the height
        // minus 3.
        for (int j = y - 2; j <= y + 2; j++) min = Math.min(min, im.getRGB(x, j) & 0xff);
        return min;
    }

    @Test
    public void lineIsDrawnSelectedMovedAndDeleted() {
        showGraph();
        tool("Line");
        drag(150, 200, 250, 200);
        // The line runs from x = 150 to 250 along row 200, so column 200 crosses its middle.
        assertEquals(0, dark(paint(), 200, 200));

        tool("Pointer");
        mouse(MouseEvent.MOUSE_MOVED, 200, 202);   // the first move only sets the cursor
        mouse(MouseEvent.MOUSE_MOVED, 200, 202);
        mouse(MouseEvent.MOUSE_PRESSED, 200, 202);
        mouse(MouseEvent.MOUSE_RELEASED, 200, 202);   // selects the hovered line
        // The drag shifts by (+10, -20), which moves the line's middle from (200, 200) to (210,
        // 180).
        drag(200, 202, 210, 182);
        BufferedImage im = paint();
        assertEquals(255, dark(im, 200, 200));
        int moved = dark(im, 210, 180);
        assertTrue("selected line drawn translucent: " + moved, moved > 0 && moved < 255);

        // The delete key with no modifiers removes the selected line, which leaves its new place
        // white.
        panel.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        assertEquals(255, dark(paint(), 210, 180));
    }

    @Test
    public void highlighterMarksTheClosestCurve() throws Exception {
        showGraph();
        tool("Highlighter");
        drag(60, 225, 180, 225);   // near y = 2, from x = 0.5 to 5
        File f = File.createTempFile("whiteboard", ".nc");
        NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(f.getPath(), false);
        Dimension two = nc.addDimension("two", 2);
        // The first call runs before the file is created and the second after.
        fx.whiteboard.writeNetCDF(nc, false, two, 1, false, System.out);
        nc.create();
        fx.whiteboard.writeNetCDF(nc, true, two, 1, false, System.out);
        nc.close();

        NetcdfFile in = NetcdfFile.open(f.getPath());
        // The name is whiteboard, then the graph number given to writeNetCDF (1), an underscore
        // and the sketch index (0).
        Variable v = in.findVariable("whiteboard1_0");
        assertEquals("1DHighlight", v.findAttribute("datasetType").getStringValue());
        assertEquals(0, v.findAttribute("highlightStart").getNumericValue().intValue());
        assertEquals(2, v.findAttribute("highlightEnd").getNumericValue().intValue());
        double[][] xy = (double[][]) v.read().copyToNDJavaArray();
        // A delta of 0 requires each point's y to be exactly 2, which means the highlight follows
        // curve e and not the 0-10-0 curve.
        for (double[] p : xy) assertEquals(2, p[1], 0);
        in.close();
        f.delete();
    }

    @Test
    public void manySketchesOnGraph1AndGraph11DoNotCollide() throws Exception {
        WhiteBoard one = new WhiteBoard();
        WhiteBoard eleven = new WhiteBoard();
        // Thirteen lines give indexes 0 to 12 on graph 1 and three circles give 0 to 2 on graph
        // 11; without the underscore, "whiteboard1" + "12" and "whiteboard11" + "2" would both
        // read whiteboard112.
        for (int i = 0; i < 13; i++) one.addLine(0, 0);
        for (int i = 0; i < 3; i++) eleven.addCircle(0, 0);
        File f = File.createTempFile("whiteboard", ".nc");
        NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(f.getPath(), false);
        Dimension two = nc.addDimension("two", 2);
        one.writeNetCDF(nc, false, two, 1, false, System.out);
        eleven.writeNetCDF(nc, false, two, 11, false, System.out);
        nc.create();
        one.writeNetCDF(nc, true, two, 1, false, System.out);
        eleven.writeNetCDF(nc, true, two, 11, false, System.out);
        nc.close();

        NetcdfFile in = NetcdfFile.open(f.getPath());
        assertEquals("line", in.findVariable("whiteboard1_12").findAttribute("name").getStringValue());
        assertEquals("circle", in.findVariable("whiteboard11_2").findAttribute("name").getStringValue());
        in.close();
        f.delete();
    }
}
