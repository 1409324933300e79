/*
 * Shows one graph in a grid cell of a scope panel and turns mouse, key, slider and wheel input
 * into resizing, zooming, crosshairs, whiteboard drawing and 3D rotation of that graph. setGraph
 * is the hub: it binds this panel as FxEvent listener and owner of the new graph through
 * replaceGraph, picks a numeric graphType from the graph's exact class name, and adds the child
 * components that type needs. mousePressed records a drag mode in mouseUse, and often also in the
 * graph's own mouseUse; mouseDragged acts on that mode, and mouseReleased finishes it and resets
 * both fields to NONE. State changes are fired to registered GraphEventListeners. Selection, zoom
 * and whiteboard edits are also sent to the collaborator frame when one is set and
 * receivedBroadcast is false.
 */
package sv.graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.File;
import java.net.URL;
import java.util.Comparator;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import sv.graph.event.FxEvent;
import sv.graph.event.FxEventListener;
import sv.graph.event.GraphEvent;
import sv.graph.event.GraphEventListener;
import sv.graph.event.GraphEventType;
import sv.graph.event.GraphFxEvent;
import sv.graph.event.GraphKeyPressedEvent;
import sv.graph.event.GraphLocationChangeEvent;
import sv.whiteboard.WhiteBoardFrame;

/**
 *
 * Panel that displays a single graph of a GraphWindow and handles the mouse
 * and keyboard interaction with it.
 * 
 */ 

public class GraphPanel extends JPanel implements MouseMotionListener, 
    MouseListener, WheelClient, ChangeListener, KeyListener, 
    FxEventListener, GenericCloneable<GraphPanel>
{

    private static final long serialVersionUID = 6493872441640817113L;

    /**
     * Grid cell of this panel inside the scope panel. setRow and setColumn fire a location change
     * event only when the value really changes.
     */
    private int row;
    private int column;

    /**
     * Graph that is drawn and receives input. For Fx2D and Fx3D wrappers this holds the inner
     * graph, while the wrapper itself is kept in graph2d or graph3d.
     */
    private Fx graph; //global figure graph
    /**
     * Written only by setAxisLock, which stores the lock flag together with its min and max for
     * the chosen axis.
     */
    public boolean xAxisLock = false;
    public boolean yAxisLock = false;
    public float xAxisMin, xAxisMax, yAxisMin, yAxisMax;
    /**
     * Wrapper last passed to setGraph; clone prefers it over graph3d and graph so that the copy
     * keeps the wrapper type.
     */
    Fx2D graph2d = null;
    /**
     * Typed views of graph, filled by setGraph when the class name matches. A later setGraph of
     * another type leaves them as they were; setEmpty is what clears them.
     */
    Fxi graphIndexed = null;
    FxiMonitor graphIndexedMonitor = null;
    Fxt graphTimeIndexed = null;
    Fxm graphMovie = null;
    Fx3D graph3d = null;
    /**
     * Set to true once a NetCDFPanel is shown. While it is true, drags are ignored and mouseExited
     * does not clear the data explore state.
     */
    boolean isNetCDF = false;
    /**
     * While true, selection, zoom and whiteboard changes are not sent to the collaborator frame,
     * and stateChanged does not apply the slider value. stateChanged clears it on every change
     * event it receives.
     */
    boolean receivedBroadcast = false;
    
    /**
     * Container of the panel grid; resizing, crosshairs and quick look all go through it, so those
     * paths need it to be set.
     */
    transient ScopePanel scopePanel;
    
    transient GraphEditor graphEditor = null;
    /**
     * Dataset picked by the highlighter tool on press for non-indexed graphs; the highlight is
     * attached to it.
     */
    private Data1D closestDataset; //for the whiteboard highlighting tool
    

    private transient CollaboratorFrame collaboratorFrame;
    private transient GraphWindow graphWindow; //the container of the graph panel 
    private transient WhiteBoardFrame whiteboardFrame;
    
    /**
     * Numeric kind chosen by setGraph from the exact class name: 1 Fx, 2 Fxi or FxiMonitor, 3 Fxt,
     * 4 Surface, 5 Contour, 6 TriMesh, 7 DataTable, 8 Fxm, 9 NetCDFPanel, 10 StackGraph, 12
     * ColorMap. A class of any other name keeps the previous value.
     */
    private int graphType;
    /**
     * Current drag mode, one of the constants below. It is set on press, read on every drag step,
     * and reset to NONE on release.
     */
    private int mouseUse;

    // used to prevent repetitive mouse icon drawing for Whiteboard tool options
    private int lastTool = -1;
    /**
     * All three hold -1 after the pointer enters the panel or leaves the plot area, which lets the
     * next move in the plot area load a tool cursor again.
     */
    private int lastStyle = -1;
    private int lastArrow = -1;
    
    
    /**
     * Last mouse position. The press sets it, and aspect resize, whiteboard moves and legend or
     * label moves update it on each step, so every drag step applies only the delta since the
     * previous one.
     */
    private int previousX;
    private int previousY;
    /**
     * Ratios height/width and width/height, captured when a right-button press in the corner
     * starts an aspect-keeping resize. For example, a 512x384 panel gives 0.75 and about 1.333.
     */
    private float heightAspect;
    private float widthAspect;    
    /**
     * Set only while the current graph is that 3D type. The wheels and the zoom slider act on
     * whichever of the two is non-null.
     */
    private Surface surface = null;
    private StackGraph stackGraph = null;
    /**
     * View angles shared with Surface and StackGraph. It starts at rotation 327 and elevation 10,
     * the same values onWheelReset restores.
     */
    private transient Projector projector;
    /**
     * True once a pointer-tool drag has moved whiteboard objects. The release then skips the
     * select/deselect toggle and clears the flag.
     */
    private boolean moved;

    
    /**
     * Zoom slider shown only for Surface and StackGraph. setZoomSlider needs it, so it can only be
     * called after one of those graphs has been set.
     */
    private JSlider zoomS;
    
    /**
     * Set by keyPressed while control is held and cleared on any key release. A zoom rectangle
     * started while it is true gets setDirection(false).
     */
    private boolean controlKey = false;
    /**
     * While true, a pointer-tool drag duplicates the selection before moving it, and zoom
     * rectangle sizing receives it as an extra argument.
     */
    boolean shiftKey = false;
    /**
     * Starts false; the constructor sets it true just before selectBorder(false), so the grey
     * border is actually installed.
     */
    private boolean borderSelected = false;
    
    /**
     * When true, the edge and corner resize drags are ignored, and the filmstrip popup menu is
     * used instead of the scope panel menu.
     */
    private boolean isFilmstrip = false;
    public transient GWPopupMenu gwPopupMenu;
    
    /**
     * Colour that paintComponent clears the panel to before drawing, except for graphType 8.
     */
    public Color backgroundColor = new Color(1.0f, 1.0f, 1.0f);
    
    /**
     * How getPreferredSize and setBounds square the panel. VERTICAL uses the height for both
     * sides, HORIZONTAL uses the width for both sides, and NEITHER leaves the size alone.
     */
    public static enum Boxing {
        NEITHER, VERTICAL, HORIZONTAL
    };
    Boxing boxing = Boxing.NEITHER;

    //Registered GraphEventListeners.
    protected EventListenerList listeners = new EventListenerList();
    

    public static final int GRAPH_WIDTH = 512;
    public static final int GRAPH_HEIGHT = 384;
    
    /**
     * Drag modes stored in mouseUse and in the graph's mouseUse. mouseReleased compares the
     * graph's field against them, so the values must stay distinct.
     */
    static final int NONE = 0;
    static final int RESIZE_S = 1;
    static final int RESIZE_E = 2;
    static final int RESIZE_SE = 3;
    static final int RESIZE_SE_ASPECT = 4;
    static final int DRAW_ZOOM = 5;
    static final int DRAW_CROSSHAIR = 6;
    static final int DRAW_POLYLINE = 7;
    static final int DRAW_LINE = 8;
    static final int DRAW_RECTANGLE = 9;
    static final int DRAW_HIGHLIGHTER = 10;
    static final int DRAW_CIRCLE = 11;
    static final int MOVE_LEGEND = 12;
    static final int SCROLL_LEGEND = 14;
    static final int MOVE_LABEL = 13;
    
    //panel aspect ratio reduced by the greatest common divisor
    public static int pheight;
    /**
     * Static, so all panels share the values from whichever panel was dragged last. For example,
     * 512x384 reduces by the gcd 128 to 4:3.
     */
    public static int pwidth; 

    /**
     * Toggled by the R key. While true, mouseReleased returns at once, so the current drag mode
     * and the overlay being drawn are left as they are.
     */
    private boolean freeze = false;

    /**
     * Used to clone a selected graph.
     */
    public GraphPanel clone(){
        // The copy shares the scope panel, editor, highlighted dataset, collaborator, window and
        // whiteboard frame references with this panel; only the graph is cloned.
        GraphPanel newGraphPanel = new GraphPanel(getWidth(), getHeight());
        newGraphPanel.scopePanel = scopePanel;
        newGraphPanel.graphEditor = graphEditor;
        newGraphPanel.closestDataset = closestDataset;
        newGraphPanel.collaboratorFrame = collaboratorFrame;
        newGraphPanel.graphWindow = graphWindow;
        newGraphPanel.whiteboardFrame = whiteboardFrame;
        
        // A panel without a graph gives a blank copy. Otherwise the wrapper is cloned when one is
        // present, so setGraph unpacks it the same way as for this panel.
        if (graph!=null) {
            if (newGraphPanel.projector!=null) {
                newGraphPanel.projector = new Projector(327.0f,10.0f);
            }
            
            if (graph2d != null) {
                newGraphPanel.setGraph (graph2d.clone());
            } else if (graph3d != null){
                newGraphPanel.setGraph (graph3d.clone());
            } else {
                newGraphPanel.setGraph (graph.clone());
            }
        }
        
        return newGraphPanel;
    }
    
    /**
    * Constructor for GraphPanel class. Registers the mouse and key listeners,
    * creates the cursors, the projector and the popup menu, and draws an
    * unselected border.
    */     
    public GraphPanel(int width, int height)
    {
        // Starts with no drag mode. The panel listens to its own mouse and key events, so every
        // handler below is driven directly by AWT.
        mouseUse = NONE;
        
        addMouseMotionListener(this);
        addMouseListener(this);
                
        addKeyListener(this);

        
        setVisible (true);
        
        validate();
                
        // The cursor fields are static, so each new panel replaces the shared instances with equal
        // ones.
        cursorDefault = new Cursor(Cursor.DEFAULT_CURSOR);
        cursorSResize = new Cursor(Cursor.S_RESIZE_CURSOR);
        cursorEResize = new Cursor(Cursor.E_RESIZE_CURSOR);
        cursorSEResize = new Cursor(Cursor.SE_RESIZE_CURSOR);
        cursorCrosshair = new Cursor(Cursor.CROSSHAIR_CURSOR);
        cursorHand = new Cursor(Cursor.HAND_CURSOR);
        
        previousX = 0;
        previousY = 0;
        heightAspect = 1;
        widthAspect = 1;
        
        // Rotation 327 and elevation 10 are the defaults that onWheelReset and clone also use.
        projector = new Projector(327.0f, 10.0f);
        
        // Each panel gets its own popup menu; setFilmstrip may later swap it for the filmstrip
        // menu.
        gwPopupMenu = new ScopePanelPopupMenu(this);
        
        // borderSelected is forced to true first so that selectBorder(false) sees a change and
        // installs the unselected border.
        borderSelected = true;
        selectBorder(false);
    }

    /**
     * Installs a raised bevel border: magenta on both sides when selected, light and dark grey
     * otherwise. Nothing happens when the state is unchanged, which avoids rebuilding the border
     * on every call.
     */
    public void selectBorder(boolean val) {
        if (borderSelected != val) {
            Color hiColor;
            Color loColor;
            if (val) {
                hiColor = new Color(0.9f, 0.0f, 0.9f);
                loColor = new Color(0.9f, 0.0f, 0.9f);
            } else {
                hiColor = new Color(0.7f, 0.7f, 0.7f);
                loColor = new Color(0.5f, 0.5f, 0.5f);
            }
            setBorder(new BevelBorder(BevelBorder.RAISED, hiColor, loColor));
            borderSelected = val;
        }
    }
    
    /**
    * Gets the preferred size, squared according to the boxing mode.
    */      
    public Dimension getPreferredSize() {
        // Reports the current size, squared by boxing. For example, a 600x400 panel prefers
        // 400x400 under VERTICAL and 600x600 under HORIZONTAL.
        return new Dimension((boxing == Boxing.VERTICAL ? getHeight() : getWidth()), (boxing == Boxing.HORIZONTAL ? getWidth() : getHeight()));
    }
    
    /**
    * Sets the row where a particular graph panel has to be placed in the graph 
    * frame.
    */      
    public void setRow(int row) {
        // Both the old row and the old column go into the event, so listeners can tell which cell
        // the panel left.
        if (this.row != row) {
            int oldRow = this.row;
            int oldColumn = this.column;
            this.row = row;
            
            fireGraphLocationChangeEvent(oldRow, oldColumn);
        }
    }
    
    /**
    * Sets the column where a particular graph panel has to be placed in the 
    * graph frame.
    */     
    public void setColumn(int column) {
        // Same as setRow: no event fires when the column is already that value.
        if (this.column != column) {
            int oldRow = this.row;
            int oldColumn = this.column;
            this.column = column;
            
            fireGraphLocationChangeEvent(oldRow, oldColumn);
        }
    }
    
    /**
    * Gets the row of the graph panel.
    * 
    * @return Row of the graph panel
    */    
    public int getRow() {
        return row;
    }
    
   /**
   * Gets the column of the graph panel
   * 
   * @return Column of the graph panel
   */     
    public int getColumn() {
        return column;
    }
    
   /**
   * Sets the height of the graph's panel.
   */    
    public void setHeight(int height) {
        setSize(getWidth(), height);
    }
    
   /**
   * Sets the width of the graph's panel.
   */         
    public void setWidth(int width) {
        setSize(width, getHeight());
    }
    
    /**
    * Gets if the border of a particular graph has been selected or not
    * 
    * @return selection type boolean, if true selected else false
    */    
    public boolean getBorderSelected() {
        return borderSelected;
    }

    /**
     * <p>Sets a blank graph without legend to the graphPanel that can be used for whiteboard drawing.</p>
     * <p>It will set the row and columns. </p>
     * 
     */
    public void setBlankGraph() {
        // Empty title, no legend, and a plot taking 0.84 by 0.78 of the panel. The location is
        // copied so the new graph knows its cell before setGraph binds it.
        Fx fx = new Fx ("");
        fx.showLegend (false);
        fx.setPlotSize (0.84f, 0.78f);
        fx.setLocation (getRow(), getColumn());
        setGraph (fx);
    }
    
    /**
    * Sets a graph to the graphPanel. The components added to the panel depend
    * on the graph type. Passing null only detaches the current graphs.
    * @param graphObject for the FX dataset
    */	
   public void setGraph(Fx graphObject) {
        // With null, all three graphs are unbound from this panel. The fields still reference them
        // and the child components stay; setEmpty then installs a blank graph.
        if (graphObject == null) {
            replaceGraph(graph, null);
            replaceGraph(graph2d, null);
            replaceGraph(graph3d, null);

            return;
        }
 
        //First, make sure we have a valid graph before other functions are fired.
        if (graphObject instanceof Fx2D) {
            Fx2D fx2d = (Fx2D)graphObject;
            replaceGraph(graph2d, fx2d);
            graph2d = fx2d;
            graphObject = fx2d.graph;
            graphObject.setLocation (fx2d.row, fx2d.column);
            graph3d = null;
        }
        else if (graphObject instanceof Fx3D) {
            Fx3D fx3D = (Fx3D)graphObject;
            replaceGraph(graph3d, fx3D);
            graph3d = fx3D;
            graphObject = fx3D.getGraph();
            graphObject.setLocation (fx3D.row, fx3D.column);
            graph2d = null;
        }
        else {
            // A plain graph clears graph3d and leaves graph2d as it was.
            graph3d = null;
        }

        // All child components are removed on each call, and the previous surface or stack graph
        // is let go, so the wheels and slider never drive a graph that is no longer shown.
        removeAll();
        surface = null;
        stackGraph = null;
        
        setLayout (new BorderLayout());
        
        // The old graph is unbound before the new one is bound, so only the current graph sends
        // FxEvents to this panel and points back to it.
        replaceGraph(graph, graphObject);
        graph = graphObject;
            // Matching uses the exact class name, so a subclass under another name matches none of
            // these branches and keeps the earlier graphType.
            if (graph.getClass().getName().equals("sv.graph.Fx")) {
                graphType = 1;
            } 
            else if (graph.getClass().getName().equals("sv.graph.Fxi")) {
                graphType = 2;
                graphIndexed = (Fxi)graph;
            } 
            else if (graph.getClass().getName().equals("sv.graph.FxiMonitor")) {
                graphType = 2;
                graphIndexed = (Fxi)graph;
                graphIndexedMonitor = (FxiMonitor)graph;
            } 
            else if (graph.getClass().getName().equals("sv.graph.Fxt")) {
                graphType = 3;
                graphTimeIndexed = (Fxt)graph;
            } 
            else if (graph.getClass().getName().equals("sv.graph.Fxm")) {
                graphType = 8;  

                graphMovie = (Fxm)graph;
            } 
            else if (graph.getClass().getName().equals("sv.graph.Contour")) {
                graphType = 5;
            } 
            else if (graph.getClass().getName().equals("sv.graph.ColorMap")) {
                graphType = 12;
            } 
            else if (graph.getClass().getName().equals("sv.graph.TriMesh")) {
                graphType = 6;
            } 
            else if (graph.getClass().getName().equals("sv.graph.Surface")) {


                graphType = 4;

                JSlider zoomSlider = null;
                // The wheel image path is relative to the working directory. Wheel orientation 2
                // is added at the top and drives rotation in onWheelMotion; orientation 1 is added
                // at the left and drives elevation.
                Image wheel = new ImageIcon("icons/wheel.gif").getImage();
                Wheel swheel = new Wheel(1, 140, this, wheel); 
                Wheel ewheel = new Wheel(2, 140, this, wheel); 

                surface = (Surface)graph;
                surface.setProjector (projector);

                // Maps the zoom onto the slider range 1..20: zoom up to 1 becomes tenths (0.5
                // gives 5), and zoom above 1 becomes 9 plus its integer part (3.7 gives 12). Zoom
                // must lie from 0.05 up to below 12, or the JSlider constructor rejects the value.
                int zoomValue;
                if (surface.zoom <= 1) {
                        zoomValue = (int)Math.round(10.0 * surface.zoom);
                } else {
                        zoomValue = (9 + (int)surface.zoom);
                }			
                zoomS = new JSlider(JSlider.VERTICAL, 1, 20, zoomValue);
                zoomS.addChangeListener(this);

                setLayout(new BorderLayout());
                
                this.add (ewheel, BorderLayout.NORTH);
                this.add (swheel, BorderLayout.WEST);
                this.add (zoomS, BorderLayout.EAST);
            }
            else if (graph.getClass().getName().equals("sv.graph.StackGraph")) { 
                graphType = 10;

                JSlider zoomSlider = null;
                Image wheel = new ImageIcon("icons/wheel.gif").getImage();
                Wheel swheel = new Wheel(1, 140, this, wheel); 
                Wheel ewheel = new Wheel(2, 140, this, wheel); 

                stackGraph = (StackGraph)graph;
                stackGraph.setProjector(projector);
                
                // Same zoom to slider mapping as for Surface; stateChanged applies the inverse.
                int zoomValue;
                if (stackGraph.zoom <= 1) {
                        zoomValue = (int)Math.round(10.0 * stackGraph.zoom);
                } else {
                        zoomValue = (9 + (int)stackGraph.zoom);
                }			
                zoomS = new JSlider(JSlider.VERTICAL, 1, 20, zoomValue);
                zoomS.addChangeListener(this);

                this.setLayout(new BorderLayout());
                
                this.add (ewheel, BorderLayout.NORTH);
                this.add (swheel, BorderLayout.WEST);
                this.add (zoomS, BorderLayout.EAST);
                
                // Hands the projector's current angles to the stack graph, as onWheelReset does,
                // before the first repaint.
                stackGraph.viewChange(projector);
                
                repaint();
            } else if (graph.getClass().getName().equals("sv.graph.DataTable")) {
                // Children are stacked vertically: top text fields, the scrolling table, then the
                // bottom text fields. Each of them gets this panel as mouse listener, so clicks on
                // them reach the handlers below.
                this.setLayout(new BoxLayout (this, BoxLayout.Y_AXIS));
                
                DataTable graphDeprecated = (DataTable)graph;
                
                graphDeprecated.initColumnSizes();
                for (JTextField text : graphDeprecated.topText) {
                    this.add(text);
                    text.addMouseListener(this);
                }
  
                JScrollPane pane = new JScrollPane(graphDeprecated.table);
                this.add(pane);
                
                graphDeprecated.table.addMouseListener(this);
                pane.addMouseListener(this);
                
                
                for (JTextField text : graphDeprecated.bottomText) {
                    this.add(text);
                    text.addMouseListener(this);
                }
                
                graphType = 7;
            } else if (graph.getClass().getName().equals("sv.graph.NetCDFPanel")) {
                // The NetCDF panel's main component fills the centre, and init runs only after it
                // has been added.
                NetCDFPanel panel = (NetCDFPanel)graph;

                this.add(panel.mainPanel, BorderLayout.CENTER);
                graphType = 9;
                isNetCDF = true;
                
                panel.init();
            }
        
            // The popup menu is pointed at this panel and rebuilt on every call, so its entries
            // follow the new graph type.
            gwPopupMenu.graphPanel = this;
            gwPopupMenu.createMenu();
            
            setVisible(true);
            validate();
    }

    public int getGraphType() {
        return graphType;
    }
    
    /**
    * Gets the graph's maximum index
    * 
    * @return Maximum index in the graph set on x axis
    */        
    public int getMaxIndex() {
        // Fxi and its subclasses report maxIndexElement; any other graph gives 0.
        if (this.graph instanceof Fxi) {
            return ((Fxi)this.graph).maxIndexElement;
        }
        
        return 0;
    }
    
    /**
    * Detaches all graphs of the panel and replaces them with a blank graph.
    */      
    public void setEmpty() {
        // Unbinds the graphs, drops the typed views, and then installs a blank graph, so graph is
        // not null once this returns.
        setGraph(null);
        
        graph2d = null;
        graphIndexed = null;
        graphIndexedMonitor = null;
        graphTimeIndexed = null;
        graphMovie = null;
        
        setBlankGraph();
    }
    
   /**
   * Sets the zoom slider to a particular float value. The change is marked as
   * received so that the slider listener does not act on it.
   */ 
    protected void setZoomSlider(float f) {
        // Same mapping as in setGraph: 0.3 gives 3 and 5.5 gives 14.
        int zoomValue;
        if (f <= 1.0) {
            zoomValue = (int)Math.round(10.0 * f);
        } else {
            zoomValue = (9 + (int)f);
        }			
        // The flag is set before setValue, so stateChanged skips applying the zoom for this
        // change. It is cleared after, since an unchanged value fires no change event.
        receivedBroadcast = true;
        zoomS.setValue (zoomValue);
        receivedBroadcast = false;
    }
    
   public void setCollaboratorFrame(CollaboratorFrame collaboratorFrame) {
        this.collaboratorFrame = collaboratorFrame;
   }
   
   public void setWhiteBoardFrame(WhiteBoardFrame whiteboardFrame) {
       // A null argument is ignored, so an existing whiteboard frame cannot be cleared through
       // this method.
       if (whiteboardFrame != null) {
            this.whiteboardFrame = whiteboardFrame;
       }
   }
   
   /**
   * Sets the graph editor by the selected graph
   *
   * @param graphEditor - graphical editor
   */ 
   public void setGraphEditor(GraphEditor graphEditor)
   {
          this.graphEditor = graphEditor;
   }


   public void setScopePanel(ScopePanel scopePanel) {
        this.scopePanel = scopePanel;
   }

   public void setGraphWindow(GraphWindow graphWindow) {
        this.graphWindow = graphWindow;
   }
    

   
   

   /**
    * Copies the data of another panel into this one. Afterwards this panel is selected, which also
    * sends the selection to collaborators.
    */
   protected void paste(GraphPanel old)
   {
       // Pasting a panel onto itself does nothing.
       if (old == this) return;
       
       // A 3D source replaces this panel's graph completely, and only after the user confirms in a
       // dialog.
       if (old.graph3d != null) {
        if (JOptionPane.showConfirmDialog(this, 
            "Pasting a 3D graph will replace all data sets on the target graph. Continue?", 
            "Paste", JOptionPane.YES_NO_OPTION)
            == JOptionPane.YES_OPTION) 
        {
            setGraph(old.graph3d.clone());
            setLabels (old);
        }
       } else {
            // An empty target first gets a blank graph carrying the source's title label.
            if (this.graph == null) {
                setGraph(new Fx ("Blank"));
                setLabels (old);
            }
            
           this.graph.showLegend (true);
           
           // Indexed sources (type 2) give only their current datasets; any other source gives all
           // of its datasets. Each clone is recoloured by its new position; for example, a clone
           // added as the third dataset gets colour number 2.
           if (old.getGraphType() == 2) {
               for (Data1DIndex data : ((Fxi)old.graph).getCurrentDataset()) {
                    Data1DIndex clone = data.clone();
                    this.graph.addDataset(clone);
                    clone.setColor(this.graph.getColorByNumber(this.graph.dataset.size() - 1));
               }
           } else {
               for (Data1D data : old.graph.dataset) {
                    Data1D newData = data.clone();
                    this.graph.addDataset(newData);
                    newData.setColor(this.graph.getColorByNumber(this.graph.dataset.size() - 1));
               }
           }
       }
       
       setSelected(true);
       
       repaint();
   }



   private void setLabels(GraphPanel old) {
        // Assigns the same titleLabel reference, so both graphs then share one label object.
        this.graph.titleLabel = old.graph.titleLabel;
   }
   
    /** 
    * Selects the particular graph by updating it in the graph editor. Check if
    * it is a netCDF category or not.
    * 
    * @param selected indicates boolean value as to whether it has been selected
    *        or not.
    */  
    public void setSelected (boolean selected)
    {
        // NetCDF panels (type 9) are never selected or deselected here.
        if (graphType == 9) {
            return;
        }

        if (graphEditor != null)
        {
            // The editor clears its selection before this panel marks its border and graph.
            graphEditor.unselectAll();
        }
        selectBorder(selected);
        
        if (graph != null) {
            graph.setSelected(selected);
        }
        
        // Only local actions are broadcast. graphWindow must be set whenever a collaborator frame
        // is, since its name labels the message.
        if(collaboratorFrame!=null && receivedBroadcast == false){
            GraphWindow graphInteractionCollaboration = new GraphWindow(graphWindow.name);
            graphInteractionCollaboration.isInteraction = true;
            graphInteractionCollaboration.interaction.setType(10);
            
            graphInteractionCollaboration.interaction.setLocation(this.getRow(), this.getColumn());
            collaboratorFrame.sendGraphWindow(graphInteractionCollaboration);
        }
        
        // Listeners learn the new state after border, graph and collaborators have been updated.
        if (selected) {
            fireGraphEvent(GraphEventType.SELECTED);
        } else {
            fireGraphEvent(GraphEventType.DESELECTED);
        }
    }

    @Override
    public void paintComponent (Graphics g) {
        super.paintComponent(g);
        
        Graphics2D g2 = (Graphics2D)g;
        
        Dimension d = getSize();

        // Type 8 skips the background fill; every other type is cleared to backgroundColor first.
        if (graphType != 8) {
            g2.setBackground (backgroundColor); 
            g2.clearRect(0, 0, d.width, d.height);
        }
        
        // Without a graph only the background is painted.
        if (graph == null) return; //at startup
        
        graph.draw (g, g2);
    }
    
    public void printTable(Graphics g, int rowHeight, int pageHeight){
        Graphics2D g2 = (Graphics2D)g;
        g2.setPaint(g2.getPaint());
        g.setFont(g.getFont());
  
        // Only for DataTable graphs. Casting null succeeds in Java, so the null check after the
        // cast still guards drawTable.
        DataTable graphDeprecated = (DataTable)graph;
        if (graph == null) return;
        graphDeprecated.drawTable(g, g2, rowHeight, pageHeight);
    }

    /* print function required */
    public void printComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        g2.setPaint (g2.getPaint());
        
        g.setFont (g.getFont());
        
        // Prints straight onto the given Graphics, with no background fill.
        if (graph == null) return; //at startup
        
        graph.draw (g, g2);
        
        System.out.println ("GraphPanel::printComponent() is done");
    }

    /* print function required */
    public void printComponent(Graphics g, int strip, int height) {
        Graphics2D g2 = (Graphics2D)g;
        g2.setPaint (g2.getPaint());
        
        g.setFont (g.getFont());
        
        if (graph == null) return; //at startup
 
        // The transform is saved and restored around draw, so changes the graph makes to it do not
        // reach the caller's later drawing.
        AffineTransform trans = g2.getTransform();
      
        graph.draw (g, g2);
       
        g2.setTransform(trans);
    }

    public void erase () {
        // Clears outside the paint cycle through getGraphics, which returns null while the panel
        // is not displayable; hence the check.
        Graphics2D g2 = (Graphics2D)getGraphics();
       
        Dimension d = getSize();
        if (g2 != null) g2.clearRect(0, 0, d.width, d.height);
    }

      
    public void mouseDragged(MouseEvent e) {
        // Drags do nothing without a graph or on a NetCDF panel. Surface skipping is switched on
        // for the whole drag and switched off again in mouseReleased.
        if (graph != null && isNetCDF == false) {
            int newX = e.getX();
            int newY = e.getY();

            if (scopePanel != null) scopePanel.setSurfaceSkipping(true);
            
            // Aspect resize keeps the larger of the two moves and derives the other from the
            // stored ratio. With heightAspect 0.75, a move of +20 in x and +5 in y becomes +20 by
            // +15.
            if (mouseUse == RESIZE_SE_ASPECT && isFilmstrip == false) {
                int newWidth = newX - previousX;
                int newHeight = newY - previousY;

                if (Math.abs(newWidth) > Math.abs(newHeight)) {
                    newHeight = (int)(newWidth * heightAspect);
                } else {
                    newWidth = (int)(newHeight * widthAspect);
                }
                //Enlarging or shrinking the panel

                if (getHeight() + newHeight > 5 && getWidth() + newWidth > 5) {
                    scopePanel.setRowHeight(getRow(), newHeight);
                    scopePanel.setColumnWidth(getColumn(), newWidth);
                }

                previousX = newX;
                previousY = newY;
                setCursor(cursorSEResize);
            } else if (mouseUse == RESIZE_SE && isFilmstrip == false) {
                // h and w are the pointer's distance past the bottom and right edges, negative
                // inside the panel. For example, y=400 on a panel 384 pixels high gives 16.
                int h = e.getY() - getHeight();
                int w = e.getX() - getWidth();

                scopePanel.setRowHeight(getRow(), h);
                scopePanel.setColumnWidth(getColumn(), w);
                setCursor(cursorSEResize);
            } else if (mouseUse == RESIZE_S && isFilmstrip == false) {
                int h = e.getY() - getHeight();

                scopePanel.setRowHeight(getRow(), h); 
                setCursor (cursorSResize);
            } else if (mouseUse == RESIZE_E && isFilmstrip == false) {
                int w = e.getX() - getWidth();

                scopePanel.setColumnWidth(getColumn(), w);
                setCursor(cursorEResize);
            } else if (mouseUse == DRAW_ZOOM) {
                // The zoom rectangle stretches from its press point to the pointer within the
                // panel and plot size; shiftKey is passed through to it.
                graph.zoomRectangle.setSize(newX, newY, getWidth(), 
                    getHeight(), graph.plotWidth, graph.plotHeight, shiftKey);
            } else if (mouseUse == DRAW_LINE || mouseUse == DRAW_RECTANGLE || mouseUse == DRAW_CIRCLE ) {
                // Shape tools move the free end of the shape started on press, while the pen
                // appends one point per drag step.
                graph.whiteboard.setXY(newX, newY);
            } else if (mouseUse == DRAW_POLYLINE) {
                graph.whiteboard.addXY(newX, newY);

            } else if (mouseUse == DRAW_CROSSHAIR) {
                // The graph converts the pointer into a crosshair position; that position, y and
                // the panel height go to the graph container.
                double xpos = graph.setCrossHair(newX, newY, getWidth(), getHeight());

                scopePanel.graphFrame.getGraphContainer().setCrosshair(this, xpos, newY, getHeight());
            } else if (whiteboardFrame!=null && graph.whiteboard != null &&
                whiteboardFrame.toolPanel.getTool() == 6 && mouseUse != MOVE_LEGEND && mouseUse != MOVE_LABEL) 
            {
                // With shift held, duplicateSelected runs once, before the first translate of the
                // drag. Later steps only translate by the delta from the previous position.
                if (shiftKey && moved == false) {
                    graph.whiteboard.duplicateSelected();
                }
                moved = true;
                graph.whiteboard.translateSelected(newX, newY, previousX, previousY);
                previousX = newX;
                previousY = newY;
            } else if (mouseUse == DRAW_HIGHLIGHTER) {
                // Highlighter points are converted to data coordinates. Indexed and time-indexed
                // graphs (2 and 3) update their highlight as Fxi; other graphs append the point.
                double xy[] = graph.whiteboard.panelToData(newX, newY);

                if (graphType == 3 || graphType == 2) {
                    graph.whiteboard.updateIndexedHighlight(xy, (Fxi)graph);
                } else {
                    graph.whiteboard.addXY(xy);
                }
            } else if (mouseUse == MOVE_LEGEND) {
                // Legend and label origins are fractions of the panel size with y growing upward,
                // so pixel deltas are divided by the width and height and y is subtracted. A
                // 51-pixel move right on a 512-wide panel adds about 0.1.
                graph.legend.originX += (float)(newX-previousX)/ (float)getWidth();
                graph.legend.originY -= (float)(newY-previousY)/ (float)getHeight();
                previousX = newX;
                previousY = newY;
            } else if (mouseUse == MOVE_LABEL) {
                graph.selectedLabel.originX += (float)(newX-previousX)/ (float)getWidth();
                graph.selectedLabel.originY -= (float)(newY-previousY)/ (float)getHeight();
                previousX = newX;
                previousY = newY;
            }

            // Repaints only while the left button is pressed or held.
            int buttonModifier = e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK;
            if (e.getButton() == MouseEvent.BUTTON1 || buttonModifier == InputEvent.BUTTON1_DOWN_MASK) 
            {
                repaint();
            }
            
            //store the panel's aspect ratio in lowest terms
            pwidth = getWidth();
            pheight = getHeight();
            // For example, 512x384 gives gcd 128 and therefore 4:3. A 0x0 panel would make the gcd
            // 0 and the divisions throw.
            int gcf = gcd(pwidth, pheight);
            pwidth = pwidth/gcf;
            pheight = pheight/gcf;
        }
    }
    
    /**
     * Euclid's algorithm: gcd(512,384) becomes gcd(384,128), then gcd(128,0), which returns 128.
     */
    public int gcd(int a, int b) {
        if (b == 0) return a;
        else return gcd(b, a%b);
    }
    
    /**
     * Static, but every constructor assigns them again.
     */
    private static Cursor cursorSResize;
    private static Cursor cursorEResize;
    private static Cursor cursorSEResize;
    private static Cursor cursorDefault;
    private static Cursor cursorCrosshair;
    private static Cursor cursorHand;
    
    public void mouseMoved(MouseEvent e) { 
        int newX = e.getX();
        int newY = e.getY();
        
        // The 4-pixel corner is tested before the 3-pixel edges, the same zones mousePressed uses
        // to choose a resize mode.
        if (newX >= getWidth() - 4 && newY >= getHeight() - 4) {
            setCursor(cursorSEResize);
            repaint();
        } else if (newX >= getWidth()-3) {
            setCursor(cursorEResize);
            repaint();
        } else if (newY >= getHeight()-3) {
            setCursor(cursorSResize);
            repaint();
        } else if (graphType == 10) {
            return;
        } else if (graph != null && graph.plotArea.contains(newX, newY)) {
             // Over the legend inside the plot, types 12, 5 and 1 show data explore at the
             // pointer, and the tool cursor logic is skipped.
             if (graph != null && graph.legendArea.contains(newX,newY)) {              

                if (graphType == 12 || graphType == 5 || graphType == 1) {
                    if (graph != null) {
                        setCursor (cursorDefault);
                        graph.setDataExplore(e.getX(), e.getY()); 
                    }
                    repaint();
                }
                
                return;
            }
             
            lastTool = -1;
            
            try {
                // Every dataset's highlight is cleared on each move in the plot area. An exception
                // is printed and the move handling carries on.
                for (int i = 0; i < graph.dataset.size(); i++) {
                    graph.getDataset(i).setHighlighted(false);
                }
                
                repaint();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
            
            
            // ColorMap (12) also shows data explore values anywhere in the plot area, not just
            // over the legend.
            if (graphType == 12) {               
                if (graph != null) {
                    graph.setDataExplore(e.getX(), e.getY());
                }
                repaint();
            }
            

            
            // Without a whiteboard frame, the defaults of mousePressed apply (zoom tool).
            int tool = whiteboardFrame == null ? 5 : whiteboardFrame.toolPanel.getTool();
            int arrow = whiteboardFrame == null ? 110 : whiteboardFrame.toolPanel.getArrow();
            int style = whiteboardFrame == null ? 80 : whiteboardFrame.toolPanel.getStyle();
            
            // The OS name chooses image files and hotspots. Windows is tested first in nearly
            // every branch, and when no name matches, the line, oval, rectangle and zoom branches
            // set no cursor.
            String curOS = System.getProperty("os.name");
            int linuxIndex = curOS.indexOf("Linux");
            int macIndex = curOS.indexOf("Mac");
            int windowsIndex = curOS.indexOf("Windows");
            
            // A cursor is loaded only when tool, arrow and style all differ from the values last
            // loaded. Those values are then remembered, so the image is not reloaded on every
            // move.
            if ((lastTool != tool && arrow != lastArrow && style != lastStyle)){
                
                lastTool = tool;
                lastStyle = style;
                lastArrow = arrow;
                
                try {
                    // Each tool chooses an image and hotspot, with style 80 selecting one image
                    // set and any other style the dashed-named set; pen and highlighter use one
                    // image with a Windows and a non-Windows hotspot.
                    switch (tool){


                        case 0: // line and arrow tool
                            if(arrow == 110 && style == 80){
                                if(windowsIndex != -1)  //running on windows
                                    this.changeCursor(5, 26, "line.png", "Line");
                                else if(linuxIndex != -1) //running on linux
                                    this.changeCursor(10, 50, "line.png", "Line");
                                else if(macIndex != -1) // running on mac
                                    this.changeCursor(5, 26, "line_mac.png", "Line");
                                
                            }else if (arrow == 110 && style != 80) {
                                if(windowsIndex != -1)  //running on windows
                                    this.changeCursor(5, 28, "line_dashed.png", "Line");
                                else if(linuxIndex != -1){ //running on linux
                                    this.changeCursor(10, 50, "line_dashed.png", "Line");
                                }
                                else if(macIndex != -1){ // running on mac
                                    this.changeCursor(5, 28, "line_dashed_mac.png", "Line");
                                }   
                                
                            }else if (arrow == 120 && style == 80) {
                                if(windowsIndex != -1)  //running on windows
                                    this.changeCursor(5, 28, "arrow1Cursor.png", "Arrow");
                                else if(linuxIndex != -1) //running on linux
                                    this.changeCursor(10, 50, "arrow1Cursor.png", "Arrow");
                                else if(macIndex != -1) //running on mac
                                    this.changeCursor(5, 28, "arrow1Cursor_mac.png", "Arrow");
                                
                            }else if (arrow == 120 && style != 80) {
                                if(windowsIndex != -1)  //running on windows
                                    this.changeCursor(5, 28, "arrow4Cursor.png", "Arrow");
                                else if(linuxIndex != -1) //running on linux
                                    this.changeCursor(10, 50, "arrow4Cursor.png", "Arrow");
                                else if(macIndex != -1) //running on mac
                                    this.changeCursor(5, 28, "arrow4Cursor_mac.png", "Arrow");
                                
                            }else if (arrow == 130 && style == 80) {
                                if(windowsIndex != -1)  //running on windows
                                    this.changeCursor(5, 28, "arrow2Cursor.png", "Arrow");
                                else if(linuxIndex != -1) //running on linux
                                    this.changeCursor(10, 50, "arrow2Cursor.png", "Arrow");
                                else if(macIndex != -1) //running on mac
                                    this.changeCursor(5, 28, "arrow2Cursor_mac.png", "Arrow");
                                
                            }else if (arrow == 130 && style != 80) {
                                if(windowsIndex != -1)  //running on windows
                                    this.changeCursor(5, 28, "arrow5Cursor.png", "Arrow");
                                else if(linuxIndex != -1) //running on linux
                                    this.changeCursor(10, 50, "arrow5Cursor.png", "Arrow");
                                else if(macIndex != -1) //running on mac
                                    this.changeCursor(5, 28, "arrow5Cursor_mac.png", "Arrow");
                                
                            }else if (arrow == 140 && style == 80) {
                                if(windowsIndex != -1)  //running on windows
                                    this.changeCursor(5, 28, "arrow3Cursor.png", "Arrow");
                                else if(linuxIndex != -1) //running on linux
                                    this.changeCursor(10, 50, "arrow3Cursor.png", "Arrow");
                                else if(macIndex != -1) //running on mac
                                    this.changeCursor(5, 28, "arrow3Cursor_mac.png", "Arrow");
                                
                            }else if (arrow == 140 && style != 80) {
                                if(windowsIndex != -1)  //running on windows
                                    this.changeCursor(5, 28, "arrow6Cursor.png", "Arrow");
                                else if(linuxIndex != -1) //running on linux
                                    this.changeCursor(10, 50, "arrow6Cursor.png", "Arrow");
                                else if(macIndex != -1) //running on mac
                                    this.changeCursor(5, 28, "arrow6Cursor_mac.png", "Arrow");
                            }
                            break;

                        case 1: // oval tool
                            if(style == 80){
                                if(windowsIndex != -1)  //running on windows
                                    this.changeCursor(15, 15, "oval.png", "Oval");
                                else if(linuxIndex != -1) //running on linux
                                    this.changeCursor(30, 30, "oval.png", "Oval");
                                else if(macIndex != -1) //running on mac
                                    this.changeCursor(15, 15, "oval_mac.png", "Oval");
                                
                            }else{
                                if(windowsIndex != -1)  //running on windows
                                    this.changeCursor(15, 15, "oval_dashed.png", "Oval");
                                else if(linuxIndex != -1) //running on linux
                                    this.changeCursor(30, 30, "oval_dashed.png", "Oval");
                                else if(macIndex != -1) //running on mac
                                    this.changeCursor(15, 15, "oval_dashed_mac.png", "Oval");
                            }
                            break;

                        case 2: // rectangle tool
                            if(style == 80){
                                if(windowsIndex != -1) //running on windows
                                    this.changeCursor(15, 15, "rect.png", "Rectangle");
                                else if(macIndex != -1) //running on mac
                                    this.changeCursor(15, 15, "rect_mac.png", "Rectangle");
                                else if(linuxIndex != -1) //running on linux
                                    this.changeCursor(12, 15, "rect.png", "Rectangle");
                                
                            }else{
                                if(windowsIndex != -1) //running on windows
                                    this.changeCursor(15, 15, "rect_dashed.png", "Rectangle");
                                else if(linuxIndex != -1) //running on linux
                                    this.changeCursor(12, 15, "rect_dashed.png", "Rectangle");
                                else if(macIndex != -1) //running on mac
                                    this.changeCursor(15, 15, "rect_dashed_mac.png", "Rectangle");
                            }
                            break;

                        case 3: // pen tool
                            if(windowsIndex != -1) //running on windows
                                this.changeCursor(2, 30, "pen.gif", "Pen");
                            else
                                this.changeCursor(0, 25, "pen.gif", "Pen");
                            break;

                        case 4: // highlighter tool

                            if(windowsIndex != -1) //running on windows
                                this.changeCursor(2, 26, "highlighterCursor.gif", "Highlighter");
                            else
                                this.changeCursor(5, 25, "highlighterCursor.gif", "Highlighter");
                            break;

                        case 5: // magnifying glass (zoom) tool

                            if(windowsIndex != -1)  //running on windows
                                this.changeCursor(12, 12, "magCursor.gif", "Mag Glass");
                            else if(linuxIndex != -1) //running on linux
                                this.changeCursor(10, 10, "magCursor.gif", "Mag Glass");
                            else if(macIndex != -1) //running on mac
                                this.changeCursor(12, 12, "magCursor.gif", "Mag Glass");
                            break;

                        default:
                            setCursor (cursorDefault);
                    }//END OF SWITCH STATEMENT   
                }catch (Exception exc) {
                    setCursor (cursorDefault);
		}

            }else if (tool == 6) { // pointer tool
                // The pointer tool uses the plain cursor, hover-checks whiteboard objects and
                // shows tooltips for the legend scroll areas.
                setCursor (cursorDefault);
                if(whiteboardFrame!=null && whiteboardFrame.toolPanel.getTool() == 6){
                    graph.whiteboard.hoverCheck(newX, newY, graphIndexed);
                    repaint();
                }

                if (graph != null && graph.legendArea != null && graph.legendArea.contains(newX, newY)) {
                    graph.legend.legendHover(newX, newY);
                    if(graph.legend.isUpHover){
                        setToolTipText("Scroll Up");

                    }else if(graph.legend.isDownHover){
                        setToolTipText("Scroll Down");
                    }else{
                        setToolTipText(null);
                    }    
                    RectangularShape rs = graph.legendArea;

                    // Only the legend's bounds are repainted for hover changes, not the whole
                    // panel.
                    repaint(new Rectangle((int)rs.getX(), (int)rs.getY(), (int)rs.getWidth(), (int)rs.getHeight())); 
                }

            }//END OF TOOL_POINTER IF STATEMENT ///////////////////////////////////
     
        }else if(graph!=null && graph.legendArea.contains(newX, newY) ){

            // Over a legend outside the plot area, types 12, 5 and 1 get the same data explore as
            // inside.
            if (graphType == 12 || graphType == 5 || graphType == 1) {
                if (graph != null) {
                    graph.setDataExplore(e.getX(), e.getY());
                }
                repaint();
            } 
            
        } else {
            //clear the dataset highlighting and the ColorMap data explore label
            
            try {
                // With no graph the loop throws; for a graph that is not a ColorMap the cast
                // throws ClassCastException. The empty catch absorbs both, so only ColorMaps lose
                // their explore label.
                for (int i = 0; i < graph.dataset.size(); i++) {
                    graph.getDataset(i).setHighlighted(false);
                }
                repaint(); 
                
                ((ColorMap) graph).setDataExploreLabel("");
            } catch (Exception ex) {
                
            }
            
            setCursor (cursorDefault);
        }
        
        // Leaving the plot area resets all three remembered cursor values, so the tool cursor is
        // loaded again on return.
        if (graph == null || graphType == 10 || graph.plotArea.contains(newX, newY)) {
            return;
        } else {
            lastTool = -1;
            lastStyle = -1;
            lastArrow = -1;
            return;
        }
    }

    public void mouseClicked(MouseEvent e) {
        //no op
    }
    
    public void mouseEntered(MouseEvent e) {
        
        // During a resize the matching cursor is restored. Otherwise the cursor memory is reset so
        // the tool cursor gets reloaded.
        if (mouseUse == RESIZE_E) {
            setCursor(cursorEResize);
        } else if (mouseUse == RESIZE_S) {
            setCursor (cursorSResize);
        } else if(mouseUse == RESIZE_SE || mouseUse == RESIZE_SE_ASPECT){
            setCursor(cursorSEResize);
        }else{
            lastArrow = -1;
            lastStyle = -1;
            lastTool = -1;
        }

        // Focus is requested on entry so that key shortcuts reach this panel's keyPressed.
        requestFocus();
    }
    
    public void mouseExited(MouseEvent e) {

        if (mouseUse == RESIZE_E) {
            setCursor(cursorEResize);
        } else if (mouseUse == RESIZE_S) {
            setCursor (cursorSResize);
        } else if(mouseUse == RESIZE_SE || mouseUse == RESIZE_SE_ASPECT){
            setCursor(cursorSEResize);
        }

        // Passing -1,-1 clears the data explore readout when the pointer leaves.
        if (graph != null && isNetCDF == false) {
            graph.setDataExplore(-1, -1);
        }
    }
    
    public void mousePressed(MouseEvent e) { 
        int newX = e.getX();
        int newY = e.getY();
        // The anchor starts at the press point, so the first drag step moves by the real delta.
        previousX = newX;
        previousY = newY;

        // Set when the legend handles its own scroll, so the full repaint at the end is skipped.
        boolean noRepaint = false;
        
        int mod = e.getModifiersEx();
        boolean button1Mask = (mod & InputEvent.BUTTON1_DOWN_MASK) != 0;
        boolean button2Mask = (mod & InputEvent.BUTTON2_DOWN_MASK) != 0;
        boolean button3Mask = (mod & InputEvent.BUTTON3_DOWN_MASK) != 0;

        //  BUTTON 1
        if (e.getButton() == MouseEvent.BUTTON1 || button1Mask) {  
            
            
            // Control-click runs quickLook and ends handling; the matching release calls
            // quickLookEnd.
            if ( e.isControlDown() ){
                quickLook();
                return;
            }
            
            // Shift-click shows the popup menu but still goes on with normal handling.
            if(e.isShiftDown()) {
                 gwPopupMenu.show(this, newX, newY);
            }
            
            if (graphType != 9 && graph != null) {
                setSelected(true);
            }
                
            // Resize zones: the 4-pixel corner first, then the 3-pixel right and bottom edges.
            // Each returns before any graph handling.
            if (newX >= getWidth()-4 && newY >= getHeight()-4) {
                mouseUse = RESIZE_SE;
                return;
            } else if (newX >= getWidth()-3) {
                mouseUse = RESIZE_E;
                return;
            } else if (newY >= getHeight()-3) {
                mouseUse = RESIZE_S;
                return; 
            } else if (graph != null && graphType != 9) {
                if (graphEditor!=null) {
                    graphEditor.setFields (graph, graphType, scopePanel); 	
                }
                
                if (graphType == 4) { // Disabling all surface events!
                    return;
                }

                // outcode bits show where the point lies relative to the plot area. Points above
                // it (OUT_TOP) or below it (OUT_BOTTOM) start a crosshair; points to the left or
                // right do not.
                Point2D.Float p = new Point2D.Float (newX, newY);
                int lockout = graph.plotArea.outcode (p);
                boolean lockX = (lockout & Rectangle2D.OUT_TOP) != 0;
                boolean lockY = (lockout & Rectangle2D.OUT_BOTTOM) != 0;
                
                if (graph.legendArea.contains(p)) {
                    // legendReleaseTimer returning false starts a legend move; true starts a
                    // scroll, which skips the full repaint.
                    if(graph.legend.legendReleaseTimer(newX, newY, graph) == false ){

                        mouseUse = MOVE_LEGEND;
                        setCursor(cursorHand);

                    }else{
                        mouseUse = SCROLL_LEGEND;
                        noRepaint=true;

                    } 
                } else if (graph.getLabelAt(p) != null) { 
                    // The label under the pointer becomes selectedLabel, which mouseDragged then
                    // moves.
                    graph.selectLabelAt(p);
                    mouseUse = graph.mouseUse = MOVE_LABEL;
                    setCursor(cursorHand);
                    
                } else if (graphType != 8 && (lockX || lockY)) { // no crosshair on movie graphs
                    setCursor(cursorCrosshair);
                    mouseUse = graph.mouseUse = DRAW_CROSSHAIR;

                    // The crosshair is placed on press as well, so it shows before any drag; the
                    // return skips the repaint below.
                    double xpos = graph.setCrossHair(newX, newY, getWidth(), getHeight());
                    scopePanel.graphFrame.getGraphContainer().setCrosshair(this, xpos, newY, getHeight());
                    return;
                } else {

                    // Defaults used without a whiteboard frame: zoom tool, black, thickness 1,
                    // style 80 and arrow 110, the same values mouseMoved assumes for the cursor.
                    int tool = 5; // zoom tool
                   
                    int x = e.getX();
                    int y = e.getY();
                    Color color = new Color(0,0,0);
                    int thickness = 1;
                    int style = 80;
                    int arrow = 110;
                    
                    if(whiteboardFrame != null){
                        tool = whiteboardFrame.toolPanel.getTool();
                        color = whiteboardFrame.toolPanel.getToolColor();
                        thickness = whiteboardFrame.toolPanel.getThickness();
                        style = whiteboardFrame.toolPanel.getStyle();
                        arrow = whiteboardFrame.toolPanel.getArrow();
                    }
                    
                    
                    // Tools act only inside the plot area. The whiteboard gets the graph and the
                    // current pen settings before any shape is started.
                    if (graph != null && graph.plotArea.contains(x, y)) {
        
                        graph.whiteboard.graph = graph;
                        graph.whiteboard.setColor(color);
                        graph.whiteboard.setThickness(thickness);
                        graph.whiteboard.setStyle(style);
                        graph.whiteboard.setArrow(arrow);
                        
                        if (tool == 5) {
                            mouseUse = graph.mouseUse = DRAW_ZOOM;
                            
                            // The zoom rectangle starts with zero size at the press point, is
                            // limited to the plot area, and gets setDirection(false) while control
                            // is held.
                            graph.zoomRectangle = new DrawRectangle(x, y, 0, 0, getWidth(), getHeight());
                            
                            graph.zoomRectangle.setLimit ((Rectangle2D.Float)graph.plotArea);
                            graph.zoomRectangle.setDirection(!this.controlKey);
                            
                        } else if (tool == 3) {
                            mouseUse = graph.mouseUse = DRAW_POLYLINE;
                            graph.whiteboard.addPolyLine(newX,newY);
                            
                        } else if (tool == 0) {
                            mouseUse = graph.mouseUse = DRAW_LINE;
                            graph.whiteboard.addLine(newX, newY);
                            
                        } else if (tool == 1) {
                            mouseUse = graph.mouseUse = DRAW_CIRCLE;
                            graph.whiteboard.addCircle(newX, newY);
                            
                        } else if (tool == 2) {
                            mouseUse = graph.mouseUse = DRAW_RECTANGLE;
                            graph.whiteboard.addRectangle(newX, newY);
                            
                        } else if (tool == 4) {
                            mouseUse = graph.mouseUse = DRAW_HIGHLIGHTER;
                           
                            double xy[] = graph.whiteboard.panelToData(newX,newY);

                            // Indexed graphs (2 and 3) highlight by index. Other graphs attach the
                            // highlight to the dataset closest to the point.
                            if (graphType == 3 || graphType == 2) {
                                graph.whiteboard.addIndexedHighlight(xy, (Fxi) graph);
                            } else {                                    
                                closestDataset = graph.findClosestDataset(xy);
                                graph.whiteboard.addHighlighter(xy, closestDataset);
                            }
                        }
                    }
                }
            
                if (noRepaint == false) {
                    repaint();
                }
            }
            
        //  BUTTON 2
        } else if (e.getButton() == MouseEvent.BUTTON2 || button2Mask) { 
            // The middle button shows the quick look; its release calls quickLookEnd.
            quickLook();

        //  BUTTON 3
        } else if (e.getButton() == MouseEvent.BUTTON3 || button3Mask) { 
            
            // In the lower right corner resizing takes precedence over selecting the graph.
            if (newX >= getWidth()-4 && newY >= getHeight()-4) {
                mouseUse = RESIZE_SE_ASPECT;
                // For example, a 400x300 panel gives heightAspect 0.75 and widthAspect about 1.333
                // for the coming drag.
                heightAspect = (float)getHeight() / (float)getWidth();
                widthAspect = (float)getWidth() / (float)getHeight();
                
            } else if (this.graph != null && graphType != 9 && this.graph.selected == false) { // Select the graph, since we are about to show a popup.

                if (graphEditor!=null) {
                    graphEditor.setFields(this.graph, graphType, scopePanel);
                }

                setSelected(true);
            }
            
            repaint();
            
            String scopeTitle;
            // The popup gets the frame title, or a single space when the frame has none.
            if(scopePanel.graphFrame.frameTitle == null){
                scopeTitle = new String(" ");
            }else{
                scopeTitle = new String(scopePanel.graphFrame.frameTitle);
            }
            
            gwPopupMenu.frameTitle = new String(scopeTitle);
            
            gwPopupMenu.show(this, newX, newY);
        }
    }

    public void mouseReleased(MouseEvent e) {
        // In freeze mode the release is ignored, so mouseUse and the graph's mouseUse stay set.
        if (freeze) return;

        boolean noRepaint = false;

        // StackGraph (10) releases skip this block. The graph's mouseUse, not the panel's, decides
        // which action is finished.
        if (graph != null && graphType != 10) {
            if (graph.mouseUse == DRAW_ZOOM) {
                graph.updateZoomRectangle();

                // A zoom beyond the graph's precision is refused with a warning and the view stays
                // unchanged. Otherwise the graph is translated before it is zoomed, and the same
                // values are broadcast.
                if (!graph.hasPrecisionFor(graph.zoomRectangle.getTranslateX(),
                        graph.zoomRectangle.getTranslateY())) {
                    zoomPrecisionDialog();
                } else {
                    graph.translate(graph.zoomRectangle.getTranslateX(),
                            graph.zoomRectangle.getTranslateY());
                    graph.zoom(graph.zoomRectangle.getZoom());

                    if (collaboratorFrame != null && receivedBroadcast == false) {
                        GraphWindow graphZoomCollaboration = new GraphWindow(graphWindow.name);
                        graphZoomCollaboration.isInteraction = true;
                        graphZoomCollaboration.interaction.setType(20);
                        graphZoomCollaboration.interaction.setLocation(this.getRow(), this.getColumn());
                        graphZoomCollaboration.interaction.setTranslate(graph.zoomRectangle.getTranslateX(),
                                graph.zoomRectangle.getTranslateY());
                        graphZoomCollaboration.interaction.setZoom(graph.zoomRectangle.getZoom());
                        collaboratorFrame.sendGraphWindow(graphZoomCollaboration);
                    }
                }
            } else if (graph.mouseUse == DRAW_LINE || graph.mouseUse == DRAW_CIRCLE
                    || graph.mouseUse == DRAW_POLYLINE || graph.mouseUse == DRAW_RECTANGLE
                    || graph.mouseUse == DRAW_HIGHLIGHTER) {
                // Finished whiteboard shapes are sent to collaborators only on release, not on
                // each drag step.
                sendCollaborationWhiteBoard();
            } else if (mouseUse == SCROLL_LEGEND && graph.legend.legendRelease(e.getX(), e.getY(), graph)) {
                noRepaint = true;
            }

            // The crosshair shown during the drag is hidden once the button is released.
            if (graph.mouseUse == DRAW_CROSSHAIR) {
                scopePanel.graphFrame.getGraphContainer().hideCrosshair();
            }

            // A middle-button or control release ends the quick look of the press.
            if (e.getButton() == MouseEvent.BUTTON2 || e.isControlDown()) {
                quickLookEnd();
            }

            // Both mode fields return to NONE, which ends the drag.
            mouseUse = graph.mouseUse = NONE;
        }

        // A pointer-tool click without movement toggles the selection; after a move the flag is
        // only reset.
        if (whiteboardFrame != null && moved == false && whiteboardFrame.toolPanel.getTool() == 6) {
            graph.whiteboard.selectDeselect();
        } else if (moved) {
            moved = false;
        }

        // Ends the surface skipping that mouseDragged started.
        if (scopePanel != null) scopePanel.setSurfaceSkipping(false);

        if (noRepaint == false) {
            repaint();
        }
    }

    /**
     * 
     * @param xpos x coordinate of the cursor hotspot
     * @param ypos y coordinate of the cursor hotspot
     * @param defaultFile the file with the cursor image
     * @param cursorName name of the cursor
     */
    private void changeCursor(int xpos, int ypos, String defaultFile, String cursorName){
        // Looks for the image under icons/, then under src/icons/; when neither file exists, the
        // built URL is used.
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        
        File file = new File("icons/"+ defaultFile);
        File srcfile = new File("src/icons/"+ defaultFile); //source tree location
        
        URL cursorURL = null;
        String cursorFile = null;
        boolean hasCursor = false;
        Image cursor;
        
        try {
            cursorURL = new URL("http", "graphs.example", "/elvis/icons/" + defaultFile);
        } catch (Exception e) {
            
        }
        
        if (file.exists()) {
            cursorFile = "icons/" + defaultFile;
            hasCursor = true;
        } else if (srcfile.exists()) {
            cursorFile = "src/icons/" + defaultFile;
            hasCursor = true;
        } else if (cursorURL != null) {
            hasCursor = true;
        }
        
        // Light grey (204,204,204) pixels are made transparent before the image becomes a cursor
        // with the given hotspot.
        if (hasCursor) {
            if (cursorFile != null) {
                cursor = toolkit.getImage(cursorFile);
            } else {
                cursor = toolkit.getImage(cursorURL);
            }
            
            //cursor image changed to that of named file
            setCursor(toolkit.createCustomCursor(
                    GraphPanel.makeTransparent(cursor, new Color(204,204,204)),
                    new Point(xpos, ypos), cursorName));
        } else {
            setCursor(cursorDefault);
        }
    }

   void sendCollaborationWhiteBoard() {
		
		// Sends the graph's whiteboard together with this panel's cell, unless the change itself
		// arrived as a broadcast.
		if(collaboratorFrame!=null && receivedBroadcast==false) {
			GraphWindow graphWhiteBoardCollaboration = new GraphWindow(graphWindow.name);
			graphWhiteBoardCollaboration.isInteraction = true;
			
			graphWhiteBoardCollaboration.interaction.setType(22);
			graphWhiteBoardCollaboration.interaction.setLocation(this.getRow(), this.getColumn());
			graphWhiteBoardCollaboration.whiteboard = graph.whiteboard;
			
			collaboratorFrame.sendGraphWindow(graphWhiteBoardCollaboration);
		}
	}
    
    public void quickLook() {
        // Hides the NetCDF panel, selects this graph and has the scope panel fit its graphs.
        // quickLookEnd undoes this with showNetCDFPanel and fillGraphs.
        if ( graphType != 9 && graph != null) {
            
            scopePanel.graphFrame.hideNetCDFPanel();
            setSelected(true);
            scopePanel.fitGraphs();
            repaint();
        }
    }

    public void quickLookEnd() {
        // Needs scopePanel and its graph frame to be set, as quickLook does.
        scopePanel.graphFrame.showNetCDFPanel();
        repaint();

        scopePanel.fillGraphs();
        repaint();
    } 
    
    public void keyTyped(KeyEvent e) { 
    }  
    
    public void keyReleased(KeyEvent e) {
        // Any key release clears both modifier flags, even when another modifier is still held.
        controlKey = false;
        shiftKey = false;
    }
    
    public void keyPressed(KeyEvent e) { 
        // R toggles freeze, F1 and F9 open the popup at the top-left corner, F2 shows the quick
        // look, and Delete removes from the whiteboard.
        switch (e.getKeyCode()) {
            case KeyEvent.VK_R:
                // Enable/disable freeze-mode
                freeze = ! freeze;
                break;
            case KeyEvent.VK_F9:
            case KeyEvent.VK_F1:
                gwPopupMenu.show(this, 0, 0);
                break;
            case KeyEvent.VK_F2:
                quickLook();
                break;
             case KeyEvent.VK_DELETE: {
                 if (graph != null && graph.whiteboard != null) {
                     graph.whiteboard.delete();
                 }
                 break;
             }
             default:
                // Other keys record control or shift, with control taking precedence; the flags
                // feed the zoom direction and duplicate-on-move.
                if (e.isControlDown()) {
                    controlKey = true;
                    
                } else if (e.isShiftDown()) {
                    shiftKey = true;
                } 

                break;
           }

        // Every key press, handled or not, is forwarded to listeners and followed by a repaint.
        fireGraphEvent(new GraphKeyPressedEvent(this, e));
        repaint();
    }

    /**
    * Lets the panel receive keyboard focus.
    */
    public boolean isFocusable() {
        return true;
    }

   /**
   * Rotates or elevates the projection depending on the orientation of the
   * wheel that was moved, keeping the angle within 0 to 360 degrees.
   * 
   * @param wheel Instance of the wheel class
   * @param deltaAngle Angle of motion at the time of the event
   */ 
    public void onWheelMotion(Wheel wheel, int deltaAngle) {
        int orientation = wheel.getOrientation();
        float newAngle = 0;
        float currentAngle = 0;

        //Check on the orientation of the rotater and accordingly 
        //change the angle of motion.
        if (orientation == 2) {
                currentAngle = projector.getRotationAngle();

                newAngle = currentAngle + deltaAngle;
                // The angle is normalised into 0..360 by whole turns. For example, 350+20=370
                // becomes 10 and 5-10=-5 becomes 355; exactly 360 stays.
                while (newAngle > 360) {
                    newAngle -= 360;
                }
                
                
                while (newAngle < 0) {
                    newAngle += 360;
                }
                
                // An unchanged angle returns early, skipping the skipping flag and the repaint.
                if (newAngle == projector.getRotationAngle()) {
                    return;
                }
                projector.setRotationAngle(newAngle);

        } else {
                currentAngle = projector.getElevationAngle();

                newAngle = currentAngle + deltaAngle;

                while (newAngle > 360) newAngle -= 360;
                while (newAngle < 0) newAngle += 360;

                if (newAngle == projector.getElevationAngle()) {
                    return;
                }
                projector.setElevationAngle(newAngle);
        }

        // Skipping stays on until onWheelStopMotion turns it off.
        if (surface != null) 
        { 
            surface.setSkipping(true);
        } 
        else if (stackGraph!=null){
            stackGraph.setSkipping(true);
        }
        
        repaint();
        
    }

    
        
    public void onWheelReset(Wheel wheel) {
        // Restores the constructor's defaults: rotation 327 for the top wheel, elevation 10 for
        // the other.
        if (wheel.getOrientation() == 2) {
            projector.setRotationAngle(327.0f);
        }
        else {
            projector.setElevationAngle(10.0f);
        }

        // viewChange hands the reset angles to the graph, since the projector alone was changed.
        if (surface != null) {
            surface.viewChange(projector);
        } else if (stackGraph!=null){
            stackGraph.viewChange(projector);
        }
        
        setSelected(true);
        repaint();
    }

        
    public void onWheelStopMotion(Wheel wheel) {
        if (surface != null) {
            surface.setSkipping(false);   
            // The surface repaints through its own panel reference after skipping ends.
            setSelected(true);
            surface.getGraphPanel().repaint();

        } else if (stackGraph != null) {
            stackGraph.setSkipping(false);   
            repaint();
        }
        
    }

    public void 
    stateChanged(ChangeEvent changeEvent) {
        // Inverse of the slider mapping: 10..20 gives value minus 9 (12 gives 3), and 1..9 gives
        // tenths (5 gives 0.5).
        if (receivedBroadcast == false){
            JSlider source = (JSlider)changeEvent.getSource();
            int value = source.getValue();
            float v;
            if (value >= 10) {
                v = value - 9;
            } else {
                v = (float)value / 10;
            }
            if (surface != null) {
                surface.setZoom(v);

                // Skipping stays on while the knob is being dragged, and a full render follows
                // once it is released.
                if(source.getValueIsAdjusting() == true  ) {
                    surface.setSkipping(true);
                } else {
                    surface.setSkipping(false);
                }
            } else if (stackGraph!=null) {
                stackGraph.setZoom(v);
                
                if(source.getValueIsAdjusting() == true  ) {
                    stackGraph.setSkipping(true);
                } else {
                    stackGraph.setSkipping(false);
                }
            }
            repaint();
        }// END JSlider STATEMENT
        // Cleared on every change event, so a broadcast suppresses at most this one application.
        receivedBroadcast = false;
    }


    public static Cursor cursor;

    private void zoomPrecisionDialog() {
            JOptionPane.showInternalMessageDialog(this,
                            "Zoom precision reached",
                            "ElVis zoom warning",
                            JOptionPane.WARNING_MESSAGE, null);
    }


    
    public void surfaceLogError(String axis) {
        JOptionPane.showInternalMessageDialog(this,
            axis+" axis has negative data values and cannot have a logarithmic scale",
            "ElVis Logarithmic Surface Error",
            JOptionPane.WARNING_MESSAGE, null);
    }
    
    
    public void lowMemory() {
        JOptionPane.showMessageDialog(this,
                "ElVis is running low on memory so only part of the selected\n" +
                "Surface graph can be displayed. To free up memory try closing\n" +
                "any other open graph windows. If you are running ElVis as an\n"+
                "application then you can also give it more memory on the\n"+ 
                "command line.",
                "Low on memory", JOptionPane.WARNING_MESSAGE, null);
    }

    
    public void invalidMinMax(String axis){
        JOptionPane.showMessageDialog(this, 
                        "The minimum value exceeds the maximum value in "+ axis+" axis \n please check the value then try again",
                        "Invalid minimum or maximum values", JOptionPane.WARNING_MESSAGE, null);

    }

    
    public void invalidMinMaxValue(String a){
        JOptionPane.showMessageDialog(this, 
                        "The "+a+" value exceeds the limits of the graph \n please check the value then try again",
                        "Invalid minimum or maximum value", JOptionPane.WARNING_MESSAGE, null);

    }
    
    
    public void noMemory() {
        JOptionPane.showMessageDialog(this,
                "ElVis does not have enough memory to open the given surface",
                "Out of memory", JOptionPane.WARNING_MESSAGE, null);
    }

    public static Image 
    makeTransparent(Image image, final Color color) {
        RGBImageFilter filter = new RGBImageFilter() {
            // Both sides get full alpha before the comparison, so only RGB has to match. A
            // matching pixel keeps its RGB but gets alpha 0; with (204,204,204), 0xFFCCCCCC
            // becomes 0x00CCCCCC.
            public int markerRGB = (color.getRGB() | 0xFF000000);
            public final int 
            filterRGB (int x, int y, int rgb) {
                if ((rgb | 0xFF000000) == markerRGB) {
                    return (0x00FFFFFF & rgb);
                } else {
                    return rgb;
                }
            }
        }; 

        // The filter runs when the toolkit produces the image, not at this call.
        ImageProducer ip = new FilteredImageSource (image.getSource(), filter); 
        return Toolkit.getDefaultToolkit(). createImage (ip);
    }

    public String getCDL() {         
        return graphWindow.toCDL();
    }

    public void setBounds(int x, int y, int width, int height) {
        // Boxing is applied to every bounds change, whatever the layout manager asks for. For
        // example, VERTICAL turns 600x400 into 400x400, and HORIZONTAL turns it into 600x600.
        int w = (boxing == Boxing.VERTICAL ? height : width);
        int h = (boxing == Boxing.HORIZONTAL ? w : height);
        super.setBounds(x, y, w, h);
        
        // SIZE_CHANGE fires on every call, even when the size did not change.
        fireGraphEvent(GraphEventType.SIZE_CHANGE);
    }

    public void setFilmstrip (boolean val) {
        // The popup menu is replaced only on a real change of mode.
        if (isFilmstrip != val) {
            isFilmstrip = val;
            if (isFilmstrip) {
                gwPopupMenu = new FilmstripPopupMenu(this);
            } else {
                gwPopupMenu = new ScopePanelPopupMenu(this);
            }
        }
    }
    
    public void setBoxing (Boxing boxing) {
        this.boxing = boxing;
    }
    
    public Boxing
    getBoxing() {
        return boxing;
    }

    /**
     * Adds a GraphEventListener to the GraphPanel.
     * 
     * @param l The GraphEventListener.
     */
    public void addGraphEventListener(GraphEventListener l) {
        // A listener that is already registered, compared by identity, is not added again.
        if (isRegisteredGraphEventListener(l) == false) {
            listeners.add(GraphEventListener.class, l);
        }
    }
    
    /**
     * Removes a GraphEventListener from the GraphPanel.
     * 
     * @param l The GraphEventListener.
     */
    public void removeGraphEventListener(GraphEventListener l) {
        listeners.remove(GraphEventListener.class, l);
    }
    
    /**
     * Checks if a GraphEventListener is registered with this GraphPanel.
     * 
     * @param l The GraphEventListener to search for.
     * @return If the GraphEventListener is registered.
     */
    public boolean isRegisteredGraphEventListener(GraphEventListener l) {
        Object[] listeners = this.listeners.getListenerList();
        
        // EventListenerList stores class and listener pairs, so the listeners sit at the odd
        // indices.
        for (int i = 0; i < listeners.length; i+=2) {
            if (listeners[i+1] == l) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Fires a GraphEvent to all the registered GraphEventListeners.
     * 
     * @param type The type of GraphEvent.
     */
    protected void fireGraphEvent(GraphEventType type) {
        fireGraphEvent(new GraphEvent(this, type));
    }
    
    /**
     * Fires a GraphLocationChangeEvent to all the registered GraphEventListeners.
     * 
     * @param oldRow The previous row.
     * @param oldColumn The previous column.
     */
    protected void fireGraphLocationChangeEvent(int oldRow, int oldColumn) {
        fireGraphEvent(new GraphLocationChangeEvent(this, oldRow, oldColumn));
    }
    
    /**
     * Fires a GraphEvent to all the registered GraphEventListeners.
     * 
     * @param event The GraphEvent to fire.
     */
    protected void fireGraphEvent(GraphEvent event) {
        Object[] listeners = this.listeners.getListenerList();
        
        for (int i = 0; i < listeners.length; i+=2) {
            // Only entries registered under GraphEventListener.class are notified, walking the
            // list from its start.
            if (listeners[i] == GraphEventListener.class) {
                ((GraphEventListener)listeners[i+1]).
                        graphEventOccurred(event);
            }
        }
    }

    public Object[] getListenerList() {
        return listeners.getListenerList();
    }

    public void fxEventOccurred(FxEvent event) {
        // The event source must be an Fx, since it is cast before the switch.
        Fx newGraphObject = (Fx)event.getSource();
        
        switch (event.getType()) {
            case PRESENTATION_CHANGE:
                // A presentation change swaps in the graph from the event: setEmpty first, then
                // setGraph, then the editor is refreshed. scopePanel must be set for the VCR
                // update.
                setEmpty();
                setGraph(newGraphObject);
                if (graphEditor != null) {
                    graphEditor.setFields(graph, getGraphType(), scopePanel);
                    graphEditor.setGraphValues();
                }
                scopePanel.graphFrame.updateVCR();
                repaint();
            break;
            case DATASET_HIGHLIGHTED:
                repaint();
            break;
            case SCALE_EQUAL_XY:
            case ZOOM:
                repaint();
            break;
        }
        
        // Every FxEvent, whatever its type, is passed on to graph listeners wrapped with this
        // panel.
        fireGraphEvent(new GraphFxEvent(this, event));
    }
    
    protected void replaceGraph(
            Fx oldGraph,
            Fx newGraph) {
        // Keeps the links one to one: the old graph stops reporting here and forgets its panel,
        // and the new graph reports here.
        if (oldGraph != null) {
            oldGraph.removeFxEventListener(this);
            oldGraph.setGraphPanel(null);
        }
        
        if (newGraph != null) {
            newGraph.addFxEventListener(this);
            newGraph.setGraphPanel(this);
        }
    }
    
    public void autoscale(boolean x, boolean y) {
        // Needs a graph; the repaint shows the new axis ranges.
        graph.autoscale(x,y);
        repaint();
    }
    
    /**
     * Sets the axis as locked
     * @param axis of graph X_AXIS = 0 , Y_AXIS = 1
     */
    public void setAxisLock(int axis, boolean locked, float min, float max){
        
        // Axis 0 is x; any other value is treated as y.
        if(axis == 0){
            xAxisLock = locked;
            xAxisMin = min;
            xAxisMax = max;
            
        }else{
            yAxisLock = locked;
            yAxisMin = min;
            yAxisMax = max;
        }
        
    }
    
    /**
     * Compares GraphPanels to each other based on their row and column.
     * 
     * @return The comparator to sort the GraphPanels this way.
     */
    public static Comparator<GraphPanel> getGridOrderComparator() {
        return new Comparator<GraphPanel>() {
            public int compare(GraphPanel o1, GraphPanel o2) {
                // Row-major order: rows are compared first and columns break ties, so (0,2) sorts
                // before (1,0).
                if (o1.getRow() < o2.getRow()) {
                    return -1;
                }
                
                if (o1.getRow() > o2.getRow()) {
                    return 1;
                }
                
                if (o1.getColumn() < o2.getColumn()) {
                    return -1;
                }
                
                if (o1.getColumn() > o2.getColumn()) {
                    return 1;
                }
                
                return 0;
            }
        };
    }

   public Fx getGraph() {
       return graph;
   }    
   
   public boolean isSelected() {
       // Selection is read from the graph's flag, not from the border; a panel without a graph is
       // never selected.
       return (graph != null && graph.isSelected());
   }
}
