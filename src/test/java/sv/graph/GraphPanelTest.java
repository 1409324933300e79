package sv.graph;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;

import org.junit.Test;

import sv.whiteboard.WhiteBoardFrame;

/**
 * Mouse moves and drags over a graph panel.
 */
public class GraphPanelTest {

    // A 512 x 384 panel showing one curve
    private static GraphPanel panel() {
        Fx fx = new Fx("f");
        fx.addDataset(new Data1D("ne", 2, new float[] {0, 1}, new float[] {2, 3}));
        GraphPanel gp = new GraphPanel(512, 384);
        gp.setSize(512, 384);
        gp.setGraph(fx);
        return gp;
    }

    private static void paint(GraphPanel gp) {
        gp.paintComponent(new BufferedImage(512, 384, BufferedImage.TYPE_INT_RGB).createGraphics());
    }

    @Test
    public void moveOverPlotWithoutWhiteboardShowsTheZoomCursor() {
        GraphPanel gp = panel();
        Fx fx = gp.getGraph();
        paint(gp);
        int x = (int) fx.plotArea.getCenterX(), y = (int) fx.plotArea.getCenterY();
        gp.mouseMoved(new MouseEvent(gp, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
        // without a whiteboard frame the zoom tool applies
        assertEquals("Mag Glass", gp.getCursor().getName());
    }

    @Test
    public void legendWithATitleScrollsToItsLastDataset() {
        GraphPanel gp = panel();
        Fx fx = gp.getGraph();
        for (int i = 0; i < 40; i++) fx.addDataset(new Data1D(i == 0 ? "" : "d" + i, 2, new float[] {0, 1}, new float[] {i, 1}));
        fx.addLegendTitle("shots");
        paint(gp);   // a dataset without a name is drawn too
        for (int i = 0; i < 40; i++) fx.legend.legendRelease(0, 0, fx);   // a release off the up arrow scrolls down
        int lastRow = (int) ((1 - fx.legend.originY) * 384 + fx.legend.entriesHeight) - 1;
        assertEquals(40, fx.legend.getDatasetAt(0, lastRow, gp.getSize()));
    }

    @Test
    public void whiteboardPointerLeavesTheLegendToDrag() {
        GraphPanel gp = panel();
        Fx fx = gp.getGraph();
        WhiteBoardFrame wb = new WhiteBoardFrame();
        gp.setWhiteBoardFrame(wb);
        ((AbstractButton) wb.toolPanel.getComponent(6)).doClick();   // Pointer
        paint(gp);
        float x = fx.legend.originX;
        int lx = (int) fx.legendArea.getCenterX(), ly = (int) fx.legendArea.getY() + 10, b1 = InputEvent.BUTTON1_DOWN_MASK;
        gp.mousePressed(new MouseEvent(gp, MouseEvent.MOUSE_PRESSED, 0, b1, lx, ly, 1, false, MouseEvent.BUTTON1));
        gp.mouseDragged(new MouseEvent(gp, MouseEvent.MOUSE_DRAGGED, 0, b1, lx - 64, ly, 1, false));
        assertEquals(x - 0.125f, fx.legend.originX, 1e-6);
    }
}
