package sv.graph;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;

/**
 * Reads and writes netCDF files. The writers of the graph classes (Fx.writeNetCDF and the
 * ones below it) give every graph a variable graph&lt;N&gt; and every curve a variable
 * dataset&lt;K&gt;; this class drives them in two passes (define, then write) and reads such
 * files back into the same graphs. Any other netCDF file opens with an empty cell and a
 * NetCDFPanel from which its variables are plotted.
 */
public class NetCDFProc {

    /** Name of the length-2 dimension (x, fx) of the curve variables. */
    static final String PAIR_DIMENSION = "xfx";

    /**
     * Makes text safe for a netCDF attribute: every char outside 0x20-0x7E, and the backslash
     * itself, becomes \\uXXXX. ASCIIDecode reverses it.
     */
    static String ASCIIEncode(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c < 0x20 || c > 0x7E || c == '\\') b.append(String.format("\\u%04X", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    static String ASCIIDecode(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 5 < s.length() && s.charAt(i + 1) == 'u') {
                b.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 5;
            } else b.append(c);
        }
        return b.toString();
    }

    /** A colour as "r,g,b". */
    static String colorEncode(Color c) {
        if (c == null) c = Color.black;
        return c.getRed() + "," + c.getGreen() + "," + c.getBlue();
    }

    /** Reads "r,g,b" (and the whiteboard's "r g b"). */
    static Color colorDecode(String s) {
        String[] p = s.trim().split("[,\\s]+");
        return new Color(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    // ===== reader ====================================================================

    /**
     * Opens a netCDF file or an http URL in a new GraphFrame with its NetCDFPanel. On a bad
     * file or URL it shows a message and returns null.
     */
    static GraphFrame open(String fileOrURL, JFrameManager fm) {
        System.out.println("NetCDFProc::open " + fileOrURL);
        NetcdfFile nc;
        try {
            if (fileOrURL.matches("^[a-zA-Z]+://.*")) {
                // netCDF's own http reader needs commons-httpclient, so the bytes are fetched here
                InputStream in = new URL(fileOrURL).openStream();
                byte[] bytes = in.readAllBytes();
                in.close();
                nc = NetcdfFile.openInMemory(fileOrURL, bytes);
            } else {
                nc = NetcdfFile.open(fileOrURL);
            }
        } catch (Exception e) {
            System.out.println("NetCDFProc::open " + e);
            JOptionPane.showMessageDialog(fm, "Could not open netCDF file " + fileOrURL + "\n" + e,
                    "netCDF", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        String name = fileOrURL.substring(fileOrURL.replace('\\', '/').lastIndexOf('/') + 1);
        try {
            GraphWindow gw = new GraphWindow(name);
            boolean own = readGraphs(nc, gw);
            if (!own) {
                // one empty cell to plot into, as GraphPanel.setBlankGraph makes it
                Fx blank = new Fx("");
                blank.showLegend(false);
                gw.addGraph(blank, 0, 0);
            }
            GraphFrame frame = newFrame(gw, fm);
            NetCDFPanel panel = new NetCDFPanel(nc, name);
            panel.frame = frame;
            frame.setNetCDFPanel(panel);
            Attribute t = nc.findGlobalAttribute("template");
            if (t != null) panel.applyTemplate(t.getStringValue(), !own);
            return frame;
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(fm, "Could not read netCDF file " + fileOrURL + "\n" + e,
                    "netCDF", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    /**
     * Opens a sequence of netCDF files: one 1-D variable, taken from every file, becomes one
     * indexed graph whose steps are the files (index = number of the file in the sequence).
     */
    static GraphFrame openSequence(File[] files, JFrameManager fm) {
        if (files == null || files.length == 0) return null;
        try {
            NetcdfFile first = NetcdfFile.open(files[0].getPath());
            Vector<String> names = new Vector<String>();
            for (Variable v : first.getVariables())
                if (v.getRank() == 1 && v.getDataType().isNumeric() && !v.isCoordinateVariable())
                    names.add(v.getName());
            first.close();
            if (names.size() == 0) throw new Exception("no 1-D variable in " + files[0]);
            String var = names.get(0);
            if (names.size() > 1) {
                var = (String) JOptionPane.showInputDialog(fm, "Variable:", "netCDF sequence",
                        JOptionPane.QUESTION_MESSAGE, null, names.toArray(), var);
                if (var == null) return null;
            }
            Fxi fxi = new Fxi(var);
            fxi.setIndexLabel("file ");
            for (int i = 0; i < files.length; i++) {
                NetcdfFile nc = NetcdfFile.open(files[i].getPath());
                Variable v = nc.findVariable(var);
                if (v == null) throw new Exception(var + " not in " + files[i]);
                float[] fx = floats(v);
                Dimension d = v.getDimensions().get(0);
                float[] x = values(axis(nc, d, null), d);
                fxi.addDataset(new Data1DIndex(var, fx.length, x, fx, i));
                nc.close();
            }
            fxi.setIndexPercent(0);
            GraphWindow gw = new GraphWindow(files[0].getName());
            gw.addGraph(fxi, 0, 0);
            return newFrame(gw, fm);
        } catch (Exception e) {
            System.out.println("NetCDFProc::openSequence " + e);
            JOptionPane.showMessageDialog(fm, "Could not open netCDF sequence\n" + e,
                    "netCDF", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    static GraphFrame newFrame(GraphWindow gw, JFrameManager fm) {
        GraphFrame frame = new GraphFrame(gw, fm.getWidth() - 20, fm.getHeight() - 20, fm);
        frame.updateVCR();
        fm.receivedDataSet(frame);
        return frame;
    }

    /** The values of a numeric variable as floats (row-major). */
    static float[] floats(Variable v) throws java.io.IOException {
        return (float[]) v.read().get1DJavaArray(float.class);
    }

    /** The axis variable of a dimension: name if it fits, else the dimension's coordinate variable, else null. */
    static Variable axis(NetcdfFile nc, Dimension d, String name) {
        Variable c = name == null || name.length() == 0 ? null : nc.findVariable(name);
        if (c == null || c.getRank() != 1 || c.getShape()[0] != d.getLength()) c = nc.findVariable(d.getName());
        if (c != null && c.getRank() == 1 && c.getShape()[0] == d.getLength() && c.getDataType().isNumeric()) return c;
        return null;
    }

    /** The values of an axis variable, or 0..n-1 without one. */
    static float[] values(Variable axis, Dimension d) throws java.io.IOException {
        if (axis != null) return floats(axis);
        float[] x = new float[d.getLength()];
        for (int i = 0; i < x.length; i++) x[i] = i;
        return x;
    }

    static String att(Variable v, String name, String dflt) {
        Attribute a = v.findAttribute(name);
        return a == null ? dflt : a.isString() ? a.getStringValue() : a.getNumericValue().toString();
    }

    static double num(Variable v, String name, double dflt) {
        Attribute a = v.findAttribute(name);
        return a == null ? dflt : a.isString() ? Double.parseDouble(a.getStringValue()) : a.getNumericValue().doubleValue();
    }

    /**
     * Reads the graphs this program wrote (variables of category "graph") into gw. A graph whose
     * cell is taken (several frames saved by Save All) goes to a new row below.
     * @return false when the file holds no such graph
     */
    static boolean readGraphs(NetcdfFile nc, GraphWindow gw) throws Exception {
        HashSet<String> cells = new HashSet<String>();
        Vector<Fx> graphs = new Vector<Fx>();
        int maxRow = -1;
        for (Variable g : nc.getVariables()) {
            if (!"graph".equals(att(g, "category", ""))) continue;
            Fx fx = readGraph(nc, g);
            if (fx == null) continue;
            graphs.add(fx);
            maxRow = Math.max(maxRow, fx.row);
        }
        for (Fx fx : graphs) {
            if (!cells.add(fx.row + "," + fx.column)) {
                fx.setLocation(++maxRow, 0);
                cells.add(fx.row + ",0");
            }
            gw.addGraph(fx, fx.row, fx.column);
        }
        return graphs.size() > 0;
    }

    /** One graph variable and its datasets. */
    static Fx readGraph(NetcdfFile nc, Variable g) throws Exception {
        String type = att(g, "graphType", "fx");
        String name = att(g, "name", "");
        int[] ds = (int[]) g.read().get1DJavaArray(int.class);
        Vector<Data1D> data = new Vector<Data1D>();
        Vector<Variable> vars = new Vector<Variable>();
        for (int k : ds) {
            Variable v = nc.findVariable("dataset" + k);
            if (v == null) continue;
            vars.add(v);
            data.add(readDataset(v));
        }
        Fx fx;
        if (type.equals("fx")) {
            fx = new Fx(name);
            for (Data1D d : data) fx.addDataset(d);
        } else if (type.equals("contour")) {
            Contour c = new Contour(name);
            for (Data1D d : data) c.addDataset((Data1DContour) d);
            fx = c;
        } else if (type.equals("colormap")) {
            fx = readColorMap(g, name, data);
        } else {
            Fxi fxi = new Fxi(name);
            for (Data1D d : data) fxi.addDataset((Data1DIndex) d);
            if (type.equals("fx2d")) {
                Fx2D f2 = new Fx2D(fxi);
                int p = (int) num(g, "presentation", 2);
                f2.setIndexLabel(ASCIIDecode(att(g, "Z_Label", "")));
                if (p != 2) f2.setGraphType(p);
                fx = f2;
            } else fx = fxi;
        }
        // The curves keep their saved colours and styles (Fx and Fxi colour them on addDataset).
        for (int i = 0; i < data.size(); i++) styleDataset(vars.get(i), data.get(i));
        if (fx instanceof Fxi) ((Fxi) fx).setIndexPercent(0);
        fx.setLocation((int) num(g, "row", 0), (int) num(g, "column", 0));
        fx.setTitleLabel(att(g, "title", name));
        fx.setXLabel(ASCIIDecode(att(g, "X_Label", "")));
        fx.setYLabel(ASCIIDecode(att(g, "Y_Label", "")));
        fx.setPlotOrigin((float) num(g, "plotOriginX", fx.plotOriginX), (float) num(g, "plotOriginY", fx.plotOriginY));
        fx.setPlotSize((float) num(g, "plotWidth", fx.plotWidth), (float) num(g, "plotHeight", fx.plotHeight));
        fx.showLegend(att(g, "showLegend", "true").equals("true"));
        fx.showLegendOutline(att(g, "showLegendOutline", "false").equals("true"));
        fx.legend.originX = (float) num(g, "legendOriginX", fx.legend.originX);
        fx.legend.originY = (float) num(g, "legendOriginY", fx.legend.originY);
        readLabels(nc, g.getName().substring(5), fx);
        readWhiteboard(nc, g.getName().substring(5), fx);
        fx.autoscale(true, true);
        if (num(g, "xRangeFlag", 0) == 1) fx.setXRange((float) num(g, "xRangeMin", 0), (float) num(g, "xRangeMax", 1));
        if (num(g, "yRangeFlag", 0) == 1) fx.setYRange((float) num(g, "yRangeMin", 0), (float) num(g, "yRangeMax", 1));
        return fx;
    }

    /** The free labels (label<N>_<i>) and the index label (indexLabel<N>) of graph N. */
    static void readLabels(NetcdfFile nc, String n, Fx fx) {
        for (Variable v : nc.getVariables()) {
            if (!"label".equals(att(v, "category", "")) || !v.getName().matches("(label" + n + "_\\d+|indexLabel" + n + ")")) continue;
            GLabel l = new GLabel(ASCIIDecode(att(v, "text", "")), (float) num(v, "originX", 0), (float) num(v, "originY", 0),
                    att(v, "fontFamily", "Serif"), att(v, "fontStyle", "Plain"), (float) num(v, "height", .03),
                    colorDecode(att(v, "color", "0,0,0")), (float) num(v, "rotation", 0));
            if (v.getName().startsWith("label")) {
                l.setType(6);
                fx.glabelsV.add(l);
            } else if (fx instanceof Fxi) {
                ((Fxi) fx).setIndexLabel(l);
                ((Fxi) fx).getIndexLabel().drawIndex = att(v, "drawIndex", "false").equals("true");
            }
        }
    }

    /** The whiteboard sketches (whiteboard<N>_<k>, as Data1D.writeWhiteboardNetCDF wrote them) of graph N. */
    static void readWhiteboard(NetcdfFile nc, String n, Fx fx) throws Exception {
        Variable v;
        for (int k = 0; (v = nc.findVariable("whiteboard" + n + "_" + k)) != null; k++) {
            Data1D d = readDataset(v);
            fx.whiteboard.add(d);
            styleDataset(v, d);
            // a highlight is drawn translucent (WhiteBoard.highlight); the file keeps r g b only
            if (d.name.equals("highlight")) d.setColor(new Color(d.color.getRed(), d.color.getGreen(), d.color.getBlue(), 100));
            d.setArrow((int) num(v, "arrow", 110));
            d.highlightStart = (int) num(v, "highlightStart", -1);
            d.highlightEnd = (int) num(v, "highlightEnd", -1);
            d.transWidth = num(v, "transWidth", 0);
            d.transHeight = num(v, "transHeight", 0);
        }
    }

    /** A ColorMap from its steps (equal index) of rows (index2 = y). */
    static Fx readColorMap(Variable g, String name, Vector<Data1D> data) {
        Vector<Vector<Data1DIndex>> steps = new Vector<Vector<Data1DIndex>>();
        for (Data1D d : data) {
            Data1DIndex di = (Data1DIndex) d;
            if (steps.size() == 0 || steps.lastElement().firstElement().index != di.index) steps.add(new Vector<Data1DIndex>());
            steps.lastElement().add(di);
        }
        int ny = steps.firstElement().size();
        float[][][] values = new float[steps.size()][ny][];
        float[] y = new float[ny], s = new float[steps.size()];
        for (int i = 0; i < steps.size(); i++) {
            s[i] = steps.get(i).firstElement().index;
            for (int j = 0; j < ny; j++) {
                values[i][j] = steps.get(i).get(j).fx;
                y[j] = steps.get(0).get(j).index2;
            }
        }
        ColorMap cm = new ColorMap(name, values, steps.firstElement().firstElement().x, y, s, null, null);
        cm.getZLabel().setName(ASCIIDecode(att(g, "Z_Label", "")));
        int n = (int) num(g, "mapColorPoints", 0);
        if (n >= 2) {
            // legacy order: first, last, then the interior ones
            float[] points = new float[n];
            Color[] colors = new Color[n];
            for (int i = 0; i < n; i++) {
                int a = i == 0 ? 0 : i == n - 1 ? 1 : i + 1;
                points[i] = (float) num(g, "mapColorPoint" + a, 0);
                colors[i] = colorDecode(att(g, "mapColor" + a, "0,0,0"));
            }
            cm.getGradient().changeGradient(points, colors);
        }
        return cm;
    }

    /** A curve variable (category "dataset") without its style. */
    static Data1D readDataset(Variable v) throws Exception {
        double[][] p = (double[][]) v.read().copyToNDJavaArray();
        float[] x = new float[p.length], fx = new float[p.length];
        for (int i = 0; i < p.length; i++) {
            x[i] = (float) p[i][0];
            fx[i] = (float) p[i][1];
        }
        String name = ASCIIDecode(att(v, "name", v.getName()));
        String type = att(v, "datasetType", "1D");
        float index = (float) num(v, "index", 0);
        if (type.equals("1DContour")) return new Data1DContour(name, num(v, "elevation", 0), x, fx, index);
        if (type.equals("1DIndex")) return new Data1DIndex(name, p.length, x, fx, index, (float) num(v, "index2", 0));
        return new Data1D(name, p.length, x, fx);
    }

    static void styleDataset(Variable v, Data1D d) {
        d.setThickness((int) num(v, "thickness", 1));
        d.setStyle((int) num(v, "style", 80));
        if (v.findAttribute("color") != null) d.setColor(colorDecode(att(v, "color", "")));
        d.drawLine(att(v, "showLine", "true"));
        d.drawMarker(att(v, "showMarker", "false"));
    }

    // ===== writer ====================================================================

    /** Writes every graph of the frame, and the frame's netCDF template if it has one. */
    static void save(GraphFrame frame, String file) {
        Vector<Fx> graphs = new Vector<Fx>();
        addGraphs(frame, graphs);
        String template = frame.netCDFPanel == null ? null : frame.netCDFPanel.templateXML();
        write(graphs, template, file, frame);
    }

    /** Writes the graphs of every frame into one file. */
    static void saveAll(JFrameManager fm, String file) {
        Vector<Fx> graphs = new Vector<Fx>();
        for (GraphFrame frame : fm.getGraphFrames()) addGraphs(frame, graphs);
        write(graphs, null, file, fm);
    }

    /** The graphs shown in the frame's cells, in grid order; empty cells are left out. */
    static void addGraphs(GraphFrame frame, Vector<Fx> graphs) {
        Vector<GraphPanel> panels = new Vector<GraphPanel>(frame.scopePanel.graphPanels());
        panels.sort(GraphPanel.getGridOrderComparator());
        for (GraphPanel gp : panels) {
            Fx fx = gp.graph2d != null ? gp.graph2d : gp.getGraph();
            if (fx == null || gp.getGraphType() == 9 || fx.dataset.size() == 0) continue;
            fx.setLocation(gp.getRow(), gp.getColumn());
            graphs.add(fx);
        }
    }

    static void write(List<Fx> graphs, String template, String file, java.awt.Component parent) {
        System.out.println("NetCDFProc::write " + graphs.size() + " graphs to " + file);
        try {
            NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(file, false);
            Dimension pair = nc.addDimension(PAIR_DIMENSION, 2);
            if (template != null) nc.addGlobalAttribute("template", template);
            // pass 1 defines the variables, pass 2 writes their values
            for (boolean values = false; ; values = true) {
                int datasets = 0;
                for (int n = 0; n < graphs.size(); n++) datasets += graphs.get(n).writeNetCDF(nc, n, datasets, values, pair);
                if (values) break;
                nc.create();
            }
            nc.close();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(parent, "Could not write netCDF file " + file + "\n" + e,
                    "netCDF", JOptionPane.ERROR_MESSAGE);
        }
    }
}
