package sv.graph;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import sv.graph.event.CrosshairEvent;
import sv.graph.event.CrosshairEventListener;
import sv.graph.event.GraphEvent;
import sv.graph.event.GraphEventListener;
import sv.graph.event.GraphEventType;
import sv.whiteboard.WhiteBoardFrame;

/**
 * Internal frame of the desktop showing the graphs of a GraphWindow, one
 * GraphPanel per graph in the cells of a ScopePanel, with the VCR controls of
 * its indexed graphs and an optional NetCDFPanel on its left side.
 */
public class GraphFrame extends JInternalFrame implements CrosshairEventListener,
    GraphEventListener, ActionListener, ChangeListener {

    private static final long serialVersionUID = -1950137516436468297L;

    public JFrameManager frameManager;
    public WhiteBoardFrame whiteboardFrame;
    public CLPanel clPanel;
    public ScopePanel scopePanel;
    public GraphWindow graphWindow;
    public GraphEditor graphEditor;
    public NetCDFPanel netCDFPanel;     // null unless a netCDF file is open
    public Dimension restoreD;
    public Point restoreP;
    public int nRows, nColumns;
    public String frameTitle;
    public boolean collector = false;

    private CollaboratorFrame collaboratorFrame;
    private JScrollPane scrollPane;
    private GraphPanel netCDFGraphPanel;                    // WEST panel holding netCDFPanel
    private Vector<Fx> placedV = new Vector<Fx>();          // graphs once given a cell
    private int colSize = GraphPanel.GRAPH_WIDTH, rowSize = GraphPanel.GRAPH_HEIGHT;

    // VCR controls of the indexed graphs
    private JPanel vcrPanel = new JPanel();
    private JSlider vcrSlider = new JSlider(0, 99, 0);
    private JButton playB = new JButton("Play");
    private Timer playTimer = new Timer(300, this);
    private boolean settingSlider = false;

    private GraphPanel mainPanel;                           // large view of the filmstrip layout

    /**
     * Frame for the graphs of a GraphWindow; the row and column of each graph
     * give its cell. The cells are shrunk to fit w x h if needed.
     */
    public GraphFrame(GraphWindow gw, int w, int h, JFrameManager fm) {
        super(gw.getName(), true, true, true, true);
        frameManager = fm;
        graphWindow = gw;
        frameTitle = gw.getName();
        if (fm != null) graphEditor = fm.getGraphEditor();

        int rows = 1, cols = 1;
        for (Fx g : gw.graphV) {
            rows = Math.max(rows, g.row + 1);
            cols = Math.max(cols, g.column + 1);
        }
        if (w > 0 && h > 0) {
            colSize = Math.max(64, Math.min(colSize, (w - 30) / cols));
            rowSize = Math.max(48, Math.min(rowSize, (h - 90) / rows));
        }
        init(rows, cols);
        for (Fx g : gw.graphV) addGraph(g, g.row, g.column);
        scopePanel.relayout();
        pack();
        if (w > 0 && h > 0) setSize(Math.min(getWidth(), w), Math.min(getHeight(), h));
    }

    /**
     * Console frame: the console of a remote code above an empty ScopePanel that grows one row
     * per graph the code plots; for "transp" also the TRANSP parameter panel driving the console.
     */
    public GraphFrame(String service, String servlet, String host, String user, String pshr,
            JFrameManager fm) {
        super(service, true, true, true, true);
        frameManager = fm;
        graphWindow = new GraphWindow(service);
        frameTitle = service;
        if (fm != null) graphEditor = fm.getGraphEditor();
        init(0, 1);
        clPanel = new CLPanel(service, servlet, host, user, pshr, this);
        clPanel.setPreferredSize(new Dimension(colSize, 200));
        getContentPane().remove(scrollPane);
        scrollPane.setPreferredSize(new Dimension(colSize + 40, rowSize + 30));
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane, clPanel);
        split.setResizeWeight(1);   // extra room goes to the graphs
        getContentPane().add(split, BorderLayout.CENTER);
        if (service.equals("transp")) {
            TranspParameterPanel tpp = new TranspParameterPanel("", fm, pshr, user, servlet);
            tpp.setClPanel(clPanel);
            tpp.setFrame(this);
            getContentPane().add(new JScrollPane(tpp), BorderLayout.EAST);
        }
        pack();
    }

    private void init(int rows, int cols) {
        nRows = rows;
        nColumns = cols;
        scrollPane = new JScrollPane();
        scopePanel = new ScopePanel(rows, cols, colSize, rowSize, scrollPane, this);
        scrollPane.setViewportView(scopePanel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        String[] vcr = {"|<", "<<", null, ">>", ">|"};
        for (String s : vcr) {
            JButton b = (s == null) ? playB : new JButton(s);
            b.addActionListener(this);
            vcrPanel.add(b);
        }
        vcrSlider.addChangeListener(this);
        vcrPanel.add(vcrSlider);
        vcrPanel.setVisible(false);
        getContentPane().add(vcrPanel, BorderLayout.SOUTH);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        if (frameManager != null) frameManager.addCrosshairEventListener(this);
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosed(InternalFrameEvent e) {
                playTimer.stop();
                if (frameManager != null) frameManager.removeCrosshairEventListener(GraphFrame.this);
            }
        });
    }

    /**
     * Puts a graph in cell (r,c) on a new GraphPanel. A taken cell sends the
     * graph to a new row at the bottom; the grid grows as needed.
     */
    GraphPanel addGraph(Fx g, int r, int c) {
        if (r < 0 || c < 0 || scopePanel.getGraphPanel(r, c) != null) {
            r = scopePanel.nRows;
            c = 0;
        }
        if (scopePanel.nRows == 0) {   // ScopePanel.addRow copies the height of row 0
            scopePanel.nRows = 1;
            scopePanel.layout.insertRow(0, rowSize);
        }
        while (r >= scopePanel.nRows) scopePanel.addRow(scopePanel.nRows);
        while (c >= scopePanel.nColumns) scopePanel.addColumn(scopePanel.nColumns);
        nRows = scopePanel.nRows;
        nColumns = scopePanel.nColumns;
        GraphPanel gp = newPanel(r, c);
        placedV.add(g);
        g.setLocation(r, c);
        gp.setGraph(g);
        return gp;
    }

    private GraphPanel newPanel(int r, int c) {
        GraphPanel gp = new GraphPanel(colSize, rowSize);
        gp.setSize((int)scopePanel.layout.getColumn(c), (int)scopePanel.layout.getRow(r));
        gp.setScopePanel(scopePanel);
        gp.setGraphWindow(graphWindow);
        gp.setGraphEditor(graphEditor);
        gp.setWhiteBoardFrame(whiteboardFrame);
        gp.setCollaboratorFrame(collaboratorFrame);
        gp.setRow(r);
        gp.setColumn(c);
        scopePanel.graphPanelV.add(gp);
        scopePanel.add(gp, new TableLayoutConstraints(c, r, c, r, TableLayout.FULL, TableLayout.FULL));
        return gp;
    }

    /** The graph as the window holds it: the Fx2D/Fx3D wrapper if there is one. */
    static Fx outerGraph(GraphPanel gp) {
        return gp.graph2d != null ? gp.graph2d : gp.graph3d != null ? gp.graph3d : gp.getGraph();
    }

    /**
     * Repaints the frame after giving a cell to each graph the window gained
     * (GraphWindow.addFxt/addPoints add the graphs they cannot merge).
     */
    public void repaint() {
        if (scopePanel != null && graphWindow != null) {
            boolean added = false;
            for (Fx g : new Vector<Fx>(graphWindow.graphV)) {
                if (!placedV.contains(g)) {
                    addGraph(g, g.row, g.column);
                    added = true;
                }
            }
            if (added) scopePanel.relayout();
            updateVCR();
        }
        super.repaint();
    }

    public String getFrameTitle() {
        return frameTitle;
    }

    public GraphContainer getGraphContainer() {
        return scopePanel;
    }

    /**
     * Replaces the graphs in the cells of the window's graphs; graphs for new
     * cells are added.
     */
    public void update(GraphWindow gw) {
        for (Fx g : gw.graphV) {
            GraphPanel gp = scopePanel.getGraphPanel(g.row, g.column);
            if (gp == null) {
                addGraph(g, g.row, g.column);
                graphWindow.graphV.add(g);
                continue;
            }
            setGraph(gp, g);
        }
        scopePanel.relayout();
        updateVCR();
    }

    /**
     * Puts graph g in the place of the graph of gp, in the panel and in the
     * window.
     */
    void setGraph(GraphPanel gp, Fx g) {
        int i = graphWindow.graphV.indexOf(outerGraph(gp));
        if (i >= 0) graphWindow.graphV.set(i, g);
        else graphWindow.graphV.add(g);
        placedV.add(g);
        boolean selected = gp.isSelected();
        gp.setEmpty();
        g.setLocation(gp.getRow(), gp.getColumn());
        gp.setGraph(g);
        if (selected) g.setSelected(true);
        gp.repaint();
    }

    /**
     * Collector: adds the graphs of the window below the present rows.
     */
    public void append(GraphWindow gw) {
        int base = scopePanel.nRows;
        for (Fx g : gw.graphV) {
            addGraph(g, base + g.row, g.column);
            graphWindow.graphV.add(g);
        }
        scopePanel.relayout();
        updateVCR();
    }

    public void setCollaboratorFrame(CollaboratorFrame collaboratorFrame) {
        this.collaboratorFrame = collaboratorFrame;
        for (GraphPanel gp : scopePanel.graphPanels()) gp.setCollaboratorFrame(collaboratorFrame);
    }

    public void setGraphEditor(GraphEditor graphEditor) {
        this.graphEditor = graphEditor;
        for (GraphPanel gp : scopePanel.graphPanels()) gp.setGraphEditor(graphEditor);
    }

    public void setWhiteBoardFrame(WhiteBoardFrame whiteboardFrame) {
        if (whiteboardFrame == null) return;
        this.whiteboardFrame = whiteboardFrame;
        for (GraphPanel gp : scopePanel.graphPanels()) gp.setWhiteBoardFrame(whiteboardFrame);
        if (mainPanel != null) mainPanel.setWhiteBoardFrame(whiteboardFrame);
    }

    /**
     * Shows a NetCDFPanel at the left side of the frame.
     */
    public void setNetCDFPanel(NetCDFPanel p) {
        if (netCDFGraphPanel != null) getContentPane().remove(netCDFGraphPanel);
        netCDFPanel = p;
        netCDFGraphPanel = new GraphPanel(colSize, rowSize);
        netCDFGraphPanel.setScopePanel(scopePanel);
        netCDFGraphPanel.setGraphWindow(graphWindow);
        netCDFGraphPanel.setGraph(p);
        getContentPane().add(netCDFGraphPanel, BorderLayout.WEST);
        pack();     // the frame was packed without the side panel
    }

    public void hideNetCDFPanel() {
        if (netCDFGraphPanel == null) return;
        netCDFGraphPanel.setVisible(false);
        revalidate();
    }

    public void showNetCDFPanel() {
        if (netCDFGraphPanel == null) return;
        netCDFGraphPanel.setVisible(true);
        revalidate();
    }

    public TriMesh getMesh(String name) {
        for (GraphPanel gp : scopePanel.graphPanels())
            if (gp.getGraph() instanceof TriMesh && name.equals(gp.getGraph().name))
                return (TriMesh)gp.getGraph();
        return null;
    }

    //---------------------------------------------------------------- VCR

    private Vector<Fxi> indexedGraphs() {
        Vector<Fxi> v = new Vector<Fxi>();
        for (GraphPanel gp : scopePanel.graphPanels())
            if (gp.getGraph() instanceof Fxi && ((Fxi)gp.getGraph()).stepV.size() > 0)
                v.add((Fxi)gp.getGraph());
        return v;
    }

    // the cells showing an image sequence (Fxm, type 8)
    private Vector<GraphPanel> moviePanels() {
        Vector<GraphPanel> v = new Vector<GraphPanel>();
        for (GraphPanel gp : scopePanel.graphPanels())
            if (gp.getGraphType() == 8) v.add(gp);
        return v;
    }

    /**
     * Shows the VCR controls when the frame holds an indexed graph or an image
     * sequence and sets the slider to the first one's step.
     */
    public void updateVCR() {
        Vector<Fxi> v = indexedGraphs();
        Vector<GraphPanel> m = moviePanels();
        vcrPanel.setVisible(!v.isEmpty() || !m.isEmpty());
        if (v.isEmpty() && m.isEmpty()) {
            playTimer.stop();
        } else {
            settingSlider = true;
            if (!v.isEmpty()) vcrSlider.setValue(v.get(0).getIndexPercent(v.get(0).indexElement));
            else vcrSlider.setValue(99 * m.get(0).graphMovie.indexElement / Math.max(1, m.get(0).graphMovie.images.length - 1));
            settingSlider = false;
        }
        revalidate();
    }

    // switches the graph's dataset and label to its indexElement (Fxi's steppers do not)
    private void showStep(Fxi f) {
        int n = f.stepV.size();
        f.setIndexPercent(n > 1 ? f.indexElement / (float)(n - 1) : 0f);
        if (f.getGraphPanel() != null) f.getGraphPanel().repaint();
    }

    /**
     * Steps every indexed graph and image sequence of the frame one step forward, at once.
     */
    public void incrementIndex() {
        step(">>");
    }

    private void step(String how) {
        for (Fxi f : indexedGraphs()) {
            if (how.equals("|<")) f.beginIndex();
            else if (how.equals("<<")) f.decrementIndex();
            else if (how.equals(">>")) f.incrementIndex();
            else f.endIndex();
            showStep(f);
        }
        for (GraphPanel gp : moviePanels()) {
            if (how.equals("|<")) gp.graphMovie.beginIndex();
            else if (how.equals("<<")) gp.graphMovie.decrementIndex();
            else if (how.equals(">>")) gp.graphMovie.incrementIndex();
            else gp.graphMovie.endIndex();
            gp.repaint();
        }
        updateVCR();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == playTimer) {
            incrementIndex();
        } else if (e.getSource() == playB) {
            if (playTimer.isRunning()) {
                playTimer.stop();
                playB.setText("Play");
            } else {
                playTimer.start();
                playB.setText("Stop");
            }
        } else {
            step(e.getActionCommand());
        }
    }

    public void stateChanged(ChangeEvent e) {
        if (settingSlider) return;
        for (Fxi f : indexedGraphs()) {
            f.setIndexPercent(vcrSlider.getValue() / 99f);
            if (f.getGraphPanel() != null) f.getGraphPanel().repaint();
        }
        for (GraphPanel gp : moviePanels()) {
            gp.graphMovie.setIndexPercent(vcrSlider.getValue() / 99f);
            gp.repaint();
        }
    }

    //---------------------------------------------------------------- collaboration

    /**
     * Shows the crosshair of a graph of another frame on this frame's graphs.
     */
    public void crosshairEventOccurred(CrosshairEvent e) {
        Fx source = (Fx)e.getSource();
        for (GraphPanel gp : scopePanel.graphPanels())
            if (gp.getGraph() == source) return;
        for (GraphPanel gp : scopePanel.graphPanels()) {
            if (gp.getGraph() != null && gp.getGraphType() != 9) {
                gp.getGraph().setCrosshair(e.getCrosshairXValue(), 0, gp.getHeight());
                gp.repaint();
            }
        }
    }

    /**
     * Applies an interaction of a collaborator: select (10), zoom (20) or
     * whiteboard (22) on the graph of its cell, without sending it back.
     */
    public void processInteraction(GraphWindow gw) {
        Interaction in = gw.interaction;
        GraphPanel gp = scopePanel.getGraphPanel(in.getRow(), in.getColumn());
        if (gp == null || gp.getGraph() == null) return;
        gp.receivedBroadcast = true;
        try {
            Fx g = gp.getGraph();
            switch (in.getType()) {
            case 10:
                gp.setSelected(true);
                break;
            case 20:
                g.translate(in.getTranslateX(), in.getTranslateY());
                g.zoom(in.getZoom());
                break;
            case 22:
                if (gw.whiteboard != null) {
                    g.whiteboard = gw.whiteboard;
                    g.whiteboard.graph = g;
                }
                break;
            }
        } finally {
            gp.receivedBroadcast = false;
        }
        gp.repaint();
    }

    //---------------------------------------------------------------- printing

    /**
     * Writes the graphs to a file: PDF through PrintPDF, other extensions as
     * an image of width x height; with report the file is named in a dialog.
     */
    public void printGraph(int height, int width, String file, boolean report) {
        if (scopePanel.getWidth() == 0) {
            scopePanel.setSize(scopePanel.getPreferredSize());
            scopePanel.doLayout();
        }
        try {
            if (file.toLowerCase().endsWith(".pdf")) {
                PrintPDF pdf = new PrintPDF(file, scopePanel);
                if (pdf.error != null) throw pdf.error;
            } else {
                BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics2D g2 = bi.createGraphics();
                g2.setColor(Color.white);
                g2.fillRect(0, 0, width, height);
                g2.scale(width / (double)scopePanel.getWidth(), height / (double)scopePanel.getHeight());
                scopePanel.printComponent(g2);
                g2.dispose();
                ImageIO.write(bi, file.substring(file.lastIndexOf('.') + 1), new File(file));
            }
            System.out.println("GraphFrame::printGraph - " + file);
            if (report) JOptionPane.showInternalMessageDialog(this, "Written: " + file);
        } catch (Exception e) {
            System.out.println("GraphFrame::printGraph - " + e);
            if (report) JOptionPane.showInternalMessageDialog(this, "Could not write " + file + "\n" + e,
                    "Print", JOptionPane.ERROR_MESSAGE);
        }
    }

    //---------------------------------------------------------------- Window menu

    // moves a panel to cell (r,c)
    private void move(GraphPanel gp, int r, int c) {
        gp.setRow(r);
        gp.setColumn(c);
        if (gp.getGraph() != null) gp.getGraph().setLocation(r, c);
        scopePanel.layout.setConstraints(gp, new TableLayoutConstraints(c, r, c, r, TableLayout.FULL, TableLayout.FULL));
    }

    private void done() {
        nRows = scopePanel.nRows;
        nColumns = scopePanel.nColumns;
        scopePanel.relayout();
        repaint();
    }

    /** Clears the cell of gp: a blank graph in the panel, none in the window. */
    public void clear(GraphPanel gp) {
        graphWindow.graphV.remove(outerGraph(gp));
        scopePanel.deleteGraph(gp.getRow(), gp.getColumn());
        if (netCDFPanel != null) netCDFPanel.forget(gp);
    }

    /** Inserts a row of blank graphs before row r. */
    public void addRow(int r) {
        for (GraphPanel gp : scopePanel.graphPanels())
            if (gp.getRow() >= r) move(gp, gp.getRow() + 1, gp.getColumn());
        scopePanel.addRow(r);
        for (int c = 0; c < scopePanel.nColumns; c++) newPanel(r, c).setBlankGraph();
        done();
    }

    /** Inserts a column of blank graphs before column c. */
    public void addColumn(int c) {
        for (GraphPanel gp : scopePanel.graphPanels())
            if (gp.getColumn() >= c) move(gp, gp.getRow(), gp.getColumn() + 1);
        scopePanel.addColumn(c);
        for (int r = 0; r < scopePanel.nRows; r++) newPanel(r, c).setBlankGraph();
        done();
    }

    /** Removes row r and its graphs; the last row stays. */
    public void deleteRow(int r) {
        if (scopePanel.nRows < 2) return;
        for (GraphPanel gp : new Vector<GraphPanel>(scopePanel.graphPanelV)) {
            if (gp.getRow() == r) remove(gp);
            else if (gp.getRow() > r) move(gp, gp.getRow() - 1, gp.getColumn());
        }
        scopePanel.deleteRow(r);
        done();
    }

    /** Removes column c and its graphs; the last column stays. */
    public void deleteColumn(int c) {
        if (scopePanel.nColumns < 2) return;
        for (GraphPanel gp : new Vector<GraphPanel>(scopePanel.graphPanelV)) {
            if (gp.getColumn() == c) remove(gp);
            else if (gp.getColumn() > c) move(gp, gp.getRow(), gp.getColumn() - 1);
        }
        scopePanel.deleteColumn(c);
        done();
    }

    private void remove(GraphPanel gp) {
        scopePanel.graphPanelV.remove(gp);
        scopePanel.remove(gp);
        graphWindow.graphV.remove(outerGraph(gp));
        if (netCDFPanel != null) netCDFPanel.forget(gp);
    }

    /**
     * Lays the cells out as a strip at the given side (EMenuBar's "Top",
     * "Bottom", "Left", "Right") with the selected graph large in the middle.
     */
    public void filmstrip(String side) {
        Vector<GraphPanel> v = new Vector<GraphPanel>(scopePanel.graphPanelV);
        Collections.sort(v, GraphPanel.getGridOrderComparator());
        scopePanel.setGraphPanelVector(v);
        boolean row = side.equals(EMenuBar.FILMSTRIP_LAYOUT_TOP) || side.equals(EMenuBar.FILMSTRIP_LAYOUT_BOTTOM);
        for (GraphPanel gp : v) {
            gp.setFilmstrip(true);
            gp.setBoxing(row ? GraphPanel.Boxing.VERTICAL : GraphPanel.Boxing.HORIZONTAL);
            gp.setSize(150, 150);
            gp.addGraphEventListener(this);
        }
        if (row) scopePanel.restructureTable(1, v.size(), 150, 150);
        else scopePanel.restructureTable(v.size(), 1, 150, 150);
        getContentPane().remove(scrollPane);
        getContentPane().add(scrollPane, side.equals(EMenuBar.FILMSTRIP_LAYOUT_TOP) ? BorderLayout.NORTH
            : side.equals(EMenuBar.FILMSTRIP_LAYOUT_BOTTOM) ? BorderLayout.SOUTH
            : side.equals(EMenuBar.FILMSTRIP_LAYOUT_LEFT) ? BorderLayout.WEST : BorderLayout.EAST);
        GraphPanel selected = scopePanel.getFirstSelected();
        showInMain(selected != null ? selected : v.firstElement());
    }

    /** Shows a copy of a strip graph large in the middle of the filmstrip layout. */
    void showInMain(GraphPanel gp) {
        if (mainPanel != null) getContentPane().remove(mainPanel);
        mainPanel = gp.clone();
        mainPanel.setFilmstrip(true);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    /** Selecting a strip graph shows it in the middle. */
    public void graphEventOccurred(GraphEvent e) {
        if (mainPanel != null && e.getType() == GraphEventType.SELECTED) showInMain((GraphPanel)e.getSource());
    }

    /**
     * Back from the filmstrip to a grid of about as many columns as rows.
     */
    public void gridLayout() {
        if (mainPanel != null) getContentPane().remove(mainPanel);
        mainPanel = null;
        getContentPane().remove(scrollPane);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        for (GraphPanel gp : scopePanel.graphPanels()) {
            gp.setFilmstrip(false);
            gp.setBoxing(GraphPanel.Boxing.NEITHER);
            gp.removeGraphEventListener(this);
            gp.setSize(colSize, rowSize);
        }
        int n = Math.max(1, scopePanel.graphPanelV.size());
        scopePanel.restructureTableRows((int)Math.ceil(Math.sqrt(n)));
        validate();
        scopePanel.fillGraphs();
    }
}
