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
