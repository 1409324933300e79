/*
 * Turns an EML text into GraphWindow objects: proccessString parses the XML, makes one window per
 * window element and asks readGraph for each fx element in it. readGraph picks the graph class
 * from the type attribute, filling curve graphs through addData and, for Fx3D, folding the curves
 * into one frame of grid data with toContour.
 */
package sv.graph;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * EMLProc reads an ElVis Mark-Up Language document into graph windows:
 * <pre>
 * &lt;eml&gt;
 *  &lt;window name="W" update="false" collector="false"&gt;
 *   &lt;fx type="Fx|Fxi|Fxt|Contour|ColorMap|Fx2D|Fx3D|TriMesh|DataTable" name="g" row="0" column="0"
 *       title="" xlabel="" ylabel=""&gt;
 *    &lt;data name="ne" index="0.1" showLine="true" showMarker="false"&gt;x0 y0 x1 y1 ...&lt;/data&gt;
 *    &lt;presentation type="Contour"/&gt; (Fx2D) or &lt;class name="sv.graph.ColorMap"/&gt; (Fx3D)
 *   &lt;/fx&gt;
 *   &lt;fx type="TriMesh" name="m" nodes="i j k ..." xy="x y ..." paramName="Te" param="v0 v1 ..."/&gt;
 *   &lt;fx type="DataTable" name="t"&gt;&lt;line&gt;a b c&lt;/line&gt;...&lt;/fx&gt;
 *  &lt;/window&gt;
 * &lt;/eml&gt;
 * </pre>
 * A TriMesh without nodes carries only a parameter for the mesh of that name.
 */
public class EMLProc {
    /**
     * Filled only by proccessString and never cleared, so a second document adds its windows to
     * those of the first.
     */
    private Vector<GraphWindow> graphWindowV = new Vector<GraphWindow>();

    public EMLProc() {
    }

    public Vector<GraphWindow> getGraphWindowVector() {
        return graphWindowV;
    }

    /**
     * Parse an EML document and add its windows to the window vector.
     */
    public void proccessString(String xml) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            NodeList windows = doc.getElementsByTagName("window");
            for (int i = 0; i < windows.getLength(); i++) {
                Element w = (Element) windows.item(i);
                GraphWindow gw = new GraphWindow(w.getAttribute("name"));
                // An absent attribute reads as "", so only the exact text true turns update or
                // collector on.
                gw.update = w.getAttribute("update").equals("true");
                gw.collector = w.getAttribute("collector").equals("true");
                NodeList fxs = w.getElementsByTagName("fx");
                for (int j = 0; j < fxs.getLength(); j++) {
                    Fx graph = readGraph((Element) fxs.item(j));
                    if (graph != null) gw.addGraph(graph);
                }
                // The window is added only after all its graphs are read; an exception such as a
                // bad number drops the window being built and all later ones, while earlier ones
                // stay in the vector.
                graphWindowV.addElement(gw);
            }
        } catch (Exception e) {
            System.out.println("EMLProc::proccessString exception " + e);
        }
    }

    private Fx readGraph(Element el) {
        String type = el.getAttribute("type");
        String name = el.getAttribute("name");
        Fx graph;

        if (type.equals("TriMesh")) {
            float[] param = floats(el.getAttribute("param"));
            // Returns at once, so a parameter-only mesh skips the name, label and location steps
            // below.
            if (el.getAttribute("nodes").equals("")) {
                return new TriMesh(name, null, null, el.getAttribute("paramName"), param);
            }
            // Node numbers are read as floats and truncated to int, so "3 4 5" gives {3, 4, 5}.
            float[] n = floats(el.getAttribute("nodes"));
            int[] nodes = new int[n.length];
            for (int i = 0; i < n.length; i++) nodes[i] = (int) n[i];
            TriMesh mesh = new TriMesh(name, nodes, floats(el.getAttribute("xy")), null, null);
            if (param.length > 0) mesh.setParameter(el.getAttribute("paramName"), param);
            graph = mesh;
        } else if (type.equals("DataTable")) {
            Vector<String> lines = new Vector<String>();
            NodeList l = el.getElementsByTagName("line");
            for (int i = 0; i < l.getLength(); i++) lines.addElement(l.item(i).getTextContent());
            graph = new DataTable(name, lines);
        } else if (type.equals("Fx")) {
            graph = new Fx(name);
            addData(graph, el);
        } else {
            // Every other type, including an unknown or absent one, starts as an indexed graph
            // filled from its data elements.
            Fxi fxi = type.equals("Fxt") ? new Fxt(name) : new Fxi(name);
            addData(fxi, el);
            graph = fxi;
            if (type.equals("Fx3D")) {
                graph = new Fx3D(toContour(fxi));
            } else if (!type.equals("Fxi") && !type.equals("Fxt")) {
                // Contour, ColorMap and any unrecognised type are wrapped in Fx2D; the two named
                // ones then get graph type 5 or 12.
                graph = new Fx2D(fxi);
            }
            if (type.equals("Contour")) ((Fx2D) graph).setGraphType(5);
            if (type.equals("ColorMap")) ((Fx2D) graph).setGraphType(12);
            // A presentation or class element anywhere under the fx lets the graph read further
            // settings from the element.
            if (el.getElementsByTagName("presentation").getLength() > 0
                    || el.getElementsByTagName("class").getLength() > 0) {
                graph.readXML(el);
            }
        }

        // The name is set on the outer graph, whichever wrapper was built around the Fxi.
        graph.name = name;
        // An Fx3D shows its inner graph, so that one takes the labels
        Fx shown = graph instanceof Fx3D ? ((Fx3D) graph).getGraph() : graph;
        // A label changes only when its attribute is present; title="" sets an empty title.
        if (el.hasAttribute("title")) shown.setTitleLabel(el.getAttribute("title"));
        if (el.hasAttribute("xlabel")) shown.setXLabel(el.getAttribute("xlabel"));
        if (el.hasAttribute("ylabel")) shown.setYLabel(el.getAttribute("ylabel"));
        graph.setLocation(integer(el.getAttribute("row")), integer(el.getAttribute("column")));
        return graph;
    }

    // The <data> elements as Data1D, or Data1DIndex for indexed graphs
    private void addData(Fx graph, Element el) {
        NodeList data = el.getElementsByTagName("data");
        for (int i = 0; i < data.getLength(); i++) {
            Element d = (Element) data.item(i);
            // The text holds x, y pairs; with an odd count the last number is dropped, so "0 1 2 3
            // 4" gives x {0, 2} and fx {1, 3}.
            float[] xy = floats(d.getTextContent());
            int n = xy.length / 2;
            float[] x = new float[n];
            float[] fx = new float[n];
            for (int p = 0; p < n; p++) {
                x[p] = xy[2 * p];
                fx[p] = xy[2 * p + 1];
            }
            // Indexed graphs, Fxt included, need Data1DIndex; a missing index attribute gives 0.
            Data1D d1 = (graph instanceof Fxi)
                    ? new Data1DIndex(d.getAttribute("name"), n, x, fx, (float) number(d.getAttribute("index")))
                    : new Data1D(d.getAttribute("name"), n, x, fx);
            if (d.hasAttribute("showLine")) d1.drawLine(d.getAttribute("showLine").equals("true"));
            if (d.hasAttribute("showMarker")) d1.drawMarker(d.getAttribute("showMarker").equals("true"));
            if (graph instanceof Fxi) ((Fxi) graph).addDataset((Data1DIndex) d1);
            else graph.addDataset(d1);
        }
    }

    // One frame of 3-D data: the datasets are the rows at their index
    private Contour toContour(Fxi fxi) {
        int ny = fxi.dataset.size();
        // All rows share the first dataset's x values, and at least one dataset is needed, else
        // elementAt throws and the window is dropped.
        float[] x = fxi.dataset.elementAt(0).x;
        float[] y = new float[ny];
        float[][][] z = new float[1][ny][];
        // Datasets at index 0.1 and 0.2 with three values each give y {0.1, 0.2} and a 1 by 2 by 3
        // array, shown as the single frame 0.
        for (int j = 0; j < ny; j++) {
            y[j] = ((Data1DIndex) fxi.dataset.elementAt(j)).index;
            z[0][j] = fxi.dataset.elementAt(j).fx;
        }
        return new Contour(fxi.name, z, x, y, new float[] {0});
    }

    private static float[] floats(String s) {
        s = s.trim();
        if (s.equals("")) return new float[0];
        // Numbers may be split by white space, commas or both, so "1, 2 3" gives {1, 2, 3}; a bad
        // number throws NumberFormatException.
        String[] t = s.split("[\\s,]+");
        float[] f = new float[t.length];
        for (int i = 0; i < t.length; i++) f[i] = Float.parseFloat(t[i]);
        return f;
    }

    private static double number(String s) {
        // An absent attribute is "" and counts as 0.
        return s.equals("") ? 0 : Double.parseDouble(s);
    }

    private static int integer(String s) {
        return s.equals("") ? 0 : Integer.parseInt(s);
    }
}
