/*
 * Parses one EML string with EMLProc and checks the GraphWindow objects it builds: two windows,
 * the first holding an Fx, an Fxt and a TriMesh in document order, with their attributes and data
 * carried over.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * EMLProc reading an EML document into graph windows.
 */
public class EMLProcTest {

    @Test
    public void documentBecomesWindows() {
        // Data text is read as x y pairs, so "0 1 1 2 2 4" gives the points (0,1), (1,2) and
        // (2,4), and fx[2] is 4; the two te elements, which differ only in index, become two steps
        // of the Fxt.
        String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<eml>\n"
                + " <window name=\"W\" update=\"true\">\n"
                + "  <fx type=\"Fx\" name=\"f\" title=\"Density\" row=\"1\" column=\"0\">\n"
                + "   <data name=\"ne\" showMarker=\"true\">0 1 1 2 2 4</data>\n"
                + "  </fx>\n"
                + "  <fx type=\"Fxt\" name=\"t\" row=\"0\" column=\"0\">\n"
                + "   <data name=\"te\" index=\"0.1\">0 1 1 2</data>\n"
                + "   <data name=\"te\" index=\"0.2\">0 2 1 3</data>\n"
                + "  </fx>\n"
                + "  <fx type=\"TriMesh\" name=\"m\" paramName=\"Te\" param=\"1 2 3\"/>\n"
                + " </window>\n"
                + " <window name=\"V\"/>\n"
                + "</eml>\n";
        EMLProc eml = new EMLProc();
        eml.proccessString(xml);

        // The empty window V still counts as a window.
        assertEquals(2, eml.getGraphWindowVector().size());
        GraphWindow gw = eml.getGraphWindowVector().get(0);
        assertEquals("W", gw.getName());
        assertTrue(gw.update);
        assertEquals(3, gw.graphV.size());

        Fx f = gw.graphV.get(0);
        assertEquals("Density", f.getTitle());
        assertEquals(1, f.getRow());
        assertEquals(4f, f.dataset.get(0).fx[2], 0f);
        assertTrue(f.dataset.get(0).showMarker);

        Fxt t = (Fxt) gw.graphV.get(1);
        assertEquals(2, t.stepV.size());
        assertEquals(0.2f, t.stepV.get(1).get(0).index, 0f);

        TriMesh m = (TriMesh) gw.graphV.get(2);
        assertEquals("Te", m.paramName);
        assertEquals(3, m.param.length);
    }
}
