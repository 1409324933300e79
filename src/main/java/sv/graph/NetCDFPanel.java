package sv.graph;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * The side panel of a GraphFrame that has a netCDF file open: it lists the file's variables
 * and plots the chosen ones into the selected cell (or the first one). 1-D variables become an
 * Fx against their coordinate, 2-D ones an indexed graph (Fx2D, so the presentation can be
 * switched to Contour or ColorMap) with one step per value of the first dimension, 3-D ones
 * an animated ColorMap. Each plotted cell keeps its template in a NetCDFPlotData.
 * It is an Fx only so that a GraphPanel can hold it (graph type 9); it draws nothing itself.
 */
public class NetCDFPanel extends Fx {

    private static final long serialVersionUID = 3518867361725510422L;

    /** Scale of the colour locations in a template: NetCDFPlotData writes them divided by it. */
    static final float LOCATION_SCALE = 0.42212075f;

    public JPanel mainPanel = new JPanel(new BorderLayout());
    transient NetcdfFile ncFile;
    GraphFrame frame;
    Vector<NetCDFPlotData> plotDataV = new Vector<NetCDFPlotData>();
    transient Vector<Variable> variables = new Vector<Variable>();
    JList<String> variableList = new JList<String>();
    JCheckBox transpose = new JCheckBox("Transpose");

    public NetCDFPanel(NetcdfFile file, String title) {
        super(title);
        ncFile = file;
        JButton plot = new JButton("Plot");
        plot.addActionListener(e -> plotSelected());
        JPanel buttons = new JPanel(new GridLayout(0, 1));
        buttons.add(transpose);
        buttons.add(plot);
        if (file.findVariable("Ip") != null && file.findVariable("betaNtotq") != null) {
            // a StackGraph reads its bars from these two variables of the file
            JButton stack = new JButton("Stack");
            stack.addActionListener(e -> stackSelected());
            buttons.add(stack);
        }
        mainPanel.add(new JLabel(title), BorderLayout.NORTH);
        mainPanel.add(new JScrollPane(variableList), BorderLayout.CENTER);
        mainPanel.add(buttons, BorderLayout.SOUTH);
        mainPanel.setPreferredSize(new java.awt.Dimension(200, 300));
    }

    /**
     * Fills the variable list and gives the GraphPanel holding mainPanel its size (a GraphPanel
     * prefers the size it has); called once mainPanel is in that GraphPanel.
     */
    public void init() {
        if (mainPanel.getParent() != null) mainPanel.getParent().setSize(mainPanel.getPreferredSize());
        Vector<String> names = new Vector<String>();
        variables.clear();
        for (Variable v : ncFile.getVariables()) {
            variables.add(v);
            names.add(v.getNameAndDimensions());
        }
        variableList.setListData(names);
    }

    protected void draw(Graphics g, Graphics2D g2) {
    }

    /** Plots the variables selected in the list into the selected cell, or the first cell. */
    void plotSelected() {
        GraphPanel gp = targetCell();
        NetCDFPlotData npd = new NetCDFPlotData(gp.getRow(), gp.getColumn());
        for (int i : variableList.getSelectedIndices()) {
            Variable v = variables.get(i);
            if (v.getRank() == 1) {
                npd.selVars1D.add(v.getName());
            } else if (v.getRank() == 2) {
                npd.selVars2D.add(v.getName());
                npd.doTranspose2D.add(transpose.isSelected());
            } else if (v.getRank() == 3) {
                npd.selVarsND.add(v.getName());
                npd.doTransposeND.add(transpose.isSelected());
                npd.doPlot3DND.add(true);
                npd.axisVarND.add("");
                npd.indexVarND.add("");
                npd.nameDimND.add(new String[0]);
                npd.valDimND.add(new int[0]);
            }
        }
        if (npd.selVars1D.size() + npd.selVars2D.size() + npd.selVarsND.size() == 0) {
            JOptionPane.showMessageDialog(mainPanel, "Select 1-D, 2-D or 3-D variables to plot.");
            return;
        }
        plot(npd, false);
    }

    /**
     * Shows three selected 1-D variables of one dimension as x-y points coloured by the third,
     * stacked per x-y bin in a StackGraph, in the selected cell (or the first one).
     */
    void stackSelected() {
        GraphPanel gp = targetCell();
        Vector<Variable> v = new Vector<Variable>();
        for (int i : variableList.getSelectedIndices()) if (variables.get(i).getRank() == 1) v.add(variables.get(i));
        if (v.size() != 3 || !v.get(1).getDimensions().equals(v.get(0).getDimensions())
                || !v.get(2).getDimensions().equals(v.get(0).getDimensions())) {
            JOptionPane.showMessageDialog(mainPanel, "Select three 1-D variables of one dimension: x, y and colour.");
            return;
        }
        try {
            float[] c = NetCDFProc.floats(v.get(2));
            float min = c[0], max = c[0];
            for (float f : c) {
                min = Math.min(min, f);
                max = Math.max(max, f);
            }
            Fx fx = new Fx(v.get(2).getName());
            fx.setXLabel(label(v.get(0), null));
            fx.setYLabel(label(v.get(1), null));
            fx.addDataset(new Data1D(v.get(1).getName(), NetCDFProc.floats(v.get(0)), NetCDFProc.floats(v.get(1)), true));
            fx.cg.changeGradient(min, max);
            fx.dataset.get(0).setColorPoints(c, fx.cg);
            frame.setGraph(gp, new StackGraph(fx, ncFile.getLocation()));
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(mainPanel, "Could not stack the variables\n" + e, "netCDF", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** The selected cell, or the first one. */
    private GraphPanel targetCell() {
        GraphPanel gp = frame.scopePanel.getFirstSelected();
        return gp != null ? gp : java.util.Collections.min(frame.scopePanel.graphPanels(), GraphPanel.getGridOrderComparator());
    }

    /**
     * Plots what npd selects into its cell and makes npd that cell's template; with template
     * set, npd's labels, legend, scales and curve styles are applied too.
     */
    boolean plot(NetCDFPlotData npd, boolean template) {
        GraphPanel gp = frame.scopePanel.getGraphPanel(npd.row, npd.column);
        if (gp == null) return false;
        Fx graph;
        try {
            if (npd.selVarsND.size() > 0) graph = plot3D(npd);
            else if (npd.selVars2D.size() > 0) graph = plot2D(npd);
            else graph = plot1D(npd);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(mainPanel, "Could not plot the variables\n" + e, "netCDF", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        frame.setGraph(gp, graph);
        register(npd, gp);
        if (template) applyFeatures(npd, gp);
        frame.updateVCR();
        gp.repaint();
        return true;
    }

    /** Makes npd the template of the cell of gp (one per cell). */
    void register(NetCDFPlotData npd, GraphPanel gp) {
        forget(gp);
        plotDataV.add(npd);
        gp.addGraphEventListener(npd);
    }

    /** Forgets the template of the cell of gp (the cell is replotted, cleared or removed). */
    void forget(GraphPanel gp) {
        for (int i = plotDataV.size() - 1; i >= 0; i--) {
            NetCDFPlotData old = plotDataV.get(i);
            if (gp.isRegisteredGraphEventListener(old)) {
                gp.removeGraphEventListener(old);
                plotDataV.remove(i);
            }
        }
    }

    Variable axis(Dimension d, String name) {
        return NetCDFProc.axis(ncFile, d, name);
    }

    static float[] values(Variable axis, Dimension d) throws IOException {
        return NetCDFProc.values(axis, d);
    }

    static String label(Variable v, Dimension d) {
        if (v == null) return d.getName();
        String units = v.getUnitsString();
        return units == null || units.length() == 0 ? v.getName() : v.getName() + " (" + units + ")";
    }

    Fx plot1D(NetCDFPlotData npd) throws IOException {
        Fx fx = new Fx(String.join(", ", npd.selVars1D));
        Variable xv = null;
        Dimension d = null;
        for (String name : npd.selVars1D) {
            Variable v = ncFile.findVariable(name);
            d = v.getDimensions().get(0);
            xv = axis(d, npd.axisScale1D);
            float[] x = values(xv, d);
            fx.addDataset(new Data1D(name, x.length, x, NetCDFProc.floats(v)));
            if (fx.dataset.size() == 1) fx.setYLabel(label(v, d));
        }
        npd.axisScale1D = xv == null ? "" : xv.getName();
        fx.setXLabel(label(xv, d));
        return fx;
    }

    Fx plot2D(NetCDFPlotData npd) throws IOException {
        Fxi fxi = new Fxi(String.join(", ", npd.selVars2D));
        for (int k = 0; k < npd.selVars2D.size(); k++) {
            Variable v = ncFile.findVariable(npd.selVars2D.get(k));
            boolean tr = npd.doTranspose2D.get(k);
            List<Dimension> dims = v.getDimensions();
            Dimension di = dims.get(tr ? 1 : 0), dx = dims.get(tr ? 0 : 1);
            Variable iv = axis(di, npd.indexScale1D), xv = axis(dx, npd.axisScale1D);
            float[] a = NetCDFProc.floats(v), index = values(iv, di), x = values(xv, dx);
            int n1 = v.getShape()[1];
            for (int i = 0; i < index.length; i++) {
                float[] row = new float[x.length];
                for (int j = 0; j < x.length; j++) row[j] = tr ? a[j * n1 + i] : a[i * n1 + j];
                fxi.addDataset(new Data1DIndex(v.getName(), x.length, x.clone(), row, index[i]));
            }
            if (k == 0) {
                npd.axisScale1D = xv == null ? "" : xv.getName();
                npd.indexScale1D = iv == null ? "" : iv.getName();
                fxi.setXLabel(label(xv, dx));
                fxi.setYLabel(label(v, dx));
                fxi.setIndexLabel(label(iv, di) + " ");
            }
        }
        return new Fx2D(fxi);
    }

    /** The first 3-D variable as a ColorMap of [y][x] maps, one frame per value of dimension 0. */
    Fx plot3D(NetCDFPlotData npd) throws IOException {
        Variable v = ncFile.findVariable(npd.selVarsND.get(0));
        boolean tr = npd.doTransposeND.get(0);
        List<Dimension> dims = v.getDimensions();
        Dimension ds = dims.get(0), dy = dims.get(tr ? 2 : 1), dx = dims.get(tr ? 1 : 2);
        Variable sv = axis(ds, npd.indexVarND.get(0)), xv = axis(dx, npd.axisVarND.get(0)), yv = axis(dy, "");
        float[] a = NetCDFProc.floats(v), s = values(sv, ds), x = values(xv, dx), y = values(yv, dy);
        int[] n = v.getShape();
        float[][][] data = new float[s.length][y.length][x.length];
        for (int i = 0; i < s.length; i++)
            for (int j = 0; j < y.length; j++)
                for (int k = 0; k < x.length; k++)
                    data[i][j][k] = a[i * n[1] * n[2] + (tr ? k * n[2] + j : j * n[2] + k)];
        npd.axisVarND.set(0, xv == null ? "" : xv.getName());
        npd.indexVarND.set(0, sv == null ? "" : sv.getName());
        ColorMap cm = new ColorMap(v.getName(), data, x, y, s, null, null);
        cm.setXLabel(label(xv, dx));
        cm.setYLabel(label(yv, dy));
        cm.getZLabel().setName(label(v, dx));
        cm.setIndexLabel(label(sv, ds) + " ");
        if (npd.colors != null && npd.colors.length > 1) {
            // the template keeps the locations divided by LOCATION_SCALE
            float[] points = new float[npd.location.length];
            for (int i = 0; i < points.length; i++) points[i] = npd.location[i] * LOCATION_SCALE;
            cm.getGradient().changeGradient(points, npd.colors);
        }
        return new Fx3D(cm);
    }

    /** Applies a template's labels, legend, scale styles, gradient and curve styles. */
    void applyFeatures(NetCDFPlotData npd, GraphPanel gp) {
        Fx g = gp.getGraph();
        if (npd.titleLabelS != null) g.setTitleLabel(npd.titleLabelS);
        if (npd.titleLabelSize > 0) g.getTitleLabel().height = npd.titleLabelSize;
        if (npd.xLabelS != null) g.setXLabel(npd.xLabelS);
        if (npd.xLabelSize > 0) g.getXLabel().height = npd.xLabelSize;
        if (npd.yLabelS != null) g.setYLabel(npd.yLabelS);
        if (npd.yLabelSize > 0) g.getYLabel().height = npd.yLabelSize;
        if (gp.graphIndexed != null) {
            if (npd.indexLabelS != null) gp.graphIndexed.setIndexLabel(npd.indexLabelS);
            if (npd.indexLabelSize > 0) gp.graphIndexed.getIndexLabel().height = npd.indexLabelSize;
        }
        g.showLegend(npd.showLegend);
        g.showLegendOutline(npd.showOutline);
        g.setFullWidth(npd.fullWidth);
        g.showLegendFill(npd.fillLegend);
        g.setXScaleStyle(npd.xScaleStyle);
        g.setYScaleStyle(npd.yScaleStyle);
        Vector<Vector<Data1D>> groups = new Vector<Vector<Data1D>>();
        if (g instanceof Fxi) for (Vector<Data1DIndex> step : ((Fxi) g).stepV) groups.add((Vector) step);
        else groups.add(g.dataset);
        for (Vector<Data1D> group : groups) {
            if (npd.gradientStart != null) Fx.setGradientColor(group, npd.gradientStart, npd.gradientEnd);
            for (Data1D d : group) npd.setDataset(d);
        }
        if (npd.equalxy) g.setEqualXY(true);
    }

    /** The templates of all plotted cells. */
    String templateXML() {
        String xml = "<template>\r\n";
        for (NetCDFPlotData npd : plotDataV) xml += npd.toXML(frame);
        return xml + "</template>\r\n";
    }

    /**
     * Reads a template; with replot each plot is drawn again from this file's variables (a plot
     * naming a variable the file lacks is skipped), otherwise it only becomes its cell's template.
     */
    void applyTemplate(String xml, boolean replot) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        NodeList plots = root.getElementsByTagName("plot");
        for (int i = 0; i < plots.getLength(); i++) {
            NetCDFPlotData npd = new NetCDFPlotData((Element) plots.item(i));
            GraphPanel gp = frame.scopePanel.getGraphPanel(npd.row, npd.column);
            if (gp == null) continue;
            if (!replot) {
                register(npd, gp);
                continue;
            }
            Vector<String> names = new Vector<String>(npd.selVars1D);
            names.addAll(npd.selVars2D);
            names.addAll(npd.selVarsND);
            for (String name : names) if (ncFile.findVariable(name) == null) npd.templateMismatch = true;
            if (npd.templateMismatch) System.out.println("NetCDFPanel: template plot " + npd.row + "," + npd.column + " does not match the file");
            else plot(npd, true);
        }
    }
}
