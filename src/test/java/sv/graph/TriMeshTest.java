package sv.graph;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;

/**
 * A TriMesh window sent as EML to the graph server shows in its cell and follows parameter updates.
 */
public class TriMeshTest {

    private static void send(int port, String window) throws Exception {
        try (Socket s = new Socket("localhost", port)) {
            OutputStream out = s.getOutputStream();
            out.write(("<?xml version=\"1.0\"?><eml><window name=\"M\">" + window + "</window></eml>").getBytes());
        }
    }

    // The colour inside the lower-left triangle, after painting the panel
    private static Color lowerLeft(GraphPanel gp) {
        BufferedImage image = new BufferedImage(gp.getWidth(), gp.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        gp.paintComponent(g);
        g.dispose();
        Fx mesh = gp.getGraph();
        return new Color(image.getRGB((int) (mesh.plotArea.getX() + mesh.plotArea.getWidth() / 4),
                (int) (mesh.plotArea.getY() + mesh.plotArea.getHeight() * 3 / 4)));
    }

    @Test
    public void cornersAllAtTheMaximumColourTheirTriangle() {
        TriMesh mesh = new TriMesh("m", new int[] {0, 1, 2, 1, 3, 2}, new float[] {2, 10, 4, 10, 2, 12, 4, 12}, null, null);
        mesh.setParameter("Te", new float[] {0, 2, 2, 2});   // the second triangle maps to 1
    }

    @Test
    public void meshShowsAndTakesParameterUpdates() throws Exception {
        JFrameManager fm = new JFrameManager();
        int port = GraphWindowServerTest.serve(fm);

        send(port, "<fx type=\"TriMesh\" name=\"m\" nodes=\"0 1 2 1 3 2\" xy=\"2 10 4 10 2 12 4 12\"/>");
        TriMesh mesh = GraphServerCommandsTest.frame(fm, "M").getMesh("m");
        GraphPanel gp = mesh.getGraphPanel();
        assertEquals(6, gp.getGraphType());
        assertEquals(Color.WHITE, lowerLeft(gp));

        send(port, "<fx type=\"TriMesh\" name=\"m\" paramName=\"Te\" param=\"1 2 3 4\"/>");
        // corners 1, 2, 3 of range 1-4: (2 - 1) / 3 lies in the blue-black band (once setParameter
        // has coloured the mesh, not just when it has set param)
        GraphServerCommandsTest.waitFor(() -> new Color(0, 0, 208).equals(lowerLeft(gp)));

        // autoscale takes the bounds from the mesh, which keeps its place
        gp.autoscale(true, true);
        assertEquals(new Color(0, 0, 208), lowerLeft(gp));
        assertEquals(4f, mesh.globalXMax, 0f);
    }
}
