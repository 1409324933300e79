package sv.graph;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Mouse moves over a graph panel.
 */
public class GraphPanelTest {

    @Test
    public void moveOverPlotWithoutWhiteboard() {
        Fx fx = new Fx("f");
        fx.addDataset(new Data1D("ne", 2, new float[] {0, 1}, new float[] {2, 3}));
        GraphPanel gp = new GraphPanel(512, 384);
        gp.setSize(512, 384);
        gp.setGraph(fx);
        gp.paintComponent(new BufferedImage(512, 384, BufferedImage.TYPE_INT_RGB).createGraphics());
        int x = (int) fx.plotArea.getCenterX(), y = (int) fx.plotArea.getCenterY();
        gp.mouseMoved(new MouseEvent(gp, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
    }
}
