package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

import org.w3c.dom.Element;

import sv.graph.event.CrosshairEvent;
import sv.graph.event.DataEvent;
import sv.graph.event.DataEventListener;
import sv.graph.event.FxEvent;
import sv.graph.event.FxEventListener;
import sv.graph.event.FxEventType;
import sv.graph.event.FxScaleStyleChangeEvent;
import sv.graph.event.GraphEvent;
import sv.graph.event.GraphEventListener;
import sv.graph.event.GraphKeyPressedEvent;
import sv.whiteboard.WhiteBoard;

import ucar.ma2.ArrayInt;
import ucar.ma2.Index;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * The class Fx is a graph of one or more Data1D datasets, drawn with axes,
 * labels, a legend and a whiteboard by a GraphPanel.
 *
 * @see GraphPanel
 */
public class Fx implements GenericCloneable<Fx>, DataEventListener, GraphEventListener, Serializable {

    /**
     * Changing this value makes Fx objects serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -6017629062908496166L;
    public int shot = -1;
    public String units = new String("");
    public Vector<Data1D> dataset;                  //vector of Data1D's
    public String name;                             //graph name

    //location on Container
    int row;                                        //row location on graph container
    int column;                                     //column location on graph container

    //Size of graph
    float plotOriginX;                              //origin of plot inside graph - x coordinate
    float plotOriginY;                              //origin of plot inside graph - y coordinate
    float plotWidth;                                //width of plot inside graph
    float plotHeight;                               //height of plot inside graph

    //Graph labels and legend
    GXAxis xAxis;                                   //GXAxis information
    GYAxis yAxis;                                   //GYAxis information
    GLabel titleLabel;                              //GLabel information
    GLabel shortTitleLabel;                         //short label identifying the Graph
    // in the cases where titleLabel gets too long to show in its entirety.
    Vector<GLabel> glabelsV;                 //A Vector of GLabels, the labels added to the graph.
    transient GLabel selectedLabel;        //The last selected label.

    public float dataXMin;                          //minimum of data for each axis
    public float dataXMax;
    public float dataYMin;
    public float dataYMax;

    float globalXMin;                               //global minimum of data for each axis
    float globalXMax;
    float globalFXMin;
    float globalFXMax;

    float positiveMinimumX;                         //minimum positive X and FX values for the graph
    float positiveMinimumFX;

    float zoomXMin;                                 //viewed minmum and maximum values of each axis
    float zoomXMax;
    float zoomFXMin;
    float zoomFXMax;

    int xRangeFlag = 0;                             //HOW use xRange? 0=no range, 1=use range
    int yRangeFlag = 0;                             //same for yRange
    float[] xRange = new float[2];                  //user specified X range
    float[] yRange = new float[2];                  //user specified YRange

    int bytesRead = 0;                              //count of bytes read from a stream

    boolean selected = false;                       //has graph been selected

    //Variables for drawing screen areas
    protected Rectangle2D plotArea;                 //plot rectangle
    protected Rectangle2D selectRectangle;          //rectangle identifying graph as selected
    protected Rectangle2D zoomArea;                 //zoom drag rectangle
    protected Rectangle2D zoomArea2;                //zoom area rectangle
    protected Rectangle2D zoomAreaBounds;           //zoom area boundary
    protected Rectangle2D legendArea;               //legend rectangle

    /**
     * Not serialized, and null after deserialization, because field initializers do not run then.
     */
    transient DrawRectangle zoomRectangle = new DrawRectangle(0, 0, 0, 0);  //zoom DrawRectangle

    int mouseUse;     //what the mouse is being used for (5 = zoom, 6 = crosshair)

    double xCrosshair;  //X value of Crosshair hairline
    double yCrosshair;  //Y value of Crosshair hairline

    public boolean isWidth = false;    //full-width plot?

    GLabel xCrosshairValue;

    //WhiteBoard drawings that can be drawn directly to Graphics2D.
    public WhiteBoard whiteboard = new WhiteBoard();

    //Color points along a line
    public boolean colorPoints = false;
    public ColorGradient cg = new ColorGradient();

    protected Legend legend;                        //legend
    protected boolean showLegendB = true;           //display legend?
    /**
     * Sized by NUMBER_COLORS (24). init fills all 24 entries, and getColorByNumber wraps at that
     * count.
     */
    protected Color[] colors = new Color[NUMBER_COLORS]; //list of colors for data displays
    private GraphPanel graphPanel;
    protected boolean showLines = true;
    protected boolean showMarkers = false;
    private boolean zooming = false;
    /**
     * Product of all zoom factors since the last autoscale; 1 means unzoomed.
     */
    protected double[] zoom = {1.0, 1.0};               //zoom factors for X and Y
    /**
     * Pan in data units, or in log10 units on a logarithmic axis; autoscale resets it.
     */
    protected double[] dataPan = new double[2];            //specifies Translation in data units
    protected int[] neatness =
            {1, 1};                   //use 1 for neat plotting axes, use 0 for unneat plotting axes
    private boolean xScalable = true;                   //used to keep a Graph object from scaling
    private boolean yScalable = true;                   //along an axis (mainly for Maps).
    private boolean equalxy = false;                    //scaling should be equal with x and y axes
    private String xName = new String("");              //x axis name given to added datasets

    // ---------------------------- Miscellaneous ------------------------------
    //number of colors used before repeat
    private static int NUMBER_COLORS = 24;

    // ---------------------- For data table linking ---------------------------
    protected int currentHighlight = -1;

    // ---------------------------- Listeners ----------------------------------
    // A clone gets a new, empty listener list instead of sharing this one.
    protected EventListenerList listeners = new EventListenerList();

    // ---------------------- Defines for Math -----------------------------------
    //used for Ticks
    //special finite axis number styles
    public static final int ALGEBRAIC = 1;
    public static final int SCIENTIFIC = 2;
    //used for both Ticks and Labels
    public static final int AUTOMATIC = 0;

    //axis scale styles
    public static final int LINEAR = 3;
    public static final int LOGARITHMIC = 4;

    @Override
    public Fx clone() {
        Fx clone = null;
        try {
            clone = (Fx) super.clone();
            // Fields not reassigned below, such as neatness, colors, the axes, the labels, the
            // label vector, the whiteboard and the gradient, stay the same objects as in the
            // original after super.clone.
            clone.plotArea = cloneIfNotNull(plotArea);
            clone.selectRectangle = cloneIfNotNull(selectRectangle);
            clone.zoomArea = cloneIfNotNull(zoomArea);
            clone.zoomArea2 = cloneIfNotNull(zoomArea2);
            clone.zoomAreaBounds = cloneIfNotNull(zoomAreaBounds);
            clone.legend = Cloner.<Legend>cloneIfNotNull(legend);
            clone.legendArea = cloneIfNotNull(legendArea);
            clone.zoom = zoom.clone();
            clone.dataPan = dataPan.clone();
            clone.xRange = xRange.clone();
            clone.yRange = yRange.clone();

            // Datasets are cloned one by one, so the clone can be zoomed or recolored without
            // touching the original's data.
            clone.dataset = new Vector<>();
            for (Data1D d : dataset) {
                clone.dataset.add(d.clone());
            }

            clone.listeners = new EventListenerList();

            // Reapplying equal scaling makes the clone recompute its own ranges when equalxy is
            // on.
            clone.setEqualXY(equalxy);
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        // The result is null if super.clone threw.
        return clone;
    }

    /**
     * Returns a clone of <variable>rect</variable> if <variable>rect</variable>
     * is not null, else returns null.  This method is used because there are
     * times that a Rectangle (or Rectangle2D) may not have been instantiated.
     *
     * @param rect the rectangle to clone
     * @return the clone, or null
     */
    protected Rectangle2D cloneIfNotNull(Rectangle2D rect) {
        return (rect == null ? null : (Rectangle2D) rect.clone());
    }

    /**
     * For cloning.
     */
    protected Fx() {
    }

    /**
     * Makes an empty Fx object with a given <variable>name</variable> at row 0,
     * column 0.
     *
     * @param name the name of the graph
     */
    public Fx(String name) {
        init(name);
    }

    /**
     * This inits the fields of an <classname>Fx</classname> object.  It is
     * used to factor code out of the constructor to make it easier to override
     * for child classes.
     *
     * @param name
     */
    public void init(String name) {
        // ---------------------------- initialize the colors ----------------------
        colors[0] = new Color(0.0f, 0.0f, 0.0f);//black
        colors[1] = new Color(1.0f, 0.0f, 0.0f);//red
        colors[2] = new Color(0.0f, 1.0f, 0.0f);//green
        colors[3] = new Color(0.0f, 0.0f, 1.0f);//blue
        colors[4] = new Color(1.0f, 0.0f, 1.0f);//magenta
        colors[5] = new Color(0.0f, 1.0f, 1.0f);//aqua
        colors[6] = new Color(1.0f, 0.66f, 0.0f);//orange
        colors[7] = new Color(0.0f, 0.5f, 1.0f);//lightblue
        colors[8] = new Color(0.0f, 1.0f, 0.66f);
        colors[9] = new Color(0.66f, 0.0f, 1.0f);//violet
        colors[10] = new Color(0.5f, 0.0f, 0.0f);
        colors[11] = new Color(0.0f, 0.4f, 0.5f);//aquablue
        colors[12] = new Color(1.0f, 0.0f, 0.66f);
        colors[13] = new Color(0.0f, 0.0f, 0.5f);//navyblue
        colors[14] = new Color(1.0f, 0.5f, 0.5f);
        colors[15] = new Color(0.0f, 0.5f, 0.0f);//darkgreen
        colors[16] = new Color(1.0f, 0.5f, 0.0f);//lightorange
        colors[17] = new Color(0.0f, 0.7f, 1.0f);
        colors[18] = new Color(0.5f, 0.4f, 0.0f);//brown
        colors[19] = new Color(0.0f, 1.0f, 0.7f);
        colors[20] = new Color(0.5f, 0.0f, 0.5f);//purple
        colors[21] = new Color(1.0f, 0.75f, 0.5f);
        colors[22] = new Color(0.5f, 0.5f, 0.5f);//lightgrey
        colors[23] = new Color(0.25f, 0.25f, 0.25f);//darkgrey

        this.name = name;
        row = 0;
        column = 0;

        //gLabel(String name,float originX,float originY, String fontP, String fontS, float height, Color color, float rotation)
        xAxis = new GXAxis();
        yAxis = new GYAxis();

        //orient labels in more standard way
        xAxis.label.originX = 0.20f;
        xAxis.label.originY = 0.074f;
        yAxis.label.originX = 0.04f;
        yAxis.label.originY = 0.2f;
        // This is -π/2 as a float: a quarter turn, so the Y label reads from bottom to top.
        yAxis.label.rotation = -1.5707964f;

        titleLabel = new GLabel(name, 0.5f, 0.05f, "Serif", "Bold", 0.04f, colors[0], 0.0f);
        titleLabel.setType(1);
        titleLabel.setGraph(this);
        shortTitleLabel = new GLabel("", 0.5f, 0.05f, "Serif", "Bold", 0.04f, colors[0], 0.0f);
        shortTitleLabel.setType(1);
        shortTitleLabel.setGraph(this);

        legend = new Legend();
        glabelsV = new Vector<>();
        dataset = new Vector<>();

        // The default plot box ends at 0.12 + 0.66 = 0.78 of the width, leaving the right side for
        // the legend; the full width of 0.84 ends at 0.96. Vertically, 0.14 + 0.78 = 0.92.
        plotOriginX = 0.12f;
        plotOriginY = 0.14f;
        plotWidth = 0.66f;
        plotHeight = 0.78f;

        //initialize global min's and max's to invalid values
        globalXMin = Float.POSITIVE_INFINITY;
        globalFXMin = Float.POSITIVE_INFINITY;
        zoomXMin = Float.POSITIVE_INFINITY;
        zoomFXMin = Float.POSITIVE_INFINITY;
        globalXMax = Float.NEGATIVE_INFINITY;
        globalFXMax = Float.NEGATIVE_INFINITY;
        zoomXMax = Float.NEGATIVE_INFINITY;
        zoomFXMax = Float.NEGATIVE_INFINITY;
        dataPan[0] = dataPan[1] = 0;

        xCrosshairValue = new GLabel("xCrosshair", 0.5f, 0.05f, "Serif", "Bold", 0.03f, colors[0], 0.0f);

        //make initial screen areas (makes sure they aren't null later)
        //get the real drawing metrics in the draw methods
        legendArea = new Rectangle(0, 0, 1, 1);
        plotArea = new Rectangle(0, 0, 1, 1);

    }

    /**
     * Add a new <classname>Data1D</classname> object to the
     * <classname>Fx</classname>.
     *
     * @param dataset Data1D to be added to this Fx.
     */
    public void addDataset(Data1D dataset) {
        //find global max's and min's of this dataset
        dataset.minMax();

        //initialize axis name of this dataset
        dataset.setXName(xName);

        //add the dataset to the global min and max's of this graph
        this.dataset.addElement(dataset);
        // This Fx listens to the dataset, but dataEventOccurred ignores the events.
        dataset.addDataEventListener(this);
        // Only a dataset without a color gets one, chosen by position: the third dataset added
        // gets colors[2], and the 25th wraps round to colors[0].
        if (dataset.getColor() == null) {
            dataset.setColor(getColorByNumber(this.dataset.size() - 1));
        }
        // Recomputes the graph ranges over all datasets, including the new one; the view itself
        // changes at the next axesMinMax.
        globalMinMax();
    }

    /**
     * Adds the specified label to this Fx object.
     *
     * @param glabel the GLabel to be added as a label to this Fx
     */
    protected void addLabel(GLabel glabel) {
        glabelsV.add(glabel);
    }

    /**
     * Makes a GLabel and makes it part of this Fx object.
     *
     * @param name string which identifies this label
     * @param originX X coordinate of lower-left start of label in ratio of container
     * width
     * @param originY Y coordinate of lower-left start of label in ratio of container
     * height
     * @param fontP name of font:  Arial or Serif
     * @param fontS style:  Plain, Bold, Italic
     * @param height font height
     * @param color font color
     * @param rotation rotation angle in radians
     */
    public void addLabel(String name, float originX, float originY, String fontP, String fontS, float height, Color color, float rotation) {
        GLabel gl = new GLabel(name, originX, originY, fontP, fontS, height, color, rotation);
        gl.setType(6);
        glabelsV.add(gl);
    }

    /**
     * Add axes to this Fx object.
     *
     * @param XAxisdata x axis information
     * @param YAxisdata y axis information
     */
    protected void addAxes(GXAxis XAxisdata, GYAxis YAxisdata) {
        xAxis = XAxisdata;
        yAxis = YAxisdata;
    }

    /**
     * Returns the additional GLabel at the given panel position, or null.
     *
     * @param location The position to check for a label.
     */
    protected GLabel getLabelAt(Point2D location) {
        //Pick horizontal and vertical origin. (We ignore rotation.)
        //Label origins are scaled to panel dimensions instead of plot dimensions.
        float labelOriginX;
        float labelOriginY;
        float labelWidth;
        float labelHeight;
        for (GLabel gl : glabelsV) {
            // The first label whose box contains the point wins, in insertion order. This needs a
            // GraphPanel.
            labelOriginX = gl.originX * getGraphPanel().getWidth();
            //Screen coordinates increase from the top down, but label coordinates increase from bottom up,
            //so we have to fix the coordinates.
            labelOriginY = ((1 - gl.originY) - gl.height) * getGraphPanel().getHeight();
            labelWidth = gl.getWidth(getGraphPanel().getGraphics(), getGraphPanel().getSize());
            labelHeight = gl.height * getGraphPanel().getHeight();
            Rectangle2D labelBounds = new Rectangle2D.Float(labelOriginX, labelOriginY, labelWidth, labelHeight);
            if (labelBounds.contains(location)) {
                return gl;
            }
        }
        return null;
    }

    protected void scaleLabels(float scaleFactor) {
        for (GLabel gl : glabelsV) {
            gl.scaleHeight(scaleFactor);
        }
        titleLabel.scaleHeight(scaleFactor);
        shortTitleLabel.scaleHeight(scaleFactor);

        xAxis.label.scaleHeight(scaleFactor);
        yAxis.label.scaleHeight(scaleFactor);
        xAxis.scaleHeight(scaleFactor);
        yAxis.scaleHeight(scaleFactor);

        //For tables, scale the fonts
        try {
            // The cast throws ClassCastException for any other Fx, which the catch below absorbs,
            // so only DataTable columns get resized.
            DataTable dt = (DataTable) this;
            if (dt.table != null) {
                Font f = null;
                Font newFont = null;
                int newSize;
                for (int i = 0; i < dt.nColumns; i++) {
                    f = dt.getColumnFont(i);
                    newSize = (int) (scaleFactor * f.getSize());
                    //make sure the font size changes at least by one point
                    if (newSize == f.getSize()) {
                        // Truncation can leave the size unchanged: 1.05 on 12 pt gives 12.6,
                        // truncated to 12, so it is raised to 13. The raise also applies when the
                        // factor is below 1.
                        newSize++;
                    }
                    newFont = new Font(f.getName(), f.getStyle(), newSize);
                    dt.fonts[i] = newFont;
                    dt.table.getColumnModel().getColumn(i).setCellRenderer(new ColorColumnRenderer(dt.rowColors[i], dt.fontColors[i], dt.fonts[i]));
                }
                dt.initColumnSizes();
            }
        } catch (Exception e) {
            //Probably not a DataTable.
            //No individual column heights in other Fx objects.
        }
    }

    protected void resetLabelHeight() {
        for (GLabel gl : glabelsV) {
            gl.resetHeight();
        }
        titleLabel.resetHeight();
        shortTitleLabel.resetHeight();
        xAxis.label.resetHeight();
        yAxis.label.resetHeight();
        xAxis.resetHeight();
        yAxis.resetHeight();

        //For tables, restore the original fonts
        try {
            // Same cast rule as in scaleLabels. Each column goes back to its font from origFonts.
            DataTable dt = (DataTable) this;
            if (dt.table != null) {
                for (int i = 0; i < dt.nColumns; i++) {
                    dt.fonts[i] = dt.origFonts[i];
                    dt.table.getColumnModel().getColumn(i).setCellRenderer(new ColorColumnRenderer(dt.rowColors[i], dt.fontColors[i], dt.fonts[i]));
                }
                dt.initColumnSizes();
            }
        } catch (Exception e) {
            //Probably not a DataTable.
            //No individual column heights in other Fx objects.
        }

    }

    /**
     * Select the last label the user clicked on.
     *
     * @param mouseLocation
     */
    protected void selectLabelAt(Point2D mouseLocation) {
        selectedLabel = getLabelAt(mouseLocation);
    }

    /**
     * Set the location of the Fx on the chart.
     *
     * @param row row
     * @param column column
     */
    public void setLocation(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * Set the X,Y position of the origin of the axes in relation to the Fx.
     *
     * @param originX X ratio origin of the axes
     * @param originY Y ratio origin of the axes
     */
    public void setPlotOrigin(float originX, float originY) {
        plotOriginX = originX;
        plotOriginY = originY;
    }

    /**
     * Set the lengths of the axes in relation to the Fx.
     *
     * @param width X ratio width of the axes
     * @param height Y ratio height of the axes
     */
    public void setPlotSize(float width, float height) {
        plotWidth = width;
        plotHeight = height;
    }

    /**
     * Set the label for the X axis.
     *
     * @param l GLabel object for the text
     */
    public void setXLabel(GLabel l) {
        // Copies attributes into the existing axis label, whereas setTitleLabel(GLabel) replaces
        // the object.
        xAxis.label.setLabelAttributes(l);
    }

    /**
     * Set the label for the Y axis.
     *
     * @param l GLabel object for the text
     */
    public void setYLabel(GLabel l) {
        yAxis.label.setLabelAttributes(l);
    }

    /**
     * Sets the FX title.
     *
     * @param ln GLabel object for the text
     */
    public void setTitleLabel(GLabel ln) {
        titleLabel = ln;
    }

    /**
     * Retrieves, as a GLabel, the title of this Fx object.
     *
     * @return the GLabel title of this graph
     */
    public GLabel getTitleLabel() {
        return titleLabel;
    }

    /**
     * Gets the title of this Fx .
     *
     * @return the title of this graph
     */
    public String getTitle() {
        return titleLabel.text;
    }

    /**
     * Gets the size of the font.
     *
     * @return Height of the Label.
     */
    public float getTitleSize() {
        return titleLabel.getSize();
    }

    /**
     * Sets the short title label for this Fx object.
     *
     * @param shortTitleLabel The proposed short title.
     */
    public void setShortTitleLabel(GLabel shortTitleLabel) {
        this.shortTitleLabel = shortTitleLabel;
    }

    /**
     * Retrieves, as a GLabel, the short-title (descriptor) of this Fx object.
     *
     * @return the GLabel descriptor of this Fx.
     */
    public GLabel getShortTitleLabel() {
        return shortTitleLabel;
    }

    /**
     * Retrieves, as a String, the short-title (descriptor) of this Fx object.
     *
     * @return the String descriptor of this Fx.
     */
    public String getShortTitle() {
        return shortTitleLabel.text;
    }

    /**
     * Gets the size of the short title's font.
     *
     * @return Height of the Label.
     */
    public float getShortTitleSize() {
        return shortTitleLabel.getSize();
    }

    /**
     * Returns the X axis label object.
     */
    public GLabel getXLabel() {
        return xAxis.label;
    }

    /**
     * Returns the label of the X axis.
     *
     * @return the x-axis label of this Fx
     */
    public String getXLabelText() {
        return (xAxis.label.toString());
    }

    /**
     * Returns the label of the Y axis.
     *
     * @return the y-axis label of this Fx
     */
    public String getYLabelText() {
        return (yAxis.label.toString());
    }

    /**
     * Returns the Y axis label object.
     */
    public GLabel getYLabel() {
        return yAxis.label;
    }

    /**
     * Set the name of the Graph's X axis.
     *
     * @param ln String containing the X label text
     */
    public void setXLabel(String ln) {
        xAxis.label.setName(ln);
    }

    /**
     * Set the name of the Graph's Y axis.
     *
     * @param ln String containing the Y label text
     */
    public void setYLabel(String ln) {
        yAxis.label.setName(ln);
    }

    /**
     * Set the name, rotation and origin of the Graph's Y axis label.
     *
     * @param ln String containing the Y label text
     * @param rotation angle of rotation of Y axis label
     * @param Yoriz origin x position
     * @param Yvert origin y position
     */
    public void setYLabel(String ln, float rotation, float Yoriz, float Yvert) {
        yAxis.label.setName(ln);
        yAxis.label.rotation = rotation;
        yAxis.label.originX = Yoriz;
        yAxis.label.originY = Yvert;

    }

    /**
     * Returns the Data1D object at i in the Fx.
     *
     * @param i index of Data1D in dataset vector of Graph
     * @return Data1D object in user list at position i
     */
    public Data1D getDataset(int i) {
        // An index at or past the end gives null; a negative index throws from Vector.get.
        if (i < dataset.size()) {
            return dataset.get(i);
        }
        return null;
    }

    /**
     * Retrieves whether the curve corresponding to the named Data1D is drawn or not.
     *
     * @param name the name of the Data1D
     * @return the boolean showLine of the named Data1D
     */
    public boolean getShowLine(String name) {
        Data1D d = null;
        Enumeration e = dataset.elements();
        while (e.hasMoreElements()) {
            d = (Data1D) e.nextElement();
            System.out.println(d.name + " " + name);
            if (d.name.equals(name)) {
                return d.showLine;
            }
        }
        // Returns true when no dataset has that name.
        return true;
    }

    /**
     * Retrieves whether the markers corresponding to the named Data1D is drawn or not.
     *
     * @param name the name of the Data1D
     * @return the boolean showMarker of the named Data1D
     */
    public boolean getShowMarker(String name) {
        Data1D d = null;
        Enumeration e = dataset.elements();
        while (e.hasMoreElements()) {
            d = (Data1D) e.nextElement();
            if (d.name.equals(name)) {
                return d.showMarker;
            }
        }
        // Returns true when no dataset has that name.
        return true;
    }

    /**
     * Returns the current data range for the X axis as an array of floats.
     */
    public float[] getXRange() {
        // Returns a new array on each call, so callers can keep or change it.
        float[] temp = new float[2];
        temp[0] = zoomXMin;
        temp[1] = zoomXMax;
        return temp;
    }

    /**
     * Returns the current data range for the Y axis as an array of floats.
     */
    public float[] getYRange() {
        float[] temp = new float[2];
        temp[0] = zoomFXMin;
        temp[1] = zoomFXMax;
        return temp;
    }

    /**
     * Set the Graph's X axis range.
     *
     * @param min X axis minimum
     * @param max X axis maximum
     */
    public void setXRange(float min, float max) {
        // Sets the user range, the global range and the view all at once. axesMinMax keeps using
        // the user range while not zooming, until the flag is cleared.
        xRangeFlag = 1;
        xRange[0] = globalXMin = zoomXMin = min;
        xRange[1] = globalXMax = zoomXMax = max;
    }

    /**
     * Set the Graph's Y axis range.
     *
     * @param min Y axis minimum
     * @param max Y axis maximum
     */
    public void setYRange(float min, float max) {
        yRangeFlag = 1;
        yRange[0] = globalFXMin = zoomFXMin = min;
        yRange[1] = globalFXMax = zoomFXMax = max;
    }

    /**
     * Returns the current number-style for the X axis.
     */
    public int getXNumberStyle() {
        return xAxis.numberStyle;
    }

    /**
     * Returns the current number-style for the Y axis.
     */
    public int getYNumberStyle() {
        return yAxis.numberStyle;
    }

    /**
     * Set the Graph's Y number style for both axis and points.
     *
     * @param style the proposed style: <classname>AUTOMATIC</classname>,
     * <classname>ALGEBRAIC</classname>, or <classname>SCIENTIFIC
     * </classname>
     */
    public void setYNumberStyle(int style) {
        yAxis.setForcedNumberStyle(style);
    }

    /**
     * Set the Graph's X number style for both axis and points.
     *
     * @param style the proposed style: <classname>AUTOMATIC</classname>,
     * <classname>ALGEBRAIC</classname>, or <classname>SCIENTIFIC
     * </classname>
     */
    public void setXNumberStyle(int style) {
        xAxis.setForcedNumberStyle(style);
    }

    /**
     * Returns the current scale-style, either <classname>LINEAR</classname> or
     * <classname>LOGARITHMIC</classname>, of the X axis.
     */
    public int getXScaleStyle() {
        return xAxis.getScaleStyle();
    }

    /**
     * Returns the current scale-style, either <classname>LINEAR</classname> or
     * <classname>LOGARITHMIC</classname>, of the Y axis.
     */
    public int getYScaleStyle() {
        return yAxis.getScaleStyle();
    }

    /**
     * Sets the scale-style of the X axis to LOGARITHMIC or LINEAR.
     *
     * @param style the proposed style: <classname>LINEAR</classname> or
     * <classname>LOGARITHMIC</classname>
     */
    public void setXScaleStyle(int style) {
        // Has no effect on a graph with no datasets.
        if (dataset.size() == 0) {
            return;
        }

        // Both axes are autoscaled after the change. The event carries 1 for X.
        xAxis.setScaleStyle(style);
        autoscale(true, true);
        globalMinMax();
        fireFxScaleStyleChangeEvent(1, style);
    }

    /**
     * Sets the scale-style of the Y axis to LOGARITHMIC or LINEAR.
     *
     * @param style the proposed style: <classname>LINEAR</classname> or
     * <classname>LOGARITHMIC</classname>
     */
    public void setYScaleStyle(int style) {
        if (dataset.size() == 0) {
            return;
        }

        yAxis.setScaleStyle(style);
        autoscale(true, true);
        globalMinMax();
        // The event carries 2 for Y.
        fireFxScaleStyleChangeEvent(2, style);
    }

    /**
     * Set the Graph's title.
     *
     * @param ln String containing the graph title
     */
    public void setTitleLabel(String ln) {
        titleLabel.setName(ln);
    }

    /**
     * Set boolean whether to show the legend or not to show the legend.
     *
     * @param showLegendB logical to show legend when true
     */
    public void showLegend(boolean showLegendB) {
        this.showLegendB = showLegendB;
    }

    /**
     * Check to see if the legend is currently shown in this Fx object.
     *
     * @return true if the legend is shown or false if not.
     */
    public boolean isLegend() {
        return showLegendB;
    }

    /**
     * Toggles the legend for this Fx.
     */
    protected void legendToggle() {
        showLegendB = !showLegendB;
    }

    /**
     * Set boolean whether to show the legend with an outline or not.
     *
     * @param show when true, outline will be shown
     */
    public void showLegendOutline(boolean show) {
        legend.showOutline(show);
    }

    /**
     * Set boolean whether to draw the histogram of the legend or not.
     *
     * @param draw when true, histogram will be shown
     */
    public void showLegendHistogram(boolean draw) {
        legend.drawHistogram = draw;
    }

    /**
     * Check to see if the legend is shown with an outline in this Fx object.
     *
     * @return true if the legend is shown with an outline or false if not.
     */
    public boolean isLegendOutline() {
        return legend.isOutline();
    }

    /**
     * Returns the color of the legend's outline.
     *
     * @return Color the color of the legend's outline.
     */
    public Color getLegendOutlineColor() {
        return legend.getOutlineColor();
    }

    /**
     * Set the color of the legend's outline.
     *
     * @param c the proposed color for the outline.
     */
    public void setLegendOutlineColor(Color c) {
        legend.setOutlineColor(c);
    }

    /**
     * Set boolean whether to show the legend with an filled background or not.
     *
     * @param show when true, background of legend will be shown
     */
    public void showLegendFill(boolean show) {
        legend.showFill(show);
    }

    /**
     * Check to see if the legend is shown with an fill in this Fx object.
     *
     * @return true if the legend is shown with an fill or false if not.
     */
    public boolean isLegendFill() {
        return legend.isFill();
    }

    /**
     * Returns the color of the legend's background fill.
     *
     * @return Color the color of the legend's background fill.
     */
    public Color getLegendFillColor() {
        return legend.getFillColor();
    }

    /**
     * Set the color of the legend's background fill.
     *
     * @param c the proposed color for the fill.
     */
    public void setLegendFillColor(Color c) {
        legend.setFillColor(c);
    }

    /**
     * Add to the legend a new line with a label.
     *
     * @param s label of new line in the legend
     */
    public void addLegendTitle(String s) {
        legend.addTitle(s);
    }

    /**
     * Set the legend title.
     *
     * @see #addLegendTitle
     */
    public void setLegendTitle(String s) {
        legend.setTitle(s);
    }

    /**
     * Return the legend title strings.
     */
    public List<String> getLegendTitle() {
        return legend.getTitle();
    }

    /**
     * Sets the ColorGradient of this Fx.
     *
     * @see ColorGradient
     */
    public void setGradient(ColorGradient cg) {
        this.cg = cg;
    }

    /**
     * Gets the ColorGradient of this Fx.
     *
     * @return The ColorGradient object.
     * @see ColorGradient
     */
    public ColorGradient getGradient() {
        return this.cg;
    }

    /**
     * Set whether the X and Y axes show gridlines.
     *
     * @param xGrid show gridlines of the X axis when true
     * @param yGrid show gridlines of the Y axis when true
     */
    public void showGridlines(boolean xGrid, boolean yGrid) {
        xAxis.showGrid(xGrid);
        yAxis.showGrid(yGrid);
    }

    /**
     * Returns true if and only if the X axis shows gridlines.
     */
    public boolean isXGridlines() {
        return xAxis.getGrid();
    }

    /**
     * Returns true if and only if the Y axis shows gridlines.
     */
    public boolean isYGridlines() {
        return yAxis.getGrid();
    }

    /**
     * Set scalability. If true, an axis can be scaled by the user.
     *
     * @param xScalable when true, X axis can be scaled by user
     * @param yScalable when true, Y axis can be scaled by user
     */
    public void setScalable(boolean xScalable, boolean yScalable) {
        this.xScalable = xScalable;
        this.yScalable = yScalable;
    }

    /**
     * Set boolean whether to show the line connecting the data points or not.
     * Apply to all Data1Ds unilaterally.
     *
     * @param showLines when true, show lines
     */
    public void showLines(boolean showLines) {
        this.showLines = showLines;

        Data1D temp = null;
        Enumeration e = dataset.elements();
        while (e.hasMoreElements()) {
            temp = (Data1D) e.nextElement();
            // Applies to every dataset, overriding each one's own setting.
            temp.drawLine(this.showLines);
        }
    }

    /**
     * Set boolean whether to show the markers or not to show them. If true, show
     * markers.
     *
     * @param showMarkers when true, show markers
     */
    public void showMarkers(boolean showMarkers) {
        this.showMarkers = showMarkers;

        Data1D temp = null;
        Enumeration e = dataset.elements();
        while (e.hasMoreElements()) {
            temp = (Data1D) e.nextElement();
            temp.drawMarker(this.showMarkers);
        }
    }

    /**
     * Hides the legend when the Fx has only one dataset.
     */
    public void beautify() {
        if (dataset.size() == 1) {
            showLegend(false);
        }
    }

    /**
     * @return true if the curves are displayed connecting the points and false if not.
     */
    public boolean isShowLines() {
        return showLines;
    }

    /**
     * @return true if the markers are displayed on the points and false if not.
     */
    public boolean isShowMarkers() {
        return showMarkers;
    }

    /**
     * Returns if the XAxis has a grid.
     */
    protected boolean getXGrid() {
        return xAxis.getGrid();
    }

    /**
     * Returns if the YAxis has a grid.
     */
    protected boolean getYGrid() {
        return yAxis.getGrid();
    }

    /**
     * Returns if the XAxis can be scaled.
     */
    protected boolean getXScalable() {
        return xScalable;
    }

    /**
     * Returns if the YAxis can be scaled.
     */
    protected boolean getYScalable() {
        return yScalable;
    }

    /**
     * Set the X-axis name.
     */
    protected void setXName(String xname) {
        this.xName = xname;
    }

    /**
     * Get the X-axis name.
     */
    protected String getXName() {
        return this.xName;
    }

    //--------------------------------------------------
    /**
     * Sets up a gradient coloration of the curves for 2D plots.
     * @exclude
     */
    public void setGradientColor(Color lowColor, Color hiColor) {
        setGradientColor(dataset, lowColor, hiColor);
    }

    /**
     * Colors the given curves with a gradient from lowC to hiC.
     * @exclude
     */
    public static void setGradientColor(Vector<Data1D> ds, Color lowC, Color hiC) {
        int index = 0;
        int n = ds.size();

        Enumeration e = ds.elements();

        while (e.hasMoreElements()) {
            // index starts at 1, so the first dataset is one step past lowC and the last gets
            // exactly hiC. With 4 datasets and red running from 0 to 200, the reds are 50, 100,
            // 150 and 200.
            index++;
            Data1D temp = (Data1D) e.nextElement();
            int red = lowC.getRed() + (int) (((float) (hiC.getRed() - lowC.getRed()) / n) * index);

            int green = lowC.getGreen() + (int) (((float) (hiC.getGreen() - lowC.getGreen()) / n) * index);
            int blue = lowC.getBlue() + (int) (((float) (hiC.getBlue() - lowC.getBlue()) / n) * index);

            //check to make sure color is not out of RGB range
            if (red < 0) {
                red = 0;
            }
            if (red > 255) {
                red = 255;
            }
            if (green < 0) {
                green = 0;
            }
            if (green > 255) {
                green = 255;
            }
            if (blue < 0) {
                blue = 0;
            }
            if (blue > 255) {
                blue = 255;
            }

            // Color rejects channels outside 0..255 with an exception; the checks above keep each
            // channel within that range.
            temp.setColor(new Color(red, green, blue));
        }
    }

    //--------------------------------------------------
    /**
     * Sets many of the Fx's many options, generally as a set. For use with the Graph Editor.
     *
     * @param ge the GraphEditor that has a list of graph parameters modifications.
     */
    protected void setGraphValues(GraphEditor ge) {
        // Only the first true flag is applied per call, in this order: scale style, legend,
        // gradient, then dataset or label settings.
        if (ge.scaleStyleChange) { //change the Fx scale style
            setXScaleStyle((ge.xLog) ? LOGARITHMIC : LINEAR);
            setYScaleStyle((ge.yLog) ? LOGARITHMIC : LINEAR);
            autoscale(true, true);
            globalMinMax();
        } else if (ge.legendChange) {
            showLegend(ge.showLegend);
            showLegendOutline(ge.showLegendOutline);
            showLegendFill(ge.showLegendFill);
            showLegendHistogram(ge.showHistogram);
            if (ge.fullWidthGraph) {
                setPlotSize(0.84f, 0.78f);
                isWidth = true;
            } else {
                setPlotSize(0.66f, 0.78f);
                isWidth = false;
            }
        } else if (ge.applyGradient) {
            // Needs at least one dataset, since firstElement throws NoSuchElementException on an
            // empty vector. The gradient runs from the first dataset's color to the last one's.
            setGradientColor(dataset.firstElement().color, dataset.lastElement().color);
            if (colorPoints) {
                cg.changeGradient(ge.colorScalePoints, ge.colorScaleColors);
                getDataset(ge.selectedDataset).setColorPoints(cg);
            }
        } else {
            Data1D cds = getDataset(ge.selectedDataset);
            if (cds != null) {
                cds.drawLine(ge.showLines);
                cds.drawMarker(ge.showPoints);
                cds.skipPoints(ge.setMarker);
                ge.repaint();

                //repaint before setcolor, thickness and style
                //otherwise radio button will be unchecked after
                //setColor because of repaint
                cds.setColor(ge.color);
                cds.setThickness(ge.thickness);
                cds.setStyle(ge.style);
                cds.name = ge.legText;
                cds.setMarkerSize(ge.pointSize);
            } else {
                //label ids: 0 = title, 1 = x axis, 2 = y axis, 4 = additional label
                if (ge.labelID == 0) {
                    titleLabel.setLabel(ge.currentL);
                } else if (ge.labelID == 1) {
                    xAxis.label.setLabel(ge.currentL);
                } else if (ge.labelID == 2) {
                    yAxis.label.setLabel(ge.currentL);
                } else if (ge.labelID
                        == 4
                        && ge.selectedLabel
                        != -1
                        ) {
                    // Replaces the selected additional label in place, so the index must lie
                    // within glabelsV.
                    glabelsV.setElementAt(ge.currentL, ge.selectedLabel);
                }

                showGridlines(ge.xShowGrid, ge.yShowGrid);
                setScalable(ge.xScalable, ge.yScalable);

                // No dataset is selected here, so every dataset with coloured points follows the
                // new gradient.
                if (colorPoints) {
                    cg.changeGradient(ge.colorScalePoints, ge.colorScaleColors);
                    for (Data1D d : dataset) if (d.colorIndex != null) d.setColorPoints(cg);
                }
            }
        }
    }

    /**
     * Returns isWidth -- an indicator of whether the width of the plotArea is 84% of the actual width.
     *
     * @return isWidth the boolean indicating whether this is a full-width graph.
     */
    public boolean isFullWidth() {
        return isWidth;
    }

    /**
     * Sets a graph up to span 84% of the width
     *
     * @param isWidth
     */
    public void setFullWidth(boolean isWidth) {
        if (isWidth) {
            this.setPlotSize(0.84f, 0.78f);
        } else {
            this.setPlotSize(0.66f, 0.78f);
        }
    }

    /**
     * Return the column of the <classname>Fx</classname>.
     */
    public int getColumn() {
        return column;
    }

    /**
     * Return the row of the <classname>Fx</classname>.
     */
    public int getRow() {
        return row;
    }

    /**
     * Returns the color for the input number. This method is important for setting graph color patterns.
     *
     * @param i number of the color
     * @return Color corresponding to count, i
     */
    public Color getColorByNumber(int i) {
        //index 0 corresponds to first color in colors list
        int index = i % NUMBER_COLORS;

        // i wraps every 24, so 25 gives colors[1]. A negative i gives a negative index and an
        // exception.
        return colors[index];
    }

    /**
     * Set the GraphPanel that draws this Fx.
     */
    protected void setGraphPanel(GraphPanel panel) {
        // Moves the listener, so the old panel no longer delivers key and size events to this
        // graph.
        if (graphPanel != null) {
            graphPanel.removeGraphEventListener(this);
        }
        graphPanel = panel;
        if (graphPanel != null) {
            graphPanel.addGraphEventListener(this);
        }
    }

    /**
     * Specify explicitly the min and max to be plotted on each axis.
     *
     * @param minX new min value in X axis
     * @param maxX new max value in X axis
     * @param minY new min value in Y axis
     * @param maxY new max value in Y axis
     * @exclude
     */
    protected void zoom(float minX, float maxX, float minY, float maxY) {
        double[] zoom = new double[2];
        // The factor is the current viewed span over the requested span. For a view of 0..100 and
        // a request of 20..40 it is 100 / 20 = 5.
        zoom[0] = (zoomXMax - zoomXMin) / (maxX - minX);
        zoom[1] = (zoomFXMax - zoomFXMin) / (maxY - minY);
        zoom(zoom);

        //Translate will pan every dataset by a value and so
        //ensure that the desired min and the actual min are as
        //close as possible.
        double xShift = (minX - zoomXMin) / (zoomXMax - zoomXMin);
        double yShift = (minY - zoomFXMin) / (zoomFXMax - zoomFXMin);
        translate(xShift, yShift);
    }

    /**
     * Zooms about the center of the current view by the given factor on each axis.
     *
     * @param zoomFactors the viewing zoom factor for each of the axes
     * @exclude
     */
    protected void zoom(double[] zoomFactors) {
        //change Fx ranges when new zoom value is applied
        //--------------------------------------- find new max and min of each axis
        axesMinMax((float) plotArea.getWidth(), (float) plotArea.getHeight());

        // When zooming is false, the axesMinMax call above first snaps the view to the neat global
        // range, so the first zoom after an autoscale starts from the full view. An axis that is
        // not scalable gets factor 1, and that 1 is written into the caller's array.
        if (getXScalable() == false) {
            zoomFactors[0] = 1;
        }
        if (getYScalable() == false) {
            zoomFactors[1] = 1;
        }
        //-------------------------------------- find new max min for X axis
        //get midpoint and add/subtract half of the range
        if (xAxis.getScaleStyle() == LOGARITHMIC) {
            // On a logarithmic axis the center and half span are taken in log10 units, so the zoom
            // is even in decades. For 1..10000 (0..4 in log10) and factor 2, the center is 2 and
            // the half span is 1, giving 10..1000.
            zoomXMin = (float) Math.log10(zoomXMin);
            zoomXMax = (float) Math.log10(zoomXMax);
        }

        // Linear case: 0..100 with factor 2 gives center 50 and half span 25, so the view becomes
        // 25..75. A factor below 1 widens the view.
        double centerX = zoomXMin + ((zoomXMax - zoomXMin) / 2.0);
        double rangeX = ((zoomXMax - zoomXMin) / zoomFactors[0]) / 2.0;
        if (xAxis.getScaleStyle() == LOGARITHMIC) {
            zoomXMax = (float) Math.pow(10, (centerX + rangeX));
            zoomXMin = (float) Math.pow(10, (centerX - rangeX));
        } else {
            zoomXMax = (float) (centerX + rangeX);
            zoomXMin = (float) (centerX - rangeX);
        }

        //----------------------------------- find new max min for Y axis
        //get midpoint and add/subtract half of the range
        if (yAxis.getScaleStyle() == LOGARITHMIC) {
            zoomFXMin = (float) Math.log10(zoomFXMin);
            zoomFXMax = (float) Math.log10(zoomFXMax);
        }

        double centerY = zoomFXMin + ((zoomFXMax - zoomFXMin) / 2.0);
        double rangeY = ((zoomFXMax - zoomFXMin) / zoomFactors[1]) / 2.0;
        if (yAxis.getScaleStyle() == LOGARITHMIC) {
            zoomFXMax = (float) Math.pow(10, (centerY + rangeY));
            zoomFXMin = (float) Math.pow(10, (centerY - rangeY));
        } else {
            zoomFXMax = (float) (centerY + rangeY);
            zoomFXMin = (float) (centerY - rangeY);
        }

        //update zoom vector
        zoom[0] *= zoomFactors[0];
        zoom[1] *= zoomFactors[1];

        // translate(0, 0) moves nothing, but it sets zooming, clears neatness and recomputes the
        // ticks for the new view. Without it, the next axesMinMax would replace the view with the
        // neat global range.
        this.translate(0, 0);   //Make changes take effect for resizing.

        Data1D d = null;
        Enumeration e = dataset.elements();
        while (e.hasMoreElements()) {
            d = (Data1D) e.nextElement();
            // Each dataset receives the updated factors before listeners are told of the zoom.
            d.setZoom(zoom);
        }

        fireFxEvent(FxEventType.ZOOM);
    }

    /**
     * Allows for the dragging function of the mouse over the chart. Shifts the
     * viewed ranges of all datasets.
     *
     * @param xShift shift along x axis as a fraction of the viewed x range
     * @param yShift shift along y axis as a fraction of the viewed y range
     * @exclude
     */
    protected void translate(double xShift, double yShift) {
        // Once zooming is set, axesMinMax keeps the zoom ranges instead of rebuilding them from
        // the global range. Only an autoscale of both axes clears it.
        zooming = true;
        //do not plot ugly axes numbers, translation is now rezoom
        neatness[1] = neatness[0] = 0;

        //distances in data units
        double distanceX;
        double distanceY;

        //get amount to translate for all datasets and apply it
        if (xAxis.getScaleStyle() == LOGARITHMIC) {
            // On a logarithmic axis the shift is a fraction of the span in log10 units. 1..100
            // shifted by 0.5 moves 0..2 to 1..3, that is, 10..1000.
            zoomXMin = (float) Math.log10(zoomXMin);
            zoomXMax = (float) Math.log10(zoomXMax);
        }
        // On a linear axis, a view of 0..10 shifted by 0.05 moves by 0.5, to 0.5..10.5.
        distanceX = (xShift) * (zoomXMax - zoomXMin);
        zoomXMin = (float) ((zoomXMin + (distanceX)));
        zoomXMax = (float) ((zoomXMax + (distanceX)));
        // dataPan accumulates in data units, or in log10 units on a logarithmic axis. drawPlot
        // turns it into pixels, and autoscale sets it back to 0.
        dataPan[0] += distanceX;
        if (xAxis.getScaleStyle() == LOGARITHMIC) {
            zoomXMin = (float) (Math.pow(10, zoomXMin));
            zoomXMax = (float) (Math.pow(10, zoomXMax));
        }

        if (yAxis.getScaleStyle() == LOGARITHMIC) {
            zoomFXMin = (float) Math.log10(zoomFXMin);
            zoomFXMax = (float) Math.log10(zoomFXMax);
        }
        distanceY = yShift * (zoomFXMax - zoomFXMin);
        zoomFXMin = (float) ((zoomFXMin + (distanceY)));
        zoomFXMax = (float) ((zoomFXMax + (distanceY)));
        dataPan[1] += distanceY;
        if (yAxis.getScaleStyle() == LOGARITHMIC) {
            zoomFXMin = (float) (Math.pow(10, zoomFXMin));
            zoomFXMax = (float) (Math.pow(10, zoomFXMax));
        }

        //----------------------- Resize axes ----------------------------
        axesMinMax((float) plotArea.getWidth(), (float) plotArea.getHeight());

        fireFxEvent(FxEventType.TRANSLATION);
    }

    /**
     * Automatically finds the maximums and minimums to fit the
     * axes set by <variable>width</variable> and <variable>height</variable>
     * provided that <variable>neatness</variable> is set to 1.
     *
     * To particularly set the <variable>neatness</variable> of a method,
     * set it separately in each dimension, like this:
     * <PRE>
     * fx1.neatness[0] = 1;
     * fx1.neatness[1] = 1;
     * </PRE>
     *
     * @param width pixel width of Graph
     * @param height pixel height of Graph
     * @exclude
     */
    protected void axesMinMax(float width, float height) {
        float[] minmax = new float[2];       //local minmax storage

        //Set min and max to user specified range if flag is on
        //use drawing range chosen by user and get the rest ignoring the range
        if (xRangeFlag == 1 && !zooming) {
            // A user X range takes effect only while not zooming. If Y has no user range, the FX
            // range is taken from the data lying between the X limits rather than from all data.
            globalXMin = xRange[0];
            globalXMax = xRange[1];

            if (yRangeFlag == 0) {
                minmax = localMinMax(1, globalXMin, globalXMax);
                globalFXMin = minmax[0];
                globalFXMax = minmax[1];
            }
        }

        if (yRangeFlag == 1 && !zooming) {
            // Same rule with the axes swapped. When both flags are set, both ranges come straight
            // from the user.
            globalFXMin = yRange[0];
            globalFXMax = yRange[1];

            if (xRangeFlag == 0) {
                minmax = localMinMax(0, globalFXMin, globalFXMax);
                globalXMin = minmax[0];
                globalXMax = minmax[1];
            }
        }

        //------------------------------------------------------
        //if zooming in or translating, do not recompute minmax from Fx's global
        if (!zooming) {
            //find ticks and min and max, send pixel size of Graph
            minmax = xAxis.computeTicks(globalXMin, globalXMax, width, neatness[0], positiveMinimumX);
            // With neatness 1, computeTicks may widen the range to round tick values. Both the
            // global range and the viewed range take the result, so an unzoomed view always equals
            // the global range.
            zoomXMin = globalXMin = minmax[0];
            zoomXMax = globalXMax = minmax[1];

            minmax = yAxis.computeTicks(globalFXMin, globalFXMax, height, neatness[1], positiveMinimumFX);
            zoomFXMin = globalFXMin = minmax[0];
            zoomFXMax = globalFXMax = minmax[1];
        } else {
            //still need to compute tick marks
            minmax = xAxis.computeTicks(zoomXMin, zoomXMax, width, neatness[0], positiveMinimumX);
            // While zooming, the returned range is not used: the view stays exactly as zoomed or
            // panned, and only the ticks are recomputed.
            minmax = yAxis.computeTicks(zoomFXMin, zoomFXMax, height, neatness[1], positiveMinimumFX);
        }
    }

    /**
     * Generate histogram from a Data1D in a Fx. Only the first Data1D is valid.
     */
    public void histogram() {
        System.out.println("Fx::histogram");
        Data1D temp = dataset.elementAt(0);
        System.out.println("nPoints = " + temp.nPoints);
        float xMin = temp.getXMin();
        float xMax = temp.getXMax();
        float fxMin = temp.getFxMin();
        float fxMax = temp.getFxMax();

        System.out.println(xMin + " " + xMax + " " + fxMin + " " + fxMax);
        for (int i = 0; i < temp.nPoints; i++) {
            float x = temp.x[i];
            float fx = temp.fx[i];
            Color color = temp.pointColor.elementAt(i);
        }
    }

    /**
     * Begin to write the ordered dataset to a NetCDF file
     */
    protected void writeNetCDFData(NetcdfFileWriteable ncfile, int graphCount, int dataStart, boolean writePass, Dimension dim, boolean asciiOnly, PrintStream out) {
        for (int i = 0; i < dataset.size(); i++) {
            dataset.elementAt(i).writeNetCDF(ncfile, dataStart + i, writePass, dim, asciiOnly, out);
        }
    }

    /**
     * Write out miscellaneous NetCDF data
     */
    protected void writeNetCDFValues(NetcdfFileWriteable ncfile, int graphCount, int dataStart, boolean writePass, String type,
            int dimSize, boolean asciiOnly, PrintStream out) {
        Integer Count = new Integer(graphCount);
        String name = "graph" + Count.toString();

        if (!writePass) {
            // Define pass: creates the dimension, an int variable named graph<N> and its
            // attributes. The write pass below fills the variable.
            Dimension dimension = ncfile.addDimension(name + "D", dimSize);
            Dimension[] dims = new Dimension[1];
            dims[0] = dimension;
            ncfile.addVariable(name, int.class, dims);

            ncfile.addVariableAttribute(name, "category", "graph");
            ncfile.addVariableAttribute(name, "name", this.name);
            ncfile.addVariableAttribute(name, "title", this.getTitle());
            ncfile.addVariableAttribute(name, "row", new Integer(row));
            ncfile.addVariableAttribute(name, "column", new Integer(column));
            ncfile.addVariableAttribute(name, "graphType", type);
            ncfile.addVariableAttribute(name, "X_Label", NetCDFProc.ASCIIEncode(xAxis.label.text));
            ncfile.addVariableAttribute(name, "Y_Label", NetCDFProc.ASCIIEncode(yAxis.label.text));
            ncfile.addVariableAttribute(name, "plotOriginX", new Double(plotOriginX));
            ncfile.addVariableAttribute(name, "plotOriginY", new Double(plotOriginY));
            ncfile.addVariableAttribute(name, "plotWidth", new Double(plotWidth));
            ncfile.addVariableAttribute(name, "plotHeight", new Double(plotHeight));
            ncfile.addVariableAttribute(name, "showLegend", new Boolean(showLegendB).toString());

            ncfile.addVariableAttribute(name, "showLegendOutline", new Boolean(isLegendOutline()).toString());
            ncfile.addVariableAttribute(name, "legendOriginX", new Double(legend.originX));
            ncfile.addVariableAttribute(name, "legendOriginY", new Double(legend.originY));
            ncfile.addVariableAttribute(name, "xRangeFlag", new Integer(xRangeFlag));
            ncfile.addVariableAttribute(name, "xRangeMin", new Double(xRange[0]));
            ncfile.addVariableAttribute(name, "xRangeMax", new Double(xRange[1]));
            ncfile.addVariableAttribute(name, "yRangeFlag", new Integer(yRangeFlag));
            ncfile.addVariableAttribute(name, "yRangeMin", new Double(yRange[0]));
            ncfile.addVariableAttribute(name, "yRangeMax", new Double(yRange[1]));

            ncfile.addVariableAttribute(name, "datasets", new Integer(dataset.size()));
        } else {
            if (!asciiOnly) {
                int[] shape = new int[1];
                shape[0] = dimSize;
                ArrayInt array = new ArrayInt(shape);

                Index ima = array.getIndex();
                // Stores dataStart to dataStart + dimSize - 1: dataStart 3 with dimSize 2 stores
                // 3, 4.
                for (int i = 0; i < dimSize; i++) {
                    array.setInt(ima.set(i), i + dataStart);
                }
                try {
                    ncfile.write(name, array);
                } catch (Exception ex) {
                    System.out.println("Could not write to NetCDFFile.  " + ex);
                }
            } else {
                // Text output replaces the file write, printing for example graph<N> = 3, 4;
                int[] shape = new int[1];
                shape[0] = dimSize;
                ArrayInt array = new ArrayInt(shape);
                Index ima = array.getIndex();
                for (int i = 0; i < dimSize; i++) {
                    array.setInt(ima.set(i), i + dataStart);
                }
                int[] data = (int[]) array.copyToNDJavaArray();
                System.out.println(data.getClass()
                        + " is ArrayInt from class Fx in line 1392.  Its first element is " + data[0]);
                out.print("\n" + name + " = " + data[0]);

                for (int i = 1; i < data.length; i++) {
                    out.print(", " + data[i]);
                }

                out.println(";");
            }
        }
    }

    /**
     * Write out miscellaneous labels to NetCDF file.
     */
    protected void writeNetCDFLabels(NetcdfFileWriteable ncfile, int graphCount, boolean writePass, Dimension dim) {
        // Labels are written only in the pass where writePass is false.
        if (!writePass) {
            for (int i = 0; i < glabelsV.size(); i++) {
                glabelsV.elementAt(i).writeNetCDF(ncfile, graphCount, i, dim);
            }
        }
    }

    /**
     * Write this graph to NetCDF.
     */
    protected int writeNetCDF(NetcdfFileWriteable ncfile, int numberGraphs, int dataStart, boolean writePass, Dimension dim) {
        return writeNetCDF(ncfile, numberGraphs, dataStart, writePass, dim, false, null);
    }

    protected int writeNetCDF(NetcdfFileWriteable ncfile, int numberGraphs, int dataStart, boolean writePass, Dimension dim, boolean asciiOnly, PrintStream out) {
        // Order: labels, datasets, whiteboard, then the graph variable. The return value is the
        // dataset count, which is also the number of indices stored under graph<N>.
        writeNetCDFLabels(ncfile, numberGraphs, writePass, dim);
        writeNetCDFData(ncfile, numberGraphs, dataStart, writePass, dim, asciiOnly, out);
        whiteboard.writeNetCDF(ncfile, writePass, dim, numberGraphs, asciiOnly, out);
        writeNetCDFValues(ncfile, numberGraphs, dataStart, writePass, "fx", dataset.size(), asciiOnly, out);
        return dataset.size();
    }

    /**
     * Makes the X and Y axes use the same scale.
     */
    protected void scaleEqualXY() {
        double scale;
        float minX;
        float minY;
        float maxX;
        float maxY;

        //begin at lower left corner
        minX = zoomXMin;
        minY = zoomFXMin;

        // The axis with the larger data span keeps its range, and the other is stretched to the
        // same data units per pixel. With a 400 x 200 px plot, X 0..100 and FX 0..10, the scale is
        // 0.25 per pixel, so FX becomes 0..50.
        if (zoomXMax - zoomXMin > zoomFXMax - zoomFXMin) {
            scale = (zoomXMax - zoomXMin) / plotArea.getWidth();
            maxX = zoomXMax;
            maxY = (float) (zoomFXMin + (scale * plotArea.getHeight()));
        } else {
            scale = (zoomFXMax - zoomFXMin) / plotArea.getHeight();
            maxX = (float) (zoomXMin + (scale * plotArea.getWidth()));
            maxY = zoomFXMax;
        }

        //adjust zoom[] value
        zoom(minX, maxX, minY, maxY);

        fireFxEvent(FxEventType.SCALE_EQUAL_XY);
    }

    /**
     * Used to autoscale the X and/or Y axes to fit all of the data.
     *
     * @param xAuto fit the X axis to values specified by user, or by the data default
     * when true
     * @param yAuto fit the Y axis to values specified by user, or by the data default
     * when true
     */
    protected void autoscale(boolean xAuto, boolean yAuto) {
        // With equal scaling, both axes are always autoscaled together.
        if (equalxy) {
            xAuto = yAuto = true;
        }

        //neatness[0]=1 (true) makes Ticks use round numbers. set false (0)
        //to make sure minmax uses the specified range.
        if (xAuto == true) {
            // Autoscaling an axis resets its zoom factor to 1, its pan to 0 and its neatness to 1.
            zoom[0] = 1;
            dataPan[0] = 0;
            neatness[0] = 1;
            XMinMax();
            float[] minmax = xAxis.computeTicks(globalXMin, globalXMax, (float) plotArea.getWidth(), 1, positiveMinimumX);
            zoomXMin = globalXMin = minmax[0];
            zoomXMax = globalXMax = minmax[1];
        }
        if (yAuto == true) {
            zoom[1] = 1;
            dataPan[1] = 0;
            neatness[1] = 1;
            YMinMax();
            float[] minmax = yAxis.computeTicks(globalFXMin, globalFXMax, (float) plotArea.getHeight(), 1, positiveMinimumFX);
            zoomFXMin = globalFXMin = minmax[0];
            zoomFXMax = globalFXMax = minmax[1];
        }

        // zooming is cleared only when both axes are autoscaled. After a single-axis autoscale of
        // a zoomed graph, the autoscaled axis shows the neat range of all its data set above, and
        // the other keeps its zoom.
        if (xAuto == true && yAuto == true) {
            zooming = false;
        }

        Data1D temp = null;
        Enumeration e = dataset.elements();
        while (e.hasMoreElements()) {
            temp = (Data1D) e.nextElement();
            temp.setZoom(zoom);
        }

        // The order matters here. Datasets get the reset zoom first, then axesMinMax computes the
        // neat ranges, and then equal scaling may stretch one axis to match the other.
        axesMinMax((float) plotArea.getWidth(), (float) plotArea.getHeight());

        if (equalxy) {
            scaleEqualXY();
        }

        fireFxEvent(FxEventType.AUTOSCALE);
    }

    /**
     * Sets the crosshair ("hairline") for an Fx. The y
     * location will be put at the top or bottom followed by a numerical
     * value of the y coordinate pointed at.
     */
    protected void setCrosshair(double x, int y, int maxY) {
        // This takes the X value directly rather than from the pointer. Mode 6 makes drawCrosshair
        // show the hairline.
        mouseUse = GraphPanel.DRAW_CROSSHAIR; //crosshair mode

        xCrosshair = x;

        // y is measured from the top, so (maxY - y) / maxY is the height fraction from the bottom;
        // below 0.5, the label goes under the plot.
        double crossVerticalScale = (double) (maxY - y) / maxY;

        //always use text on the Graph, not the ticks
        float xCrossNorm;
        float yCrossNorm;

        xCrossNorm = 0.5f;
        if (crossVerticalScale < 0.5) {
            yCrossNorm = plotOriginY - 0.15f;
        } else {
            yCrossNorm = plotOriginY + plotHeight + 0.02f;
        }

        xCrosshairValue.setLocation(xCrossNorm, yCrossNorm);

        Float tF = new Float(xCrosshair);
        String name = NumberString.fix(new String(tF.toString()), xAxis.granularity);
        xCrosshairValue.setName(name);

        //yCrosshair at top of Graph,one for each Data1D
        setYCrosshairValue(crossVerticalScale, xCrossNorm + 0.10f, yCrossNorm);
    }

    /**
     * Sets the crosshair ("hairline") for an Fx and, when the Fx is selected,
     * fires a crosshair event through the frame manager.  The y
     * location will be put at the top or bottom followed by a numerical
     * value of the y coordinate pointed at.
     */
    protected double setCrossHair(int mouseX, int mouseY, int mouseXUnit, int mouseYUnit) {
        // Both scales are fractions of the panel. The vertical one is flipped so that 0 is the
        // bottom.
        double crossHorizontalScale = (double) mouseX / getGraphPanel().getWidth();
        double crossVerticalScale = (double) (getGraphPanel().getHeight() - mouseY) / getGraphPanel().getHeight();

        //Make sure x location is within range
        double xPos = Math.min(Math.max(crossHorizontalScale, plotOriginX), plotOriginX + plotWidth);
        float xCrossNorm = 0.0f;
        float yCrossNorm = 0.0f;

        // The value label starts no further right than 80% of the way across the plot.
        xCrossNorm = Math.min(Math.max((float) xPos, plotOriginX), plotOriginX + 0.80f * plotWidth);
        // A pointer in the lower half puts the label just under the plot; one in the upper half
        // puts it just above.
        if (crossVerticalScale < 0.5) {
            yCrossNorm = plotOriginY - 0.06f;
        } else {
            yCrossNorm = plotOriginY + plotHeight + 0.02f;
        }

        xCrosshairValue.setLocation(xCrossNorm, yCrossNorm);

        //distance is the value along x axis to the value
        double distance = (xPos - plotOriginX) / plotWidth;

        //Some secondary members
        double dataScale = 0;
        double valueShown = 0;

        // Linear case: distance 0.5 on 0..10 shows 5. Logarithmic case: the value is interpolated
        // in log10 units, so 1..1000 at 0.5 gives 10^1.5, about 31.6.
        if (xAxis.getScaleStyle() == LINEAR) {
            valueShown = ((zoomXMax - zoomXMin) * (distance)) + zoomXMin;
        } else {
            dataScale = Math.log10(zoomXMax) - Math.log10(zoomXMin);
            valueShown = (dataScale * (distance)) + (Math.log10(zoomXMin));
            valueShown = Math.pow(10, valueShown);
        }

        //Now make main member,
        xCrosshair = valueShown;

        Float tF = new Float(xCrosshair);
        String name = NumberString.fix(new String(tF.toString()), xAxis.granularity);
        xCrosshairValue.setName(name);

        //fire crosshair event
        CrosshairEvent crossEvent = new CrosshairEvent(this);
        crossEvent.setCrosshairXValue((float) xCrosshair);
        // Only the selected graph sends the crosshair event to the frame manager.
        if (selected) {
            getGraphPanel().scopePanel.graphFrame.frameManager.fireCrosshairEvent(crossEvent);
        }

        //yCrosshair at top of Graph,one for each Data1D
        setYCrosshairValue(crossVerticalScale, xCrossNorm, yCrossNorm);
        return xCrosshair;
    }

    /**
     * Sets a graph's Y crosshair value.
     */
    private void setYCrosshairValue(double crossVerticalScale, float xCrossNorm, float yCrossNorm) {
        Data1D temp = null;
        Enumeration e = dataset.elements();
        while (e.hasMoreElements()) {
            temp = (Data1D) e.nextElement();
            // yCrosshair keeps the value returned by the last dataset.
            yCrosshair = temp.setCrosshair(xCrosshair, zoom, yAxis.granularity);
        }
    }

    /**
     * Returns the maximum and minimum floats of a dataset between xmin and xmax.
     */
    private float[] localMinMax(int axis, float gmin1, float gmax1) {
        float[] localminmax = new float[2];
        float[] temp = new float[2];
        // The range starts inverted so that any dataset value replaces it. With no datasets, the
        // result stays MAX_VALUE..-MAX_VALUE.
        localminmax[0] = Float.MAX_VALUE;
        localminmax[1] = -Float.MAX_VALUE;


        Data1D D = null;
        Enumeration e = dataset.elements();
        while (e.hasMoreElements()) {
            D = (Data1D) e.nextElement();
            temp = D.localMinMax(axis, gmin1, gmax1);
            if (temp[0] < localminmax[0]) {
                localminmax[0] = temp[0];
            }
            if (temp[1] > localminmax[1]) {
                localminmax[1] = temp[1];
            }
        }

        return localminmax;
    }

    /**
     * Highlights the Data1D whose legend entry is under the mouse.
     *
     * @param mouseX the x location the mouse was at.
     * @param mouseY the y location the mouse was at
     */
    protected void setDataExplore(int mouseX, int mouseY) {
        Vector ds = dataset;
        Data1D temp;
        for (Iterator i = ds.iterator(); i.hasNext();) {
            temp = (Data1D) i.next();
            // All highlights are cleared first, so at most one dataset is highlighted afterwards.
            temp.setHighlighted(false);
        }

        currentHighlight = -1; //Here so you know there are no highlighted rows
        if (legendArea.contains(mouseX, mouseY)) {
            currentHighlight = legend.getDatasetAt(mouseX, mouseY, getGraphPanel().getSize());
            // -1, or any index outside the dataset vector, highlights nothing.
            if (currentHighlight >= 0 && currentHighlight < ds.size()) {
                temp = (Data1D) ds.get(currentHighlight);
                temp.setHighlighted(true);
            }
        }

        fireFxEvent(FxEventType.DATASET_HIGHLIGHTED);
    }

    /**
     * Returns the Data1D from the points closest to the specified coordinates.
     *
     * @param tPoint The Point to find closest points to.
     * @return Data1D which contains the closest point to the specified Point.
     */
    public Data1D findClosestDataset(double[] tPoint) {
        double bestDist = Double.MAX_VALUE;
        double tempDist;
        Data1D tempD;
        Data1D bestD = null;
        Enumeration e = dataset.elements();
        while (e.hasMoreElements()) {
            tempD = (Data1D) e.nextElement();
            tempDist = tempD.shortestYDistance(tPoint);
            // Strict < keeps the earlier dataset on a tie. The result is null when there are no
            // datasets.
            if (tempDist < bestDist) {
                bestD = tempD;
                bestDist = tempDist;
            }
        }
        return bestD;
    }

    //-----------------------------------------------------------------------------------
    /**
     * Recomputes the global minimum, maximum and smallest positive values of all
     * datasets on both axes.
     */
    public void globalMinMax() {
        globalXMin = Float.POSITIVE_INFINITY;
        globalFXMin = Float.POSITIVE_INFINITY;
        positiveMinimumFX = Float.POSITIVE_INFINITY;
        positiveMinimumX = Float.POSITIVE_INFINITY;

        globalXMax = Float.NEGATIVE_INFINITY;
        globalFXMax = Float.NEGATIVE_INFINITY;

        XMinMax();
        YMinMax();

        if (equalxy) {
            scaleEqualXY();
        }
    }

    /**
     * Sets global horizontal (global initial user range defaults to autoscale)
     * boundaries of the Graph.
     */
    protected void XMinMax() {
        globalXMin = Float.POSITIVE_INFINITY;
        positiveMinimumX = Float.POSITIVE_INFINITY;

        globalXMax = Float.NEGATIVE_INFINITY;

        Data1D temp = null;
        Enumeration e = dataset.elements();
        while (e.hasMoreElements()) {
            temp = (Data1D) e.nextElement();

            if (temp.getXMin() < globalXMin) {
                globalXMin = temp.getXMin();
            }
            if (temp.getPositiveMinimumX() < positiveMinimumX) {
                positiveMinimumX = temp.getPositiveMinimumX();
            }
            if (temp.getXMax() > globalXMax) {
                globalXMax = temp.getXMax();
            }
        }
        dataXMin = globalXMin;
        dataXMax = globalXMax;
    }

    /**
     * Sets global vertical (global initial user range defaults to autoscale)
     * boundaries of the Graph.
     */
    protected void YMinMax() {
        globalFXMin = Float.POSITIVE_INFINITY;
        positiveMinimumFX = Float.POSITIVE_INFINITY;

        globalFXMax = Float.NEGATIVE_INFINITY;

        Data1D temp = null;
        Enumeration e = dataset.elements();
        while (e.hasMoreElements()) {
            temp = (Data1D) e.nextElement();
            if (temp.getFxMin() < globalFXMin) {
                globalFXMin = temp.getFxMin();
            }
            if (temp.getPositiveMinimumFX() < positiveMinimumFX) {
                positiveMinimumFX = temp.getPositiveMinimumFX();
            }
            if (temp.getFxMax() > globalFXMax) {
                globalFXMax = temp.getFxMax();
            }
        }
        //make graph start higher than its highest point
        //so text of tallest label Data1D can be displayed
        globalFXMax = globalFXMax + (0.05f * (globalFXMax - globalFXMin));

        // globalFXMax above includes 5% headroom, so FX data from 0 to 100 gives a top of 105.
        // dataYMax therefore includes the headroom as well.
        dataYMin = globalFXMin;
        dataYMax = globalFXMax;
    }

    //--------------------------------------------------
    //                write functions
    //--------------------------------------------------
    /**
     * Write the dataset to an output stream
     */
    protected void writeSequential(DataOutputStream out) {
        System.out.println(dataset.size());
        try {
            //graph type
            out.writeInt(1);

            // Stream layout: graph type 1, the elements, the dataset count, each dataset, then the
            // range. read follows the same order but starts at the name length, not at the graph
            // type.
            writeGraphElements(out);

            out.writeInt(dataset.size());
            for (int i = 0; i < dataset.size(); i++) {
                dataset.elementAt(i).writeSequential(out);
            }

            writeGraphRange(out);

        } catch (Exception e) {
            System.out.println("Could not write Fx to stream.  " + e);
        }
    }

    /**
     * Write graph elements to an output stream.
     */
    protected void writeGraphElements(DataOutputStream out) {
        try {
            //length of the name first, then the name
            int len = name.length();
            // writeBytes writes one byte per char (its low 8 bits), so the length written equals
            // the number of bytes that follow.
            out.writeInt(len);
            out.writeBytes(name);

            out.writeInt(row);
            out.writeInt(column);

            //write xAxis and yLabel
            xAxis.label.writeSequential(out);
            yAxis.label.writeSequential(out);

            //write graph title to file
            titleLabel.writeSequential(out);

            //write number of additional labels
            out.writeInt(glabelsV.size());

            //write out all additional labels
            for (int i = 0; i < glabelsV.size(); i++) {
                glabelsV.elementAt(i).writeSequential(out);
            }

            out.writeFloat(plotOriginX);
            out.writeFloat(plotOriginY);
            out.writeFloat(plotWidth);
            out.writeFloat(plotHeight);

            if (showLegendB) {
                // The legend flag is stored as int 1 or 0, and readGraphElements treats anything
                // other than 1 as false.
                out.writeInt(1);
            } else {
                out.writeInt(0);
            }
        } catch (Exception e) {
            System.out.println("Could not write Fx elements to stream.  " + e);
        }
    }

    /**
     * Write graph's axes range to an output stream.
     */
    protected void writeGraphRange(DataOutputStream out) {
        try {
            // 32 bytes: two ints, four floats and two more ints, matching what readGraphRange
            // counts.
            out.writeInt(xRangeFlag);
            out.writeFloat(xRange[0]);
            out.writeFloat(xRange[1]);
            out.writeInt(yRangeFlag);
            out.writeFloat(yRange[0]);
            out.writeFloat(yRange[1]);
            out.writeInt(getXScaleStyle());
            out.writeInt(getYScaleStyle());
        } catch (Exception e) {
            System.out.println("Could not write Fx range to stream.  " + e);
        }
    }

    //--------------------------------------------------
    //                read functions
    //--------------------------------------------------
    /**
     * Read the graph and its datasets from an input stream.
     */
    protected Exception read(DataInputStream previousIn) {

        Exception delayedException = null;

        //read Fx componets and grab number of datasets
        int n = readGraphElements(previousIn);

        for (int i = 0; i < n; i++) {
            //number of data points known only after Data1D read
            Data1D tempd = new Data1D();

            //cannot get anything except exceptions out of Data1D, so have to use object
            delayedException = tempd.read(previousIn);
            // Only the last dataset's exception is returned, and every dataset is added even after
            // an error.
            bytesRead += tempd.bytesRead;
            addDataset(tempd);
        }//end of for i loop

        //Read in xRange and yRange info
        readGraphRange(previousIn);

        // Ranges are recomputed only after the range section has been read.
        globalMinMax();

        return delayedException;
    }

    /**
     * Read the graph elements from an input stream and return the number of
     * datasets that follow.
     */
    protected int readGraphElements(DataInputStream previousIn) {
        int n = 0;

        try {
            //read length of string first
            int length = previousIn.readInt();

            // A negative length makes new byte[] throw; the catch logs it, and n stays 0.
            byte[] b = new byte[length];

            //use readfully to read the name of the Graph
            previousIn.readFully(b, 0, length);

            //create a String from bytes, 0 through len
            name = new String(b);

            //count of bytes read
            bytesRead += 4 + length;

            //setup column and row of Graph
            row = previousIn.readInt();
            column = previousIn.readInt();

            // 8 bytes for row and column.
            bytesRead += 8;

            //xLabel
            GLabel xLabel = new GLabel();
            bytesRead += xLabel.read(previousIn);
            setXLabel(xLabel);

            //yLabel
            GLabel yLabel = new GLabel();
            bytesRead += yLabel.read(previousIn);
            setYLabel(yLabel);

            //graph title
            bytesRead += titleLabel.read(previousIn);
            // The title is read into the existing title label.
            setTitleLabel(titleLabel);

            //read in number of GLabels
            int numLabels = previousIn.readInt();
            bytesRead += 4;

            for (int j = 0; j < numLabels; j++) {
                GLabel label = new GLabel();
                bytesRead += label.read(previousIn);
                addLabel(label);
            }

            plotOriginX = previousIn.readFloat();
            plotOriginY = previousIn.readFloat();
            plotWidth = previousIn.readFloat();
            plotHeight = previousIn.readFloat();

            if (previousIn.readInt() == 1) {
                showLegendB = true;
            } else {
                showLegendB = false;
            }

            //count how many datasets to be read in Fx next
            n = previousIn.readInt();
            // 24 bytes: four floats, the legend flag and the dataset count.
            bytesRead += 24;

        } catch (Exception e) {
            System.out.println("Fx::readGraphElements - exception = " + e);
        }

        //return how many datases will be read in this Graph
        return n;
    }

    /**
     * Finish reading graph range from an input stream.
     */
    protected void readGraphRange(DataInputStream previousIn) {
        try {
            //read in xRange and yRange to differentiate
            //those from a user and those from guess from computed from data range
            xRangeFlag = previousIn.readInt();
            xRange[0] = previousIn.readFloat();
            xRange[1] = previousIn.readFloat();
            yRangeFlag = previousIn.readInt();
            yRange[0] = previousIn.readFloat();
            yRange[1] = previousIn.readFloat();

            int xNumStyle = previousIn.readInt();
            int yNumStyle = previousIn.readInt();
            if (xNumStyle == LOGARITHMIC) {
                setXScaleStyle(LOGARITHMIC);
            }
            if (yNumStyle == LOGARITHMIC) {
                setYScaleStyle(LOGARITHMIC);
            }

            bytesRead += 32;
        } catch (Exception e) {
            System.out.println("Fx::readGraphRange - exception = " + e);
        }
    }

    // --------------------- Functions for Saving to XML ------------------------
    // Fx stores nothing extra in XML.

    protected String toXML() {
        return "";
    }

    protected void readXML(Element element) {
        return;
    }

    //--------------------------------------------------
    //                Miscellaneous
    //--------------------------------------------------
    /**
     * Returns Fx with no datasets.
     */
    protected Fx definition() {
        Fx G = new Fx("");

        G.name = this.name;
        G.row = this.row;
        G.column = this.column;

        G.plotOriginX = plotOriginX;
        G.plotOriginY = plotOriginY;
        G.plotWidth = plotWidth;
        G.plotHeight = plotHeight;

        // The axes, title label, additional labels and whiteboard are the same objects as in this
        // Fx, not copies. No datasets are included.
        G.xAxis = xAxis;
        G.yAxis = yAxis;
        G.titleLabel = titleLabel;

        G.showLegendB = showLegendB;

        Enumeration e = glabelsV.elements();
        while (e.hasMoreElements()) {
            G.addLabel((GLabel) e.nextElement());
        }

        G.whiteboard = this.whiteboard;
        return G;
    }

    /**
     * Adds copies of this Fx's Data1D definitions to a different Fx instance.
     */
    protected void definitionDatasets(Fx G) {
        Data1D temp1 = null;
        for (int i = 0; i < dataset.size(); i++) {
            temp1 = dataset.elementAt(i);
            // G.addDataset updates G's ranges; the globalMinMax call below recomputes this Fx's
            // ranges.
            G.addDataset(new Data1D(temp1.name, temp1.nPoints, temp1.x, temp1.fx));
        }
        globalMinMax();
    }

    /**
     * Controls whether the Fx is "selected" or not. When selected,
     * a dashed rectangle is drawn surrounding the drawing area of the
     * Fx for easy identification.
     *
     * @param t set true to select
     */
    protected void setSelected(boolean t) {
        selected = t;
    }

    /**
     * Returns whether a Fx is selected or not.
     */
    protected boolean isSelected() {
        return selected;
    }

    /**
     * Computes the rectangle inside which plotting occurs in the GraphPanel.
     */
    protected void setPlotArea() {
        if (getGraphPanel() != null) {
            float x = plotOriginX * getGraphPanel().getWidth();
            // Plot fractions count from the bottom, and screen pixels from the top. With origin
            // 0.12, 0.14, size 0.66 x 0.78 and a 500 x 500 panel, the plot is at 60, 40 with size
            // 330 x 390.
            float y = ((1 - plotOriginY) - plotHeight) * getGraphPanel().getHeight();
            float w = plotWidth * getGraphPanel().getWidth();
            float h = plotHeight * getGraphPanel().getHeight();
            plotArea = new Rectangle2D.Float(x, y, w, h);
        }
    }

    /**
     * Computes the zoom rectangles in the GraphPanel.
     */
    protected void setZoomArea() {
        // zoomRectangle is transient, so it is null after deserialization; this check covers that
        // case.
        if (getGraphPanel() != null && zoomRectangle != null) {
            float x = zoomRectangle.ux * getGraphPanel().getWidth();
            float y = ((1 - zoomRectangle.uy) - zoomRectangle.uh) * getGraphPanel().getHeight();
            float w = zoomRectangle.uw * getGraphPanel().getWidth();
            float h = zoomRectangle.uh * getGraphPanel().getHeight();
            zoomArea = new Rectangle2D.Float(x, y, w, h);
            // zoomArea2 is one pixel larger than zoomArea on every side.
            zoomArea2 = new Rectangle2D.Float(x - 1, y - 1, w + 2, h + 2);
            DrawRectangle newRect = this.getBoundingZoomRectangle(zoomRectangle);
            zoomAreaBounds = null;
            // zoomAreaBounds stays null unless the rectangle needed correcting, and drawZoom draws
            // the dashed outline only in that case.
            if (!lightDrawRectangleEquals(zoomRectangle, newRect)) {
                x = newRect.ux * getGraphPanel().getWidth();
                y = ((1 - newRect.uy) - newRect.uh) * getGraphPanel().getHeight();
                w = newRect.uw * getGraphPanel().getWidth();
                h = newRect.uh * getGraphPanel().getHeight();
                zoomAreaBounds = new Rectangle2D.Float(x, y, w, h);
            }
        }
    }

    /**
     * Computes the rectangle inside which the legend text is placed.
     */
    protected void setLegendArea() {
        if (getGraphPanel() != null && legend != null) {
            float x = legend.originX * getGraphPanel().getWidth();
            float y = ((1 - legend.originY)) * getGraphPanel().getHeight();
            float w = legend.width * getGraphPanel().getWidth();
            float h = legend.height * getGraphPanel().getHeight();
            legendArea = new Rectangle2D.Float(x, y, w, h);
        }
    }

    protected void drawCrosshairXValue(Graphics g, Graphics2D g2, java.awt.Dimension window) {
        //draw label value of crosshair(could be right,bottom or left of screen)
        xCrosshairValue.draw(g, g2, window);
    }

    /**
     * If <classname>crosshair</classname> is activated by the user then set all
     * <classname> Data1D </classname> crosshair attributes.
     */
    protected void drawCrosshair(Graphics g, Graphics2D g2, java.awt.Dimension window) {
        // Mode 6 is the crosshair mode. In any other mode, every dataset's crosshair is turned
        // off.
        if (mouseUse == GraphPanel.DRAW_CROSSHAIR) {
            drawCrosshairXValue(g, g2, window);
        } // end if mouseUse
        Data1D llst = null;
        Enumeration e = dataset.elements();
        while (e.hasMoreElements()) {
            llst = (Data1D) e.nextElement();
            if (mouseUse == GraphPanel.DRAW_CROSSHAIR) {
                llst.setGraphics(g);
                llst.showCrosshair(true);
                llst.setCrosshair(xCrosshair, zoom, yAxis.granularity);
            } else {
                llst.showCrosshair(false);
            }
        }
    }

    /**
     * Actually draw the rectangle.
     */
    protected void drawPlotArea(Graphics2D g2) {
        //draws the plot plotArea rectangle of Graph
        if (plotArea.getHeight() < 180) { // if plotHeight is not that big
            // Plots less than 180 px high get a gray frame instead of a black one.
            g2.setColor(Color.gray);
        } else {
            g2.setColor(Color.black);
        }
        g2.draw(plotArea);
    }

    /**
     * If the Fx is selected, draw the selected dashed
     * rectangle around the Fx.
     */
    protected void drawSelectArea(Graphics2D g2) {
        //draw dashed rectangle if selected
        if (selected) {
            //set drawing color
            g2.setColor(colors[4]);

            //dashes
            float[] dash = {30, 10, 10, 10};

            //apply new stroke and draw rectangle
            g2.setStroke(new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dash, 0.0f));
            if (selectRectangle != null) {
                g2.draw(selectRectangle);
            }

            //restore the stroke
            g2.setStroke(new BasicStroke(1));
        }
    }

    /**
     * Initialize the stuff needed for drawing a graph.
     */
    protected void drawInit(Graphics g, Graphics2D g2) {
        setPlotArea();
        setLegendArea();
        //compute min and max of the axes, using the pixel size of the plot
        axesMinMax((float) plotArea.getWidth(), (float) plotArea.getHeight());

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    /**
     * Draws the X and Y axes.
     */
    protected void drawAxes(Graphics g, Graphics2D g2, java.awt.Dimension window) {
        xAxis.draw(g, g2, window, (Rectangle2D.Float) plotArea, zoomXMin, zoomXMax);
        yAxis.draw(g, g2, window, (Rectangle2D.Float) plotArea, zoomFXMin, zoomFXMax);
    }

    /**
     * Draws labels on top of image.
     */
    protected void drawLabels(Graphics g, Graphics2D g2, java.awt.Dimension window) {
        titleLabel.drawCentered(g, g2, window);

        //draw other labels
        Enumeration e = glabelsV.elements();
        while (e.hasMoreElements()) {
            ((GLabel) e.nextElement()).draw(g, g2, window);
        }
    }

    /**
     * Draw zoom rectangle.
     */
    protected void drawZoom(Graphics g, Graphics2D g2) {
        //save clip area
        Rectangle r = g2.getClipBounds();

        // The clip is narrowed to the plot here. The saved clip is restored at the end so that
        // later steps can draw outside the plot.
        g2.clipRect((int) plotArea.getX(), (int) plotArea.getY(), (int) plotArea.getWidth(), (int) plotArea.getHeight());
        if (mouseUse == GraphPanel.DRAW_ZOOM) { //zoom mode
            setZoomArea();
            // Check to see if bounds need to be drawn
            if (zoomAreaBounds != null) {
                g2.setColor(colors[1]);
                //set the appropriate thickness
                BasicStroke st = (BasicStroke) g2.getStroke();

                float[] dash = {5};
                g2.setStroke(new BasicStroke(st.getLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));

                g2.draw(zoomAreaBounds);
                //restore the stroke
                g2.setStroke(st);
            }
            g2.setColor(colors[0]);
            g2.draw(zoomArea);
        }

        //restore clipping
        g2.setClip(r);
    }

    /**
     * Draw the legend if showLegend is set to true.
     */
    protected void drawLegend(Graphics g, Graphics2D g2, java.awt.Dimension window) {
        if (showLegendB) {
            if (colorPoints) {
                // A placeholder title only when the legend has none; the scale is labelled by it.
                if (legend.getTitle().isEmpty()) legend.addTitle("title goes here");
                java.util.List gradientColors = cg.getColors();
                Vector colorVector = new Vector(gradientColors);
                float[] pointArray = cg.getPointArray();
                // There is one ratio per gradient segment, its length over the full range. Points
                // 0, 25, 100 on 0..100 give 0.25 and 0.75.
                float[] pointRatios = new float[pointArray.length - 1];
                float min = cg.getRangeMin();
                float max = cg.getRangeMax();
                float range = max - min;
                for (int i = 0; i < pointArray.length - 1; i++) {
                    pointRatios[i] = (pointArray[i + 1] - pointArray[i]) / range;
                }
                legend.vMin = min;
                legend.vMax = max;
                legend.width = 0.08f;
                //Make a generic data line
                Data1D leLine = dataset.elementAt(0);
                // The first dataset is passed as the sample line, so this branch needs at least
                // one dataset.
                legend.draw(g, g2, window, colorVector, null, pointRatios, leLine);
            } else { // It's not a plot with color points along a line, so do the legend as normal
                legend.draw(g, g2, plotHeight, window, dataset);
            }
        }
    }

    protected void drawPlot(Graphics g, Graphics2D g2, java.awt.Dimension window, float graphXMin, float graphXMax, float graphYMin,
            float graphYMax, float XRange, float YRange) {

        //save clip area
        Rectangle r = g2.getClipBounds();

        //make clip area exclude legend and axes area
        g2.clipRect((int) plotArea.getX(), (int) plotArea.getY(), (int) plotArea.getWidth(), (int) plotArea.getHeight());

        //save original transform
        AffineTransform old_at = g2.getTransform();

        //when zooming, the centers of both plotAreas coincide. Any difference in values is
        //produced by translation.
        int transX = (int) ((dataPan[0] * plotArea.getWidth()) / XRange);
        // The pan is turned into pixels as plot size over viewed span: a pan of 5 on a 50-unit
        // view across 400 px is 40 px. Y is negated because pixels grow downward.
        int transY = (int) ((-dataPan[1] * plotArea.getHeight()) / YRange);

        //move the origin to the center of the plot area
        g2.translate(plotArea.getX() + plotArea.getWidth() / 2, plotArea.getY() + plotArea.getHeight() - plotArea.getHeight() / 2);

        //translate by the pan in pixels
        g2.translate(-transX, -transY);

        //zoom
        g2.scale(zoom[0], -zoom[1]);

        //keep 1 pixel wide line and scale down every plotting beyond that size
        float scaleDown = Math.min((Math.max(0.01f, 1 / (float) zoom[0])), (Math.max(0.01f, 1 / (float) zoom[1])));
        // The stroke width is divided by the larger zoom factor so that lines stay about one pixel
        // wide after scaling; zoom 4 gives 0.25. The 0.01 floor stops the thinning at a zoom of
        // 100.
        g2.setStroke(new BasicStroke(scaleDown));

        Data1D temp = null;
        Enumeration e2 = dataset.elements();
        while (e2.hasMoreElements()) {
            temp = (Data1D) e2.nextElement();
            // Datasets are drawn in vector order, so later ones paint over earlier ones.
            temp.draw(g2, (Rectangle2D.Float) plotArea, graphXMin, graphXMax, graphYMin, graphYMax, xAxis.getScaleStyle(),
                    yAxis.getScaleStyle());
        }

        //restore saved transform
        g2.setTransform(old_at);
        //restore the stroke
        g2.setStroke(new BasicStroke(1));

        //restore clipping
        g2.setClip(r);

    }

    protected void drawWhiteBoard(Graphics g, Graphics2D g2, java.awt.Dimension window, float graphXMin, float graphXMax, float graphYMin,
            float graphYMax, float XRange, float YRange) {
        Rectangle r = g2.getClipBounds();

        //make clip area exclude legend and axes area
        g2.clipRect((int) plotArea.getX(), (int) plotArea.getY(), (int) plotArea.getWidth(), (int) plotArea.getHeight());

        //save original transform
        AffineTransform old_at = g2.getTransform();

        //when zooming, the centers of both plotAreas coincide. Any difference in values is
        //produced by translation.
        int transX = (int) ((dataPan[0] * plotArea.getWidth()) / XRange);
        int transY = (int) ((-dataPan[1] * plotArea.getHeight()) / YRange);

        //move the origin to the center of the plot area
        g2.translate(plotArea.getX() + plotArea.getWidth() / 2, plotArea.getY() + plotArea.getHeight() - plotArea.getHeight() / 2);

        //translate by the pan in pixels
        g2.translate(-transX, -transY);

        //zoom
        g2.scale(zoom[0], -zoom[1]);

        //keep 1 pixel wide line and scale down every plotting beyond that size
        float scaleDown = Math.max(0.01f, 1 / (float) zoom[0]);
        // Here only the X zoom sets the stroke width.
        g2.setStroke(new BasicStroke(scaleDown));

        whiteboard.draw(g2, window, (Rectangle2D.Float) plotArea, graphXMin, graphXMax, graphYMin, graphYMax);

        //restore saved transform
        g2.setTransform(old_at);

        //restore the stroke
        g2.setStroke(new BasicStroke(1));

        g2.setClip(r);
    }

    /**
     * Central draw method. If it was declared private then problems might occur
     * with polymorphism. The same Graphics must be passed through with
     * paintComponent if Graphics object is to be overriden by a generic
     * Fx.
     *
     * @see GraphPanel
     */
    protected void draw(Graphics g, Graphics2D g2) {
        // Nothing is drawn until setGraphPanel has supplied a panel.
        if (getGraphPanel() == null) {
            return;
        }
        java.awt.Dimension window = getGraphPanel().getSize();
        // drawInit must run first. It rebuilds plotArea and legendArea for the current panel size,
        // and it rebuilds the ranges every later step reads.
        drawInit(g, g2);

        //if user has not set graph min and max
        //then use default min and max found by minmax
        //for actual min and max use global(computed min and max)
        float graphXMin = globalXMin;
        float graphXMax = globalXMax;
        float graphYMin = globalFXMin;
        float graphYMax = globalFXMax;

        //the viewed range of each axis
        float trueXZoomRating = zoomXMax - zoomXMin;
        float trueYZoomRating = zoomFXMax - zoomFXMin;

        //change axis to log scale
        if (xAxis.getScaleStyle() == LOGARITHMIC) {
            // On logarithmic axes the plot bounds and viewed span are passed in log10 units. A
            // global minimum of 0 or less gives -Infinity or NaN.
            graphXMin = (float) Math.log10(globalXMin);
            graphXMax = (float) Math.log10(globalXMax);
            trueXZoomRating = (float) (Math.log10(zoomXMax) - Math.log10(zoomXMin));
        }
        if (yAxis.getScaleStyle() == LOGARITHMIC) {
            graphYMin = (float) Math.log10(globalFXMin);
            graphYMax = (float) Math.log10(globalFXMax);
            trueYZoomRating = (float) (Math.log10(zoomFXMax) - Math.log10(zoomFXMin));
        }

        // ----------------------- All drawings ---------------------------
        drawCrosshair(g, g2, window);         //if mouse>0 then draw this
        // Later steps paint over earlier ones: the plot and whiteboard come first, then the axes,
        // labels, zoom rectangle and legend on top.
        drawPlotArea(g2);                 //just draw the rectangles
        drawPlot(g, g2, window, graphXMin, graphXMax, graphYMin, graphYMax, trueXZoomRating,
                trueYZoomRating);
        drawWhiteBoard(g, g2, window, graphXMin, graphXMax, graphYMin, graphYMax, trueXZoomRating,
                trueYZoomRating);
        drawAxes(g, g2, window);      //draw innerticks and ticks in GXAxis and GYAxis
        drawLabels(g, g2, window);    //draw labels
        drawZoom(g, g2);              //zoom rectangle
        drawLegend(g, g2, window);
    }

    /**
     * Set the column for the Fx.
     */
    public void setColumn(int column) {
        this.column = column;
    }

    /**
     * Sets the row for the Fx.
     */
    public void setRow(int row) {
        this.row = row;
    }

    /**
     * Grab the height of plot.
     */
    public float getPlotHeight() {
        return plotHeight;
    }

    /**
     * Set the plot height for the Fx.
     */
    public void setPlotHeight(float plotHeight) {
        this.plotHeight = plotHeight;
    }

    /**
     * Grab the plot horizontal origin of plot.
     */
    public float getPlotOriginX() {
        return plotOriginX;
    }

    /**
     * Set the plot horizontal origin for the Fx.
     */
    public void setPlotOriginX(float plotOriginX) {
        this.plotOriginX = plotOriginX;
    }

    /**
     * Grab the plot vertical origin of plot.
     */
    public float getPlotOriginY() {
        return plotOriginY;
    }

    /**
     * Set the plot vertical origin for the Fx.
     */
    public void setPlotOriginY(float plotOriginY) {
        this.plotOriginY = plotOriginY;
    }

    /**
     * Grab the width of plot.
     */
    public float getPlotWidth() {
        return plotWidth;
    }

    /**
     * Set the plot width for the Fx.
     */
    public void setPlotWidth(float plotWidth) {
        this.plotWidth = plotWidth;
    }

    /**
     * Check if this Fx can have logarithmic axes.
     *
     * @return true if the Fx has at least one dataset
     */
    public boolean canHaveLogAxes() {
        return dataset.size() > 0;
    }

    /**
     * Checks to make sure that a zoom rectangle lies within usable bounds.
     * Returns the modified zoom rectangle
     */
    public DrawRectangle getBoundingZoomRectangle(DrawRectangle origRect) {
        DrawRectangle correctedRect = new DrawRectangle(origRect);
        boolean rectModified = false;

        //Repair rect if it isn't within bounds.
        float xLow, xHigh, yLow, yHigh;
        // The rectangle edges are converted to data values, in log10 units on a logarithmic axis,
        // so the corrections below work in decades.
        xLow = this.valueFromUnitOffset(correctedRect.ux, this.plotOriginX, this.plotWidth,
                this.zoomXMin, this.zoomXMax, this.xAxis.getScaleStyle());
        xHigh = this.valueFromUnitOffset(correctedRect.ux + correctedRect.uw, this.plotOriginX,
                this.plotWidth, this.zoomXMin, this.zoomXMax, this.xAxis.getScaleStyle());
        yLow = this.valueFromUnitOffset(correctedRect.uy, this.plotOriginY, this.plotHeight,
                this.zoomFXMin, this.zoomFXMax, this.yAxis.getScaleStyle());
        yHigh = this.valueFromUnitOffset(correctedRect.uy + correctedRect.uh, this.plotOriginY,
                this.plotHeight, this.zoomFXMin, this.zoomFXMax, this.yAxis.getScaleStyle());

        // With equal scaling, the rectangle keeps the current FX-per-X ratio: the longer side
        // stays and the other is fitted to it. Which edge stays anchored depends on the drag
        // direction, found by comparing the position with uOriginalx or uOriginaly.
        if (this.equalxy) {
            double scale = (this.zoomFXMax - this.zoomFXMin) / (this.zoomXMax - this.zoomXMin);
            if ((xHigh - xLow) > (yHigh - yLow)) {
                if ((correctedRect.uy == correctedRect.uOriginaly) && (correctedRect.uh != 0)) {
                    yHigh = (float) scale * (xHigh - xLow) + yLow;
                } else {
                    yLow = yHigh - ((float) scale * (xHigh - xLow));
                }
            } else {
                if (correctedRect.ux >= correctedRect.uOriginalx) {
                    xHigh = (float) ((yHigh - yLow) / scale) + xLow;
                } else {
                    xLow = xHigh - (float) ((yHigh - yLow) / scale);
                }
            }

            rectModified = true;
        } else {
            // A logarithmic zoom rectangle must span at least one decade. 10..50 (log10 1..1.7)
            // becomes 10..100 when dragged rightwards, or about 5..50 when dragged leftwards.
            if ((this.xAxis.getScaleStyle() == LOGARITHMIC) && (!canZoomRange(xLow, xHigh))) {
                if (correctedRect.ux >= correctedRect.uOriginalx) {
                    xHigh = xLow + 1;
                } else {
                    xLow = xHigh - 1;
                }

                rectModified = true;
            }

            if ((this.yAxis.getScaleStyle() == LOGARITHMIC) && (!canZoomRange(yLow, yHigh))) {
                if ((correctedRect.uy == correctedRect.uOriginaly) && (correctedRect.uh != 0)) {
                    yHigh = yLow + 1;
                } else {
                    yLow = yHigh - 1;
                }

                rectModified = true;
            }
        }

        // Only a corrected rectangle is converted back. An unchanged one keeps its exact float
        // values, so lightDrawRectangleEquals finds it equal to the original.
        if (rectModified) {
            //Recalculate rectangle position.
            correctedRect.ux = this.unitOffsetFromValue(xLow, this.plotOriginX, this.plotWidth,
                    this.zoomXMin, this.zoomXMax, this.xAxis.getScaleStyle());
            correctedRect.uw = this.unitOffsetFromValue(xHigh, this.plotOriginX, this.plotWidth,
                    this.zoomXMin, this.zoomXMax, this.xAxis.getScaleStyle()) - correctedRect.ux;
            correctedRect.uy = this.unitOffsetFromValue(yLow, this.plotOriginY, this.plotHeight,
                    this.zoomFXMin, this.zoomFXMax, this.yAxis.getScaleStyle());
            correctedRect.uh = this.unitOffsetFromValue(yHigh, this.plotOriginY, this.plotHeight,
                    this.zoomFXMin, this.zoomFXMax, this.yAxis.getScaleStyle()) - correctedRect.uy;
        }

        return correctedRect;
    }

    /**
     * Maps a fraction of the panel to a data value by linear interpolation across the plot; on a
     * logarithmic axis the result stays in log10 units. With origin 0.12, length 0.66 and offset
     * 0.45, the point is halfway across, giving 5 on 0..10, or 1 (meaning 10) on 1..100.
     */
    protected float valueFromUnitOffset(float offsetValue, float origin, float length, float minData, float maxData, int scaleType) {
        float min = minData;
        float max = maxData;

        if (scaleType == LOGARITHMIC) {
            min = (float) Math.log10(minData);
            max = (float) Math.log10(maxData);
        }

        return ((offsetValue - origin) / length) * (max - min) + min;
    }

    /**
     * This is the inverse of valueFromUnitOffset. On a logarithmic axis, val must already be in
     * log10 units.
     */
    protected float unitOffsetFromValue(float val, float origin, float length, float minData, float maxData, int scaleType) {
        float value = val;
        float min = minData;
        float max = maxData;

        if (scaleType == LOGARITHMIC) {
            min = (float) Math.log10(minData);
            max = (float) Math.log10(maxData);
        }

        return ((value - min) / (max - min)) * length + origin;
    }

    /**
     * Converts panel coordinates to plotting data coordinates.  It returns null
     * if the point is not within the plot area.
     */
    public Point2D.Float panelToData(int screenX, int screenY) {
        // Returns null outside the plot area, and needs a GraphPanel. Panel Y grows downward, so 1
        // - unitY is the fraction measured from the bottom.
        if (!plotArea.contains(screenX, screenY)) {
            return null;
        }
        //First convert to unit data points.
        float unitX = (float) screenX / getGraphPanel().getWidth();
        float unitY = (float) screenY / getGraphPanel().getHeight();
        float valX = valueFromUnitOffset(unitX, this.plotOriginX, this.plotWidth, this.zoomXMin, this.zoomXMax,
                this.xAxis.getScaleStyle());
        float valY = valueFromUnitOffset(1f - unitY, this.plotOriginY, this.plotHeight, this.zoomFXMin, this.zoomFXMax,
                this.yAxis.getScaleStyle());

        //Exponentiate back if our axes are in log mode.
        if (xAxis.getScaleStyle() == LOGARITHMIC) {
            // valueFromUnitOffset left logarithmic axes in log10 units, so raise 10 to them to get
            // data values back.
            valX = (float) Math.pow(10, valX);
        }
        if (yAxis.getScaleStyle() == LOGARITHMIC) {
            valY = (float) Math.pow(10, valY);
        }

        return new Point2D.Float(valX, valY);
    }

    /**
     * Converts data coordinates to panel coordinates.  It returns null if the
     * converted point is not actually a position within the plot window.
     */
    public Point2D.Float dataToPanel(float valX, float valY) {
        return dataToPanel(valX, valY, true);
    }

    /**
     * Converts data coordinates to panel coordinates.
     *
     * @param valX x-value of data coordinates
     * @param valY y-value of data coordinates.
     * @param boundCheck indicates whether or not the function needs to return null if the
     * converted point is not actually a position within the plot window.
     * @return A mapped point in panel coordinates.
     */
    public Point2D.Float dataToPanel(float valX, float valY, boolean boundCheck) {
        //If our graph is logarithmic, convert to base-10 log.
        if (xAxis.getScaleStyle() == LOGARITHMIC) {
            // Log of the value is taken because unitOffsetFromValue expects log10 units on a
            // logarithmic axis. Math.log gives -Infinity for 0 and NaN for negative values.
            valX = (float) (Math.log(valX) / Math.log(10));
        }
        if (yAxis.getScaleStyle() == LOGARITHMIC) {
            valY = (float) (Math.log(valY) / Math.log(10));
        }

        float unitX = unitOffsetFromValue(valX, this.plotOriginX, this.plotWidth, this.zoomXMin, this.zoomXMax,
                this.xAxis.getScaleStyle());
        float unitY = unitOffsetFromValue(valY, this.plotOriginY, this.plotHeight, this.zoomFXMin, this.zoomFXMax,
                this.yAxis.getScaleStyle());

        float panelX = unitX * getGraphPanel().getWidth();
        // Fractions count from the bottom and pixels from the top, so the Y fraction is flipped
        // back.
        float panelY = (1f - unitY) * getGraphPanel().getHeight();
        if (boundCheck) {
            if (!plotArea.contains(panelX, panelY)) {
                return null;
            }
        }

        return new Point2D.Float(panelX, panelY);
    }

    /**
     * True when the two values, in log10 units, are at least one decade apart.
     */
    private boolean canZoomRange(float val1, float val2) {
        return (Math.abs(val2 - val1) >= 1);
    }

    private boolean lightDrawRectangleEquals(DrawRectangle rect1, DrawRectangle rect2) {
        // Compares position and size only, using exact float equality.
        return (rect1.ux == rect2.ux && rect1.uy == rect2.uy && rect1.uw == rect2.uw && rect1.uh == rect2.uh);
    }

    public void updateZoomRectangle() {
        // Only a moved rectangle is checked, and it is replaced only when the correction changed
        // its position or size.
        if (this.zoomRectangle.getTranslateX() != 0 || this.zoomRectangle.getTranslateY() != 0) {
            DrawRectangle correctedRect = this.getBoundingZoomRectangle(this.zoomRectangle);
            if (!lightDrawRectangleEquals(correctedRect, zoomRectangle)) {
                this.zoomRectangle = correctedRect;
            }
        }
    }

    /**
     * Checks to see if a zoom can execute OK.
     *
     * @param zoomAmt
     */
    public boolean canZoom(double[] zoomAmt) {
        //Check if our x scale style is log.
        if (this.xAxis.getScaleStyle() != LINEAR) {
            // Only logarithmic axes are checked; a linear zoom is always allowed. A false result
            // makes tryZoom show a warning instead of zooming.
            double temp = Math.pow(10, Math.log10(zoomXMax) - Math.log10(zoomXMin));
            float newRange = (float) (temp / zoomAmt[0]);
            if (!canZoomRange((float) (Math.log10(zoomXMin) + Math.log10(newRange / 2.0f)), (float) (Math
                    .log10(zoomXMax) - Math.log10(newRange / 2.0f)))) {
                return false;
            }
        }

        //Now check for y.
        if (this.yAxis.getScaleStyle() != LINEAR) {
            double temp = Math.pow(10, Math.log10(zoomFXMax) - Math.log10(zoomFXMin));
            float newRange = (float) (temp / zoomAmt[1]);
            if (!canZoomRange((float) (Math.log10(zoomFXMin) + Math.log10(newRange / 2.0f)), (float) (Math
                    .log10(zoomFXMax) - Math.log10(newRange / 2.0f)))) {
                return false;
            }


        }

        return true;
    }

    /**
     * Checks to see if we have sufficient precision for this translation.
     */
    public boolean hasPrecisionFor(double xTranslate, double yTranslate) {
        //Have to check the range for both x and y.
        if (xAxis.getScaleStyle() != LINEAR) {
            // Only logarithmic axes can fail this check.
            if (!this.validTranslation(this.zoomXMin, this.zoomXMax, xTranslate)) {
                return false;
            }
        }

        if (yAxis.getScaleStyle() != LINEAR) {
            if (!this.validTranslation(this.zoomFXMin, this.zoomFXMax, yTranslate)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns whether a requested translation stays within float precision
     */
    private boolean validTranslation(float min, float max, double shift) {
        // The limits are the float exponent range, about -44.85 to 38.53 in log10. A shift that
        // would move either end of the view past them is refused.
        double minPow = Math.log10(Float.MIN_VALUE);
        double maxPow = Math.log10(Float.MAX_VALUE);
        double distance = shift * (Math.log10(max) - Math.log10(min));

        if ((Math.log10(min) + distance) < minPow) {
            return false;
        } else if ((Math.log10(max) + distance) > maxPow) {
            return false;
        }

        return true;
    }

    public boolean excludesValues() {
        Data1D tempd = null;
        Enumeration e = dataset.elements();
        while (e.hasMoreElements()) {
            tempd = (Data1D) e.nextElement();

            // Only strictly negative minimums count here; a dataset whose minimum is 0 is not
            // reported.
            if (xAxis.getScaleStyle() == LOGARITHMIC && tempd.getXMin() < 0) {
                return true;
            }

            if (yAxis.getScaleStyle() == LOGARITHMIC && tempd.getFxMin() < 0) {
                return true;
            }
        }

        return false;
    }

    //listener/beaner methods
    /**
     * Add a listener for Fx events.
     */
    public void addFxEventListener(FxEventListener o) {
        if (listeners == null) {
            listeners = new EventListenerList();
        }
        if (!isRegisteredFxEventListener(o)) {
            listeners.add(FxEventListener.class, o);
        }
    }

    public void removeFxEventListener(FxEventListener o) {
        if (listeners == null) {
            listeners = new EventListenerList();
        }
        listeners.remove(FxEventListener.class, o);
    }

    public boolean isRegisteredFxEventListener(FxEventListener o) {
        Object[] allListeners = listeners.getListenerList();
        // EventListenerList stores pairs of class and listener, so listeners sit at odd indices. A
        // listener is registered at most once, judged by identity.
        for (int i = 0; i < allListeners.length; i = i + 2) {
            if (allListeners[i + 1] == o) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fires an Fx event of the given type; zoom, autoscale and translation
     * events carry the viewed axis ranges.
     */
    protected void fireFxEvent(FxEventType type) {
        FxEvent event = new FxEvent(this, type);
        switch (type) {
            case ZOOM:
            case AUTOSCALE:
            case TRANSLATION:
                // Only zoom, autoscale and translation events carry the viewed ranges.
                event.xAxisMin = zoomXMin;
                event.xAxisMax = zoomXMax;
                event.yAxisMin = zoomFXMin;
                event.yAxisMax = zoomFXMax;
                break;
            default:
        }
        fireFxEvent(event);
    }

    protected void fireFxScaleStyleChangeEvent(int which, int scaleStyle) {
        FxScaleStyleChangeEvent e = new FxScaleStyleChangeEvent(this, which, scaleStyle);
        fireFxEvent(e);
    }

    protected void fireFxEvent(FxEvent e) {
        if (listeners == null) {
            listeners = new EventListenerList();
        }
        Object[] allListeners = listeners.getListenerList();
        for (int i = 0; i < allListeners.length; i = i + 2) {
            if (allListeners[i] == FxEventListener.class) {
                ((FxEventListener) allListeners[i + 1]).fxEventOccurred(e);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// Expert options ///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //equal x,y axis scaling option turn on/off
    public boolean isEqualXY() {
        return equalxy;
    }

    public void setEqualXY(boolean b) {
        equalxy = b;
        if (equalxy) {
            scaleEqualXY();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////// Inner classes ////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static class State {

        protected float[] xRange = null;
        protected float[] yRange = null;
        protected int[] neatness = null;
        protected int xScaleStyle = LINEAR;
        protected int yScaleStyle = LINEAR;

        protected State(float[] xRange, float[] yRange, int xScaleStyle, int yScaleStyle, int[] neatness) {
            // The arrays are cloned so that later changes to the Fx do not alter a saved State.
            this.xRange = xRange.clone();
            this.yRange = yRange.clone();
            this.xScaleStyle = xScaleStyle;
            this.yScaleStyle = yScaleStyle;
            this.neatness = neatness.clone();
        }
    }

    /**
     * Returns the current axis ranges, scale styles and neatness.
     */
    public State getState() {
        State state = new State(getXRange(), getYRange(), getXScaleStyle(), getYScaleStyle(), this.neatness);

        return state;
    }

    /**
     * Restores axis ranges, scale styles and neatness from a State.
     */
    public void setState(State state) {
        // setXRange and setYRange set the range flags, so the scale style changes autoscale to the
        // saved ranges. The flags are cleared only after axesMinMax, so a later autoscale returns
        // to the data range. The scale style changes do nothing on an empty graph.
        setXRange(state.xRange[0], state.xRange[1]);
        setYRange(state.yRange[0], state.yRange[1]);
        setXScaleStyle(state.xScaleStyle);
        setYScaleStyle(state.yScaleStyle);
        // Neatness is restored after the autoscale inside setXScaleStyle, which sets it to 1.
        this.neatness = state.neatness.clone();
        this.axesMinMax((float) plotArea.getWidth(), (float) plotArea.getHeight());
        this.xRangeFlag = 0;
        this.yRangeFlag = 0;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// Event handling ////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    protected GraphPanel getGraphPanel() {
        return graphPanel;
    }

    @Override
    public void graphEventOccurred(GraphEvent e) {
        switch (e.getType()) {
            case KEY_PRESSED:
                handleKeyPress((GraphKeyPressedEvent) e);
                break;
            case SIZE_CHANGE:
                // After a resize, the pixel areas are rebuilt from the unit fractions. Equal
                // scaling is recomputed because the plot's pixel aspect has changed.
                setLegendArea();
                setPlotArea();
                setZoomArea();
                if (equalxy) {
                    scaleEqualXY();
                }
                break;
        }
    }

    @Override
    public void dataEventOccurred(DataEvent e) {
    }

    protected void handleKeyPress(GraphKeyPressedEvent e) {
        GraphPanel source = (GraphPanel) e.getSource();
        KeyEvent ke = e.getKeyEvent();

        //make sure we set the graph panel as the selected object
        source.setSelected(true);
        switch (ke.getKeyCode()) {
            //Translations
            case KeyEvent.VK_UP:
                // Arrow keys pan by 5% of the viewed span, so UP moves FX 0..100 to 5..105.
                tryTranslation(source, 0.00, 0.05);
                break;
            case KeyEvent.VK_DOWN:
                tryTranslation(source, 0.00, -0.05);
                break;
            case KeyEvent.VK_LEFT:
                tryTranslation(source, -0.05, 0.00);
                break;
            case KeyEvent.VK_RIGHT:
                tryTranslation(source, 0.05, 0.00);
                break;
            case KeyEvent.VK_PLUS:
            case KeyEvent.VK_EQUALS:
                // + and = zoom in by 2 and - zooms out by 2, both about the view center.
                tryZoom(source, new double[]{2.00, 2.00});
                break;
            case KeyEvent.VK_MINUS:
                tryZoom(source, new double[]{0.50, 0.50});
                break;
            case KeyEvent.VK_A:
                autoscale(true, true);
                break;
            case KeyEvent.VK_X:
                autoscale(true, false);
                break;
            case KeyEvent.VK_Y:
                autoscale(false, true);
                break;
        }
    }

    protected void tryTranslation(Component parent, double xTranslate, double yTranslate) {
        // A pan that would push a logarithmic axis past float range shows a warning instead of
        // moving.
        if (!hasPrecisionFor(xTranslate, yTranslate)) {
            JOptionPane.showInternalMessageDialog(parent, "Zoom precision reached", "ElVis zoom warning",
                    JOptionPane.WARNING_MESSAGE, null);
        } else {
            this.translate(xTranslate, yTranslate);
        }
    }

    protected void tryZoom(Component parent, double[] zoomAmt) {
        if (!this.canZoom(zoomAmt)) {
            JOptionPane.showInternalMessageDialog(parent, "Cannot zoom in any further because axes cannot be zoomed in smaller than\n"
                    + "a decade when in logarithmic mode. Click and\n"
                    + "drag the mouse for more control over zooming.\n"
                    + "To zoom in further you may need to switch to\n"
                    + "linear mode", "ElVis zoom warning",
                    JOptionPane.WARNING_MESSAGE, null);
        } else {
            this.zoom(zoomAmt);
        }
    }

    /**
     * Sets whether the additional labels enforce a minimum height, and sets fixed
     * sizes for the title, axis labels and labels near the top.
     */
    public void enforceMinLabelHeight(boolean e) {
        for (GLabel gl : glabelsV) {
            gl.enforceMinHeight = e;
            if (gl.originY >= 0.93f) { //labels near the top get a fixed size and position
                gl.height = 0.040f;
                gl.originX = 0.125f;
            }
        }
        titleLabel.height = 0.03f;
        titleLabel.originY = 0.01f;
        xAxis.getLabel().enforceMinHeight = false;
        yAxis.getLabel().enforceMinHeight = false;
        xAxis.getLabel().height = 0.042f;
        yAxis.getLabel().height = 0.048f;
    }
}
