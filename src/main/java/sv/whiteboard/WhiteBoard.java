package sv.whiteboard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Vector;

import sv.graph.Data1D;
import sv.graph.Data1DIndex;
import sv.graph.Fx;
import sv.graph.Fxi;

import ucar.nc2.NetcdfFileWriteable;

/**
 * The sketches drawn over a graph: lines (with arrow heads), circles, rectangles, pen
 * polylines and highlighted stretches of the graph's curves. Each sketch is a Data1D kept
 * in data coordinates, so it follows zooming and panning; a moved sketch keeps its offset
 * in transWidth/transHeight (unzoomed pixels).
 */
public class WhiteBoard implements Serializable {

    private static final long serialVersionUID = 4129083460125731837L;

    /**
     * The graph drawn on; set by the GraphPanel before each drawing press.
     */
    public transient Fx graph;

    /**
     * The sketch elements, in drawing order. Indexed highlights are Data1DIndex.
     */
    private Vector<Data1D> elements = new Vector<Data1D>();

    //tool settings for the next sketch
    private Color color = Color.black;
    private int thickness = 1;
    private int style = 80;
    private int arrow = 110;

    //plot area and plotted ranges of the last draw (log10 units on log axes)
    private transient Rectangle2D.Float plotArea;
    private transient float xMin, xMax, yMin, yMax;

    //pixel distance within which the pointer hovers over a sketch
    private static final double HOVER = 5;

    public void setColor(Color c) {
        color = c;
    }

    public void setThickness(int t) {
        thickness = t;
    }

    public void setStyle(int s) {
        style = s;
    }

    public void setArrow(int a) {
        arrow = a;
    }

    /**
     * Starts a line (arrow heads as set) at a panel point.
     */
    public void addLine(int x, int y) {
        add("line", 2, x, y);
    }

    /**
     * Starts a circle centred on a panel point; setXY gives a point of its rim.
     */
    public void addCircle(int x, int y) {
        add("circle", 2, x, y);
    }

    /**
     * Starts a rectangle with a corner at a panel point.
     */
    public void addRectangle(int x, int y) {
        add("rectangle", 5, x, y);
    }

    /**
     * Starts a pen polyline at a panel point.
     */
    public void addPolyLine(int x, int y) {
        add("polyline", 1, x, y);
    }

    private void add(String name, int n, int x, int y) {
        double[] p = panelToData(x, y);
        float[] px = new float[n];
        float[] py = new float[n];
        for (int i = 0; i < n; i++) {
            px[i] = (float) p[0];
            py[i] = (float) p[1];
        }
        add(new Data1D(name, n, px, py));
    }

    /**
     * Adds a sketch in the tool settings.
     */
    public void add(Data1D d) {
        d.setColor(color);
        d.setThickness(thickness);
        d.setStyle(style);
        d.setArrow(arrow);
        elements.add(d);
    }

    /**
     * Moves the end point of the sketch being drawn (line end, circle rim, opposite
     * rectangle corner) to a panel point.
     */
    public void setXY(int x, int y) {
        if (elements.isEmpty()) return;
        Data1D d = elements.lastElement();
        float[] p = toFloat(panelToData(x, y));
        if (d.name.equals("rectangle")) {
            float x0 = d.x[0], y0 = d.fx[0];
            d.setPoint(1, p[0], y0);
            d.setPoint(2, p[0], p[1]);
            d.setPoint(3, x0, p[1]);
        } else {
            d.setPoint(d.nPoints - 1, p[0], p[1]);
        }
    }

    /**
     * Extends the pen polyline being drawn to a panel point.
     */
    public void addXY(int x, int y) {
        if (elements.isEmpty()) return;
        float[] p = toFloat(panelToData(x, y));
        Data1D d = elements.lastElement();
        d.addPoints(new Data1D(d.name, 1, new float[]{p[0]}, new float[]{p[1]}));
    }

    /**
     * Extends the highlight being drawn to the curve point nearest in x to a data point.
     */
    public void addXY(double[] xy) {
        if (!elements.isEmpty() && elements.lastElement().name.equals("highlight"))
            setEnd(elements.lastElement(), xy);
    }

    //The drawn range is [min, max) of the two indices, so a forward end is stored one past.
    private void setEnd(Data1D d, double[] xy) {
        int i = d.closestXPoint(xy);
        d.highlightEnd = (i >= d.highlightStart) ? i + 1 : i;
    }

    private static float[] toFloat(double[] p) {
        return new float[]{(float) p[0], (float) p[1]};
    }

    /**
     * Converts a panel point to data coordinates of the graph, as last drawn.
     */
    public double[] panelToData(int x, int y) {
        double[] p = new double[2];
        if (graph == null || plotArea == null) return p;
        float[] vx = view(graph.getXRange(), graph.getXScaleStyle());
        float[] vy = view(graph.getYRange(), graph.getYScaleStyle());
        p[0] = vx[0] + (x - plotArea.x) / plotArea.width * (vx[1] - vx[0]);
        p[1] = vy[0] + (plotArea.y + plotArea.height - y) / plotArea.height * (vy[1] - vy[0]);
        if (graph.getXScaleStyle() == Fx.LOGARITHMIC) p[0] = Math.pow(10, p[0]);
        if (graph.getYScaleStyle() == Fx.LOGARITHMIC) p[1] = Math.pow(10, p[1]);
        return p;
    }

    //the viewed range of an axis, in log10 units on a log axis
    private static float[] view(float[] r, int scale) {
        if (scale == Fx.LOGARITHMIC) {
            r[0] = (float) Math.log10(r[0]);
            r[1] = (float) Math.log10(r[1]);
        }
        return r;
    }

    //panel position of point i of a sketch (inverse of panelToData plus the sketch offset)
    private Point2D.Double toPanel(Data1D d, int i) {
        float[] vx = view(graph.getXRange(), graph.getXScaleStyle());
        float[] vy = view(graph.getYRange(), graph.getYScaleStyle());
        double xs = d.x[i], ys = d.fx[i];
        if (graph.getXScaleStyle() == Fx.LOGARITHMIC) xs = Math.log10(Math.max(xs, Float.MIN_VALUE));
        if (graph.getYScaleStyle() == Fx.LOGARITHMIC) ys = Math.log10(Math.max(ys, Float.MIN_VALUE));
        double[] z = zoom();
        return new Point2D.Double(
                plotArea.x + plotArea.width * (xs - vx[0]) / (vx[1] - vx[0]) + z[0] * d.transWidth,
                plotArea.y + plotArea.height * (1 - (ys - vy[0]) / (vy[1] - vy[0])) - z[1] * d.transHeight);
    }

    //the graph's zoom: plotted range over viewed range
    private double[] zoom() {
        if (graph == null || plotArea == null) return new double[]{1, 1};
        float[] vx = view(graph.getXRange(), graph.getXScaleStyle());
        float[] vy = view(graph.getYRange(), graph.getYScaleStyle());
        return new double[]{(xMax - xMin) / (vx[1] - vx[0]), (yMax - yMin) / (vy[1] - vy[0])};
    }

    /**
     * Starts a highlight of the curve nearest to a data point.
     *
     * @param xy the data point pressed
     * @param d  the nearest curve (nothing is done if null)
     */
    public void addHighlighter(double[] xy, Data1D d) {
        if (d == null || d.nPoints == 0) return;
        highlight(new Data1D("highlight", d.nPoints, d.x, d.fx), xy);
    }

    /**
     * Starts a highlight of the nearest curve of the indexed graph's current step; it is
     * shown only at that step.
     */
    public void addIndexedHighlight(double[] xy, Fxi fxi) {
        Vector<Data1DIndex> step = fxi.getCurrentDataset();
        if (step == null || step.isEmpty()) return;
        Data1DIndex d = step.elementAt(fxi.getIndexOfClosestDataset(xy));
        if (d.nPoints == 0) return;
        highlight(new Data1DIndex("highlight", d.nPoints, d.x, d.fx, d.index), xy);
    }

    //a highlight is a copy of the curve's points, drawn broad and translucent over the marked ones
    private void highlight(Data1D d, double[] xy) {
        d.highlightStart = d.highlightEnd = d.closestXPoint(xy);
        setEnd(d, xy);
        add(d);
        d.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 100));
        d.setThickness(5 * thickness);
    }

    /**
     * Extends the indexed highlight being drawn.
     */
    public void updateIndexedHighlight(double[] xy, Fxi fxi) {
        if (!elements.isEmpty() && elements.lastElement() instanceof Data1DIndex)
            setEnd(elements.lastElement(), xy);
    }

    //the index of the indexed graph's current step
    private static float stepIndex(Fxi fxi) {
        Vector<Data1DIndex> step = fxi == null ? null : fxi.getCurrentDataset();
        return (step == null || step.isEmpty()) ? Float.NaN : step.firstElement().index;
    }

    /**
     * Marks the sketch under a panel point (the last drawn one) as hovered.
     *
     * @param fxi the indexed graph, or null; indexed highlights count only at its current step
     */
    public void hoverCheck(int x, int y, Fxi fxi) {
        Data1D hover = null;
        for (Data1D d : elements) {
            d.hovered = false;
            if (graph == null || plotArea == null) continue;
            if (d instanceof Data1DIndex && ((Data1DIndex) d).index != stepIndex(fxi)) continue;
            if (distance(d, x, y) <= HOVER) hover = d;
        }
        if (hover != null) hover.hovered = true;
    }

    //panel distance from a point to a sketch's outline
    private double distance(Data1D d, int x, int y) {
        Point2D.Double p0 = toPanel(d, 0);
        if (d.name.equals("circle")) {
            return Math.abs(p0.distance(x, y) - p0.distance(toPanel(d, d.nPoints - 1)));
        }
        int i = 0, j = d.nPoints;
        if (d.highlightStart > -1 && d.highlightEnd > -1) {
            i = Math.min(d.highlightStart, d.highlightEnd);
            j = Math.max(d.highlightStart, d.highlightEnd);
        }
        double min = (j > i) ? toPanel(d, i).distance(x, y) : Double.MAX_VALUE;
        for (int k = i + 1; k < j; k++) {
            Point2D.Double a = toPanel(d, k - 1), b = toPanel(d, k);
            min = Math.min(min, Line2D.ptSegDist(a.x, a.y, b.x, b.y, x, y));
        }
        return min;
    }

    /**
     * Toggles the selection of the hovered sketch; with none hovered, unselects all.
     */
    public void selectDeselect() {
        boolean hit = false;
        for (Data1D d : elements) {
            if (d.hovered) {
                d.selected = !d.selected;
                hit = true;
            }
        }
        if (!hit) {
            for (Data1D d : elements) d.selected = false;
        }
    }

    /**
     * Copies the selected sketches; the copies become the selection.
     */
    public void duplicateSelected() {
        for (Data1D d : new Vector<Data1D>(elements)) {
            if (d.selected) {
                Data1D c = d.clone();
                d.selected = d.hovered = false;
                c.hovered = false;
                elements.add(c);
            }
        }
    }

    /**
     * Moves the selected sketches by a pointer movement.
     *
     * @param nx new pointer x
     * @param ny new pointer y
     * @param px previous pointer x
     * @param py previous pointer y
     */
    public void translateSelected(int nx, int ny, int px, int py) {
        double[] z = zoom();
        for (Data1D d : elements) {
            if (d.selected) {
                d.transWidth += (nx - px) / z[0];
                d.transHeight -= (ny - py) / z[1];
            }
        }
    }

    /**
     * Deletes the selected sketches.
     */
    public void delete() {
        for (Data1D d : new Vector<Data1D>(elements)) {
            if (d.selected) elements.remove(d);
        }
    }

    /**
     * Draws the sketches (not the indexed highlights). Called inside the graph's centred,
     * flipped and zoomed data transform.
     */
    public void draw(Graphics2D g2, Dimension window, Rectangle2D.Float plotArea,
                     float xMin, float xMax, float yMin, float yMax) {
        setView(plotArea, xMin, xMax, yMin, yMax);
        for (Data1D d : elements) {
            if (!(d instanceof Data1DIndex)) draw(g2, d);
        }
    }

    /**
     * Draws the indexed highlights of the graph's current step, in the same transform as draw.
     */
    public void drawIndexedHighlight(Graphics2D g2, Dimension window, Rectangle2D.Float plotArea,
                                     float xMin, float xMax, float yMin, float yMax, Fxi fxi) {
        setView(plotArea, xMin, xMax, yMin, yMax);
        float index = stepIndex(fxi);
        for (Data1D d : elements) {
            if (d instanceof Data1DIndex && ((Data1DIndex) d).index == index) draw(g2, d);
        }
    }

    private void setView(Rectangle2D.Float plotArea, float xMin, float xMax, float yMin, float yMax) {
        this.plotArea = plotArea;
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
    }

    private void draw(Graphics2D g2, Data1D d) {
        Stroke s = g2.getStroke();
        Color c = g2.getColor();
        d.draw(g2, plotArea, xMin, xMax, yMin, yMax,
                (graph == null) ? Fx.LINEAR : graph.getXScaleStyle(),
                (graph == null) ? Fx.LINEAR : graph.getYScaleStyle());
        g2.setStroke(s);
        g2.setColor(c);
    }

    /**
     * Writes each sketch as a netCDF variable (Data1D.writeWhiteboardNetCDF), in the define
     * pass (writePass false) and the data pass (true).
     *
     * @param two       the dimension of length 2 (x, fx)
     * @param graphNo   the number of the graph
     * @param asciiOnly if true, nothing is written to the file
     */
    public void writeNetCDF(NetcdfFileWriteable ncfile, boolean writePass, ucar.nc2.Dimension two,
                            int graphNo, boolean asciiOnly, PrintStream out) {
        for (int k = 0; k < elements.size(); k++) {
            Data1D d = elements.elementAt(k);
            String type = "1D" + d.name.substring(0, 1).toUpperCase() + d.name.substring(1);
            float index = 0;
            if (d instanceof Data1DIndex) {
                type = "1DIndex";
                index = ((Data1DIndex) d).index;
            }
            d.writeWhiteboardNetCDF(ncfile, graphNo, k, writePass, two, type, index, asciiOnly, out);
        }
    }
}
