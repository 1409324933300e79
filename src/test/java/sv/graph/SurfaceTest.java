/*
 * Checks Surface's response to the zoom slider and to mouse-wheel rotation on a GraphPanel. One
 * test finds the panel's slider through its BorderLayout, and the other compares pixels rendered
 * before and after a wheel turn.
 */
package sv.graph;

import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JSlider;

import org.junit.Test;

public class SurfaceTest {

    /**
     * Paints into a fixed 400 by 300 image, whatever the panel's own size, so the pixel loops
     * below can use constant bounds.
     */
    private BufferedImage paint(GraphPanel gp) {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        gp.paintComponent(g);
        g.dispose();
        return image;
    }

    @Test
    public void aBroadcastOfTheShownZoomLeavesTheSliderWorking() {
        Fxi fxi = new Fxi("p");
        for (int i = 0; i < 3; i++) fxi.addDataset(new Data1DIndex("n", 2, new float[] {0, 1}, new float[] {i, 1}, i));
        Surface surface = new Surface("s", fxi);
        GraphPanel gp = new GraphPanel(400, 300);
        gp.setGraph(surface);
        // The slider is handed the zoom it already shows, so no change event fires, yet later
        // slider moves must still reach the surface.
        gp.setZoomSlider(surface.zoom);   // the slider already shows it: no change event
        // The slider is found as the panel's EAST component, and the cast fails if that is not a
        // JSlider.
        JSlider slider = (JSlider) ((BorderLayout) gp.getLayout()).getLayoutComponent(BorderLayout.EAST);
        slider.setValue(12);
        assertEquals(3f, surface.zoom, 0f);
    }

    @Test
    public void turningTheWheelReprojectsTheSurface() {
        Fxi fxi = new Fxi("profiles");
        for (int i = 0; i < 6; i++) {
            float[] x = new float[10];
            float[] fx = new float[10];
            for (int j = 0; j < 10; j++) {
                x[j] = j;
                fx[j] = (float) Math.sin(0.6 * j + i);
            }
            fxi.addDataset(new Data1DIndex("n", 10, x, fx, i + 1));
        }
        Surface surface = new Surface("surface", fxi);
        // The check ensures the drawing under test is the full surface rather than the
        // limited-memory path.
        assertFalse(surface.inLimitedMemoryMode());

        GraphPanel gp = new GraphPanel(400, 300);
        gp.setSize(400, 300);
        gp.setGraph(surface);
        BufferedImage before = paint(gp);

        Wheel rotation = new Wheel(2, 140, gp, null);
        gp.onWheelMotion(rotation, 40);
        gp.onWheelStopMotion(rotation);
        BufferedImage after = paint(gp);

        int changed = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                if (before.getRGB(x, y) != after.getRGB(x, y)) {
                    changed++;
                }
            }
        }
        // At least 2000 of the 120000 pixels must differ, which rules out a redraw that only
        // touches a few pixels.
        assertTrue("pixels changed: " + changed, changed > 2000);
    }
}
