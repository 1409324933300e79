/*
 * Checks ElVis.readXY on plain xy files and gnuplot-style index blocks. It checks stepping an Fxm
 * image sequence with the frame's VCR actions. It also checks that a whiteboard sketch survives a
 * netCDF save, reopen and second save.
 */
package sv.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * File > Load File's xy, gnuplot and image-sequence files, and sketches kept through a netCDF save.
 */
public class LoadFileTest {

    static File text(String suffix, String s) throws Exception {
        // The file is created with the given suffix, and the caller receives it to pass its path
        // to a loader.
        File f = File.createTempFile("load", suffix);
        Files.write(f.toPath(), s.getBytes());
        return f;
    }

    @Test
    public void xyAndGnuplotFilesGiveOneDataSetPerBlock() throws Exception {
        // A blank line starts a new data set and text after # is dropped, even after numbers, so
        // the second set's y values are 3, 1 and 2.
        Fx xy = ElVis.readXY(text(".xy", "# two sets\n0 1\n1 2\n\n0 3\n1 1 # note\n2 2\n").getPath());
        assertEquals(2, xy.dataset.size());
        assertArrayEquals(new float[] {3, 1, 2}, xy.dataset.get(1).fx, 0f);

        // Two blank lines separate the index blocks and the third column of 9s is ignored, so
        // block 1 has x 0, 1, 2 and a first y of 4.
        Fx gp = ElVis.readXY(text(".dat", "# index 0\n0 0 9\n1 1 9\n\n\n# index 1\n0 4 9\n1 1 9\n2 0 9\n").getPath());
        assertEquals(2, gp.dataset.size());
        assertArrayEquals(new float[] {0, 1, 2}, gp.dataset.get(1).x, 0f);
        assertEquals(4f, gp.dataset.get(1).fx[0], 0f);
    }

    @Test
    public void imageSequenceStepsThroughTheVCR() throws Exception {
        Color[] colors = {Color.red, Color.green, Color.blue};
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            BufferedImage b = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            Graphics g = b.getGraphics();
            g.setColor(colors[i]);
            g.fillRect(0, 0, 8, 8);
            ImageIO.write(b, "png", files[i] = File.createTempFile("img" + i, ".png"));
        }
        GraphFrame f = GraphFrameTest.frame(new JFrameManager(), "movie", new Fxm("movie", files));
        f.updateVCR();
        GraphPanel gp = f.scopePanel.getGraphPanel(0, 0);
        // ">>" steps from red to green, ">|" jumps to the last frame, blue, and incrementIndex
        // past the last frame wraps to the first, red.
        f.actionPerformed(new ActionEvent(f, 0, ">>"));
        assertEquals(Color.green.getRGB(), shown(gp));
        f.actionPerformed(new ActionEvent(f, 0, ">|"));
        assertEquals(Color.blue.getRGB(), shown(gp));
        f.incrementIndex();
        assertEquals(Color.red.getRGB(), shown(gp));
    }

    static int shown(GraphPanel gp) {
        // The panel is painted into an offscreen image of its own size, and the centre pixel is
        // read as the colour the image shows.
        BufferedImage b = new BufferedImage(gp.getWidth(), gp.getHeight(), BufferedImage.TYPE_INT_RGB);
        gp.paint(b.getGraphics());
        return b.getRGB(gp.getWidth() / 2, gp.getHeight() / 2);
    }

    @Test
    public void savedFrameWithASketchReopensWithIt() throws Exception {
        JFrameManager fm = new JFrameManager();
        Fx fx = GraphFrameTest.fx("sketched");
        // Magenta is stored as the attribute "255 0 255", the red, green and blue components.
        fx.whiteboard.setColor(Color.magenta);
        fx.whiteboard.add(new Data1D("line", 2, new float[] {0, 2}, new float[] {1, 3}));
        File first = File.createTempFile("sketch", ".nc"), second = File.createTempFile("again", ".nc");
        NetCDFProc.save(GraphFrameTest.frame(fm, "sketch", fx), first.getPath());
        // Saving the reopened frame checks that the sketch survives being read back from the file,
        // not only the first write.
        NetCDFProc.save(NetCDFProc.open(first.getPath(), fm), second.getPath());

        NetcdfFile nc = NetcdfFile.open(second.getPath());
        Variable v = nc.findVariable("whiteboard0_0");
        assertEquals("line", v.findAttribute("name").getStringValue());
        assertEquals("255 0 255", v.findAttribute("color").getStringValue());
        // The points (0,1) and (2,3) come back interleaved per point as 0, 1, 2, 3.
        assertArrayEquals(new double[] {0, 1, 2, 3}, (double[]) v.read().copyTo1DJavaArray(), 0);
        nc.close();
    }
}
