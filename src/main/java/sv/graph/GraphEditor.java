package sv.graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Editor window of the desktop (Desktop &gt; "Editor..."). It shows the values of the graph last
 * clicked on and applies its changes to the selected graphs of that graph's ScopePanel, through
 * ScopePanel.setGraphValues, which hands this editor to each graph's setGraphValues. Each Apply
 * button sets exactly one mode (scale style, legend, gradient, or curve/label) for that call.
 */
public class GraphEditor extends JInternalFrame implements ActionListener {
    private static final long serialVersionUID = 8243461729163398520L;

    /**
     * Draw the sides of a surface down to its floor. StackGraph disables it when an axis bound is set.
     */
    public static JCheckBox sideSkirt = new JCheckBox("Side skirt", true);

    // ------------- values read by the graphs' setGraphValues -------------
    public boolean scaleStyleChange, xLog, yLog, zLog;
    public boolean legendChange, showLegend, showLegendOutline, showLegendFill, showHistogram, fullWidthGraph;
    public boolean applyGradient;
    public boolean showLines, showPoints, xShowGrid, yShowGrid, xScalable, yScalable;
    /**
     * Colour scale, points ascending, one colour per point.
     */
    public float[] colorScalePoints;
    public Color[] colorScaleColors;
    /**
     * Curve to change; a value past the graph's curves applies the label instead.
     */
    public int selectedDataset;
    /**
     * Show a marker every setMarker points (at least 1).
     */
    public int setMarker = 1;
    public int thickness = 1, style = 80, pointSize = 4;
    /**
     * Label to change: 0 title, 1 x axis, 2 y axis, 3 index, 4 free label number selectedLabel.
     */
    public int labelID, selectedLabel = -1;
    public Color color = Color.black;
    public String legText = "";
    /**
     * The edited label.
     */
    public GLabel currentL;

    ColorScaleChooser colorscaleCh = new ColorScaleChooser();

    private Fx graph;
    private ScopePanel scopePanel;
    private boolean loading, labelMode;

    // ------------- controls -------------
    JCheckBox xLogCB = new JCheckBox("Log X"), yLogCB = new JCheckBox("Log Y"), zLogCB = new JCheckBox("Log Z");
    JCheckBox legendCB = new JCheckBox("Legend"), outlineCB = new JCheckBox("Legend outline"),
            fillCB = new JCheckBox("Legend fill"), histogramCB = new JCheckBox("Histogram"),
            fullWidthCB = new JCheckBox("Full width");
    JComboBox<String> datasetCombo = new JComboBox<String>();
    JTextField legendText = new JTextField(12);
    JButton colorB = new JButton("Colour...");
    JCheckBox linesCB = new JCheckBox("Lines"), pointsCB = new JCheckBox("Points");
    JSpinner markerSp = new JSpinner(new SpinnerNumberModel(1, 1, 10000, 1));
    JSpinner thicknessSp = new JSpinner(new SpinnerNumberModel(1, 1, 20, 1));
    JSpinner pointSizeSp = new JSpinner(new SpinnerNumberModel(4, 1, 50, 1));
    JComboBox<String> styleCombo = new JComboBox<String>(new String[] {"Solid", "Dashed", "Long dash"});
    JComboBox<String> labelCombo = new JComboBox<String>();
    JTextField labelText = new JTextField(20);
    JCheckBox xGridCB = new JCheckBox("X grid"), yGridCB = new JCheckBox("Y grid"),
            xScalableCB = new JCheckBox("X scalable", true), yScalableCB = new JCheckBox("Y scalable", true);
    JButton scaleApply = new JButton("Apply"), legendApply = new JButton("Apply"),
            gradientApply = new JButton("Apply"), curveApply = new JButton("Apply"),
            labelApply = new JButton("Apply"), pointColorB = new JButton("Point colour...");

    /** Styles 80, 90, 100 in the order of styleCombo. */
    private static final int[] STYLES = {80, 90, 100};
    /** labelID of each labelCombo entry; the free labels follow. */
    private Vector<Integer> labelIDs = new Vector<Integer>();

    public GraphEditor() {
        super("Graph Editor", true, true, false, true);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        ColorGradient cg = new ColorGradient();
        // The chooser paints its first point, so it needs points before it is shown.
        colorscaleCh.setColorPoints(cg.getPointArray(), cg.getColorArray());

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Axes", panel(new Component[] {xLogCB, yLogCB, zLogCB, sideSkirt}, scaleApply));
        tabs.addTab("Legend", panel(new Component[] {legendCB, outlineCB, fillCB, histogramCB, fullWidthCB},
                legendApply));
        tabs.addTab("Curve", panel(new Component[] {new JLabel("Curve"), datasetCombo,
                new JLabel("Legend text"), legendText, new JLabel("Colour"), colorB, linesCB, pointsCB,
                new JLabel("Marker every"), markerSp, new JLabel("Thickness"), thicknessSp,
                new JLabel("Style"), styleCombo, new JLabel("Point size"), pointSizeSp}, curveApply));
        tabs.addTab("Labels", panel(new Component[] {new JLabel("Label"), labelCombo, new JLabel("Text"),
                labelText, xGridCB, yGridCB, xScalableCB, yScalableCB}, labelApply));
        JPanel gradient = new JPanel(new BorderLayout());
        gradient.add(colorscaleCh, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        buttons.add(pointColorB);
        buttons.add(gradientApply);
        gradient.add(buttons, BorderLayout.SOUTH);
        tabs.addTab("Gradient", gradient);
        getContentPane().add(tabs);

        for (JButton b : new JButton[] {scaleApply, legendApply, gradientApply, curveApply, labelApply,
                colorB, pointColorB}) {
            b.addActionListener(this);
        }
        datasetCombo.addActionListener(this);
        labelCombo.addActionListener(this);
        colorB.setBackground(color);
        pack();
    }

    /**
     * A two-column grid of the controls with the Apply button below.
     */
    private static JPanel panel(Component[] controls, JButton apply) {
        JPanel grid = new JPanel(new GridLayout(0, 2, 4, 4));
        for (Component c : controls) {
            grid.add(c);
        }
        JPanel p = new JPanel(new BorderLayout());
        p.add(grid, BorderLayout.NORTH);
        JPanel south = new JPanel();
        south.add(apply);
        p.add(south, BorderLayout.SOUTH);
        return p;
    }

    /**
     * Fills the controls from the graph, and remembers its ScopePanel for setGraphValues and
     * unselectAll.
     *
     * @param graph the graph clicked on
     * @param graphType its GraphPanel type
     * @param sp the ScopePanel that holds it
     */
    public void setFields(Fx graph, int graphType, ScopePanel sp) {
        this.graph = graph;
        this.scopePanel = sp;
        clearModes();
        loading = true;
        xLogCB.setSelected(graph.getXScaleStyle() == Fx.LOGARITHMIC);
        yLogCB.setSelected(graph.getYScaleStyle() == Fx.LOGARITHMIC);
        zLogCB.setSelected(graph instanceof ColorMap && ((ColorMap) graph).getZScaleStyle() == Fx.LOGARITHMIC);
        legendCB.setSelected(graph.isLegend());
        outlineCB.setSelected(graph.isLegendOutline());
        fillCB.setSelected(graph.isLegendFill());
        histogramCB.setSelected(graph.legend.drawHistogram);
        fullWidthCB.setSelected(graph.isFullWidth());
        xGridCB.setSelected(graph.isXGridlines());
        yGridCB.setSelected(graph.isYGridlines());
        xScalableCB.setSelected(graph.getXScalable());
        yScalableCB.setSelected(graph.getYScalable());

        // An indexed graph is styled by profile name, the others by curve.
        datasetCombo.removeAllItems();
        if (graph instanceof Fxi) {
            for (String name : ((Fxi) graph).profileNameV) {
                datasetCombo.addItem(name);
            }
        } else {
            for (Data1D d : graph.dataset) {
                datasetCombo.addItem(d.name);
            }
        }

        labelCombo.removeAllItems();
        labelIDs.clear();
        addLabelItem("Title", 0);
        addLabelItem("X label", 1);
        addLabelItem("Y label", 2);
        if (graph instanceof Fxi) {
            addLabelItem("Index label", 3);
        }
        for (GLabel gl : graph.glabelsV) {
            addLabelItem("Label: " + gl.text, 4);
        }

        ColorGradient cg = graph.getGradient();
        if (cg != null && cg.getPointArray().length > 1) {
            colorscaleCh.setColorPoints(cg.getPointArray(), cg.getColorArray());
            colorscaleCh.resetSelectedPoint();
        }
        loading = false;
        datasetCombo.setSelectedIndex(datasetCombo.getItemCount() > 0 ? 0 : -1);
        loadCurve();
        labelCombo.setSelectedIndex(0);
        loadLabel();
    }

    private void addLabelItem(String text, int id) {
        labelCombo.addItem(text);
        labelIDs.add(id);
    }

    /**
     * Fills the curve controls from the curve chosen in datasetCombo.
     */
    private void loadCurve() {
        int i = datasetCombo.getSelectedIndex();
        if (graph == null || i < 0) {
            return;
        }
        Data1D d = graph.getDataset(i);
        if (graph instanceof Fxi) {
            String profile = ((Fxi) graph).profileNameV.get(i);
            for (Data1D di : graph.dataset) {
                if (profile.equals(di.name)) {
                    d = di;
                }
            }
        }
        if (d == null) {
            return;
        }
        legendText.setText(d.name);
        colorB.setBackground(d.getColor());
        linesCB.setSelected(d.showLine);
        pointsCB.setSelected(d.showMarker);
        markerSp.setValue(Math.max(1, d.markerSkipCount));
        thicknessSp.setValue(d.getThickness());
        styleCombo.setSelectedIndex(d.getStyle() == 90 ? 1 : d.getStyle() == 100 ? 2 : 0);
    }

    /**
     * Puts the text of the label chosen in labelCombo into the text field.
     */
    private void loadLabel() {
        GLabel gl = labelSource();
        labelText.setText(gl == null || gl.text == null ? "" : gl.text);
    }

    /**
     * The graph's label chosen in labelCombo.
     */
    private GLabel labelSource() {
        int i = labelCombo.getSelectedIndex();
        if (graph == null || i < 0) {
            return null;
        }
        switch (labelIDs.get(i)) {
        case 0:
            return graph.titleLabel;
        case 1:
            return graph.xAxis.label;
        case 2:
            return graph.yAxis.label;
        case 3:
            return ((Fxi) graph).indexLabel;
        default:
            return graph.glabelsV.get(i - labelIDs.indexOf(4));
        }
    }

    /**
     * Copies the controls into the public values the graphs read.
     */
    private void readControls() {
        xLog = xLogCB.isSelected();
        yLog = yLogCB.isSelected();
        zLog = zLogCB.isSelected();
        showLegend = legendCB.isSelected();
        showLegendOutline = outlineCB.isSelected();
        showLegendFill = fillCB.isSelected();
        showHistogram = histogramCB.isSelected();
        fullWidthGraph = fullWidthCB.isSelected();
        showLines = linesCB.isSelected();
        showPoints = pointsCB.isSelected();
        xShowGrid = xGridCB.isSelected();
        yShowGrid = yGridCB.isSelected();
        xScalable = xScalableCB.isSelected();
        yScalable = yScalableCB.isSelected();
        colorScalePoints = colorscaleCh.getPointArray();
        colorScaleColors = colorscaleCh.getColorArray();
        // A curve number past the graph's curves makes the graphs apply the label instead.
        selectedDataset = datasetCombo.getSelectedIndex();
        if (labelMode || selectedDataset < 0) {
            selectedDataset = graph.dataset.size();
        }
        setMarker = (Integer) markerSp.getValue();
        thickness = (Integer) thicknessSp.getValue();
        style = STYLES[styleCombo.getSelectedIndex()];
        pointSize = (Integer) pointSizeSp.getValue();
        color = colorB.getBackground();
        legText = legendText.getText();

        int i = labelCombo.getSelectedIndex();
        labelID = i < 0 ? 0 : labelIDs.get(i);
        selectedLabel = labelID == 4 ? i - labelIDs.indexOf(4) : -1;
        GLabel source = labelSource();
        currentL = new GLabel();
        if (source != null) {
            currentL.setLabel(source);
        }
        currentL.setName(labelText.getText());
        if (labelID == 4) {
            currentL.setType(6);
        }
    }

    private void clearModes() {
        scaleStyleChange = legendChange = applyGradient = labelMode = false;
    }

    /**
     * Applies the editor values to the selected graphs of the remembered ScopePanel.
     */
    public void setGraphValues() {
        if (scopePanel == null) {
            return;
        }
        readControls();
        scopePanel.setGraphValues(this);
        scopePanel.repaint();
    }

    /**
     * Deselects the graphs of the remembered ScopePanel. GraphPanel.setSelected calls this, so it
     * must not call setSelected back.
     */
    public void unselectAll() {
        if (scopePanel == null) {
            return;
        }
        for (GraphPanel gp : scopePanel.graphPanels()) {
            if (gp == null) {
                continue;
            }
            gp.selectBorder(false);
            if (gp.getGraph() != null) {
                gp.getGraph().setSelected(false);
            }
        }
    }

    /**
     * Marker size, also the bar size of StackGraph.
     */
    public int getPointSize() {
        return (Integer) pointSizeSp.getValue();
    }

    public void actionPerformed(ActionEvent e) {
        Object s = e.getSource();
        if (s == datasetCombo) {
            if (!loading) {
                loadCurve();
            }
        } else if (s == labelCombo) {
            if (!loading) {
                loadLabel();
            }
        } else if (s == colorB) {
            Color c = JColorChooser.showDialog(this, "Curve colour", colorB.getBackground());
            if (c != null) {
                colorB.setBackground(c);
            }
        } else if (s == pointColorB) {
            Color c = JColorChooser.showDialog(this, "Point colour", colorscaleCh.getSelectedColor());
            if (c != null) {
                colorscaleCh.setColorPoint(colorscaleCh.getSelectedPoint(), c);
            }
        } else {
            scaleStyleChange = s == scaleApply;
            legendChange = s == legendApply;
            applyGradient = s == gradientApply;
            labelMode = s == labelApply;
            setGraphValues();
            clearModes();
        }
    }
}
