/*
 * Checks how DrawRectangle turns a press and drag into zoom factors and a shift, on a 400 x 300
 * panel whose plot spans pixels 40 to 360 across and 30 to 270 down.
 */
package sv.graph;

import static org.junit.Assert.*;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class DrawRectangleTest {

    // A 400 x 300 panel with its plot at 40, 30, 320 x 240 pixels.
    private DrawRectangle pressAt(int x, int y, boolean zoomIn) {
        // A rectangle pressed at x, y with zero size, as it is before any drag.
        DrawRectangle r = new DrawRectangle(x, y, 0, 0, 400, 300);
        r.setLimit(new Rectangle2D.Float(40, 30, 320, 240));
        r.setDirection(zoomIn);
        return r;
    }

    @Test
    public void clickWithoutDragNeitherZoomsNorMoves() {
        DrawRectangle r = pressAt(100, 100, true);
        assertArrayEquals(new double[] {1, 1}, r.getZoom(), 0);
        assertEquals(0, r.getTranslateX(), 0);
        assertEquals(0, r.getTranslateY(), 0);
    }

    @Test
    public void dragFromPlotCentreZoomsAndShiftsUpIsPositive() {
        DrawRectangle r = pressAt(200, 150, true);
        // The 80 x 60 drag is a quarter of the 320 x 240 plot on each axis, hence zoom 4 on both;
        // the shift is 0.125 each way, negative in y because the drag went down.
        r.setSize(280, 210, 400, 300, 0.8f, 0.8f, false);   // 80 x 60 px, right and down
        assertArrayEquals(new double[] {4, 4}, r.getZoom(), 1e-5);
        assertEquals(0.125, r.getTranslateX(), 1e-6);
        assertEquals(-0.125, r.getTranslateY(), 1e-6);
        assertEquals(r.uOriginalx, r.ux, 0);                // went right
        assertNotEquals(r.uOriginaly, r.uy, 0);             // went down

        r.setSize(1000, 150, 400, 300, 0.8f, 0.8f, false);  // kept inside the plot
        // A drag to x = 1000 is clamped to the plot's right edge, 360 / 400 = 0.9 of the panel
        // width.
        assertEquals(0.9f, r.ux + r.uw, 1e-6);
    }
}
