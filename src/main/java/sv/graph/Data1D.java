package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import sv.graph.event.DataEvent;
import sv.graph.event.DataEventListener;
import sv.graph.event.DataEventType;

import ucar.ma2.ArrayDouble;
import ucar.ma2.Index;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 *
 * A one-dimensional profile of x,fx data points.  Handles:
 *  reading, writing, cloning, data point access and manipulation,
 *  scaling, shifting, high-lighting, transforming,
 *  colored-points, drawing of above, and NetCDF support
 *  for above.
 */
public class Data1D implements GenericCloneable<Data1D>, Comparator<Tuple>, Serializable {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1978617030088233248L;

    /**
     * X-axis points
     */
    public float[] x;

    /**
     * Y-axis points
     */
    public float[] fx;

    /**
     * Optional error-bar values at x-axis data points
     */
    public float[] xError;

    /**
     * Optional error-bar values at y-axis data points
     */
    public float[] yError;

    /**
     * Profile line thickness
     */
    private int thickness = 1;

    /**
     * Line style
     */
    private int style = 80;

    /**
     * Line termination
     */
    private int arrow = 110;

    /**
     * Start index of high-lighted points
     */
    public int highlightStart = -1;

    /**
     * End index of high-lighted points
     */
    public int highlightEnd = -1;

    /**
     * If true, highlight line
     */
    private boolean showHighlight = false;

    /**
     * Accumulated transformation offset
     */
    public double transWidth = 0;

    /**
     * Accumulated transformation offset
     */
    public double transHeight = 0;

    /**
     * State tracking for selection
     */
    public boolean selected = false;

    /**
     * State tracking for hovering
     */
    public boolean hovered = false;

    /**
     * Name of this Data1D profile
     */
    public String name;

    /**
     * Name of variable (e.g., x-axis name (such as Temperature))
     */
    public String xName;

    /**
     * Number of data points
     */
    public int nPoints;

    /**
     * Count of x data points
     */
    int Xcount;

    /**
     * Count of y data points
     */
    int Fxcount;

    /**
     * Primary color
     */
    protected Color color = null;

    /**
     * Individual data point colors
     */
    public Vector<Color> pointColor = new Vector<>();

    /**
     * Array of relative color index values
     */
    float[] colorIndex;

    /**
     * Histogram of data point color occurrences
     */
    int[] histogram;

    /**
     * Minimum histogram value
     */
    int histogramMin;

    /**
     * Maximum histogram value
     */
    int histogramMax;

    /**
     * Number of histogram entries
     */
    int histogramEntries = 0;

    /**
     * XY 2D color histogram
     */
    public Vector xyBin = new Vector();

    /**
     * Maximum number of XY 2D color histogram occurrences
     */
    public float xyBinMaxTotal;

    /**
     * Flag to draw maker at data points
     */
    public boolean showMarker = false;

    /**
     * flag to draw line between data points
     */
    public boolean showLine = true;

    /**
     * Flag to draw crosshair cursor and position value
     */
    public boolean showCrosshair = false;

    /**
     * Flag to indicate if points shown should be skipped (decimated),
     * showing every markerSkipCount'th point.
     */
    public boolean skipMarker = false;

    /**
     * Flag to indicate that data point color is used
     */
    private boolean colorPoints = false;

    /**
     * Size of point marker in pixels
     */
    private int markerSize = 4;

    /**
     * Number of points skipped (see skipMarker)
     */
    public int markerSkipCount = 1;

    /**
     * Crosshair axis value
     */
    private GLabel yCrosshairValue;

    /**
     * flag to indicate that the plot scale is defined
     */
    protected boolean plotScaleSet = false;

    /**
     * x,y scale factor determined from user zooming
     */
    protected double[] zoom = {1., 1.};

    /**
     * x range of the plot
     */
    protected double plotXScale;

    /**
     * y range of the plot
     */
    protected double plotYScale;

    /**
     * Minimum x value of the data contained by this Data1D profile
     */
    protected float xMinData;

    /**
     * Maximum x value of the data contained by this Data1D profile
     */
    protected float xMaxData;

    /**
     * Minimum y value of the data contained by this Data1D profile
     */
    protected float fxMinData;

    /**
     * Maximum y value of the data contained by this Data1D profile
     */
    protected float fxMaxData;

    /**
     * Crosshair tracked x value.
     */
    private double xCrosshair;

    /**
     * Crosshair tracked y value interpolated from x point along the
     * profile.
     */
    private double yCrosshair;

    /**
     * Graphics instant variable
     */
    transient Graphics g;

    /**
     * Running count of bytes of data read
     */
    public int bytesRead = 0;

    /**
     * Set when point skipping has been requested (see skipPoints)
     */
    public boolean ind = false;

    /**
     * Solid line stroke
     */
    transient Stroke solidStroke;

    /**
     * The current stroke as a BasicStroke, used to derive the line width.
     */
    transient BasicStroke bStroke;

    /**
     * log of x data points
     */
    private float[] logx;

    /**
     * log of y data points
     */
    private float[] logfx;

    /**
     * The smallest positive x value, used for a log scale x axis
     */
    private float positiveMinimumX;

    /**
     * The smallest positive y value, used for a log scale y axis
     */
    private float positiveMinimumFX;

    /**
     * Event listeners list
     */
    protected EventListenerList listeners = new EventListenerList();


    @Override
    public Data1D clone() {
        Data1D d = null;
        try {
            // super.clone copies fields shallowly. The point, error and log arrays are copied
            // below, while pointColor, xyBin, listeners and yCrosshairValue stay shared with the
            // original.
            d = (Data1D) super.clone();
            d.x = cloneIfNotNull(x);
            d.fx = cloneIfNotNull(fx);
            d.xError = cloneIfNotNull(xError);
            d.yError = cloneIfNotNull(yError);

            d.logx = cloneIfNotNull(logx);
            d.logfx = cloneIfNotNull(logfx);

            d.color = this.color;

        } catch (CloneNotSupportedException e) {
            // The exception is only printed, so the method returns null if super.clone fails.
            e.printStackTrace();
        }
        return d;
    }

    private float[] cloneIfNotNull(float[] a) {
        return (a == null) ? null : a.clone();
    }


    /**
     * Default constructor
     */
    public Data1D() {
        // A crosshair label is always present, so setColor can update its color without a null
        // check.
        yCrosshairValue = new GLabel("yCrosshair", 0.5F, 0.05F, "Serif",
                "Bold",
                0.03F, Color.BLACK, 0.F);
    }

    /**
     * Constructor that instantiates a new Data1D profile with the
     * name and number of points specified.
     *
     * @param newName Name of profile
     * @param n       number of points
     */
    public Data1D(String newName, int n) {
        // nPoints is the length given, and both counts start at 0. Points are then added one at a
        // time through addX and addFx.
        initialize(newName, n);
        nPoints = n;
        showLine = true;
        showMarker = false;
    }

    /**
     * Constructor that instantiates a new Data1D profile with the data
     * Point set specified.
     *
     * @param newName        Name of profile
     * @param y              The x,y point pairs.  Element [i][0] is stored into
     *                       the x array and element [i][1] into the fx array.
     */

    public Data1D(String newName, double[][] y) {

        create(newName, y.length, null, null, y, null, null);
    }

    /**
     * Constructor that instantiates a new Data1D profile with the data
     * Point set specified.
     *
     * @param newName        Name of profile
     * @param dataPoints     The x point array.  It is resampled by linear
     *                       interpolation to the length of fPoints.
     * @param fPoints        The y point array, stored into the fx array.
     */
    public Data1D(String newName, float[] dataPoints, float[] fPoints) {

        float[] fPts = fPoints;
        int n = fPts.length;
        float[] xPts = interpolate(dataPoints, n);

        create(newName, n, xPts, fPts, (double[][]) null, null, null);
    }

    /**
     * Constructor that instantiates a new Data1D profile with the data
     * Point set specified.
     *
     * @param newName        Name of profile
     * @param dataPoints     The x point array.  It is resampled by linear
     *                       interpolation to the length of fPoints.
     * @param fPoints        The y point array, stored into the fx array.
     * @param cPoints        If true, the points are kept in the given order
     *                       for colored points
     */
    public Data1D(String newName, float[] dataPoints, float[] fPoints, boolean cPoints) {

        float[] fPts = fPoints;
        int n = fPts.length;
        float[] xPts = interpolate(dataPoints, n);
        colorPoints = cPoints;

        create(newName, n, xPts, fPts, (double[][]) null, null, null);
    }


    /**
     * Constructor that instantiates a new Data1D profile with the data
     * Point set specified.
     *
     * @param newName Name of profile
     * @param n       number of points the arrays will hold; if 0, the
     *                length of the shorter array
     * @param x       The x point array, stored into the x array
     * @param fx      The y point array, stored into the fx array
     */
    public Data1D(String newName, int n, float[] x, float[] fx) {
        // An n of 0 means the shorter of the two arrays, so any extra values in the longer one are
        // dropped.
        if (n == 0) n = Math.min(x.length, fx.length);
        create(newName, n, x, fx, (double[][]) null, null, null);
    }

    /**
     * Constructor that instantiates a new Data1D profile with the data
     * and data error points specified.
     *
     * @param newName Name of profile
     * @param n       number of points the arrays will hold
     * @param x       The x point array, stored into the x array
     * @param fx      The y point array, stored into the fx array
     * @param xError  The x error points corresponding to each data point
     * @param fxError The y error points corresponding to each data point
     */
    public Data1D(String newName, int n, float[] x, float[] fx, float[] xError, float[] fxError) {
        create(newName, n, x, fx, (double[][]) null, xError, fxError);
    }

    /**
     * Set the x,fx
     *
     * @param p The x points, resampled to the length of f
     * @param f The y points
     */
    public void setPoints(float[] p, float[] f) {

        int n = f.length;
        float[] xPts = interpolate(p, n);

        create(name, n, xPts, f, (double[][]) null, null, null);

        // create does not compute min/max, so the ranges are refreshed here.
        minMax();
    }


    /**
     * Initialize the current Data1D profile.  Points are stored in
     * ascending x order unless colored points are used.
     *
     * @param newName Name of profile
     * @param n       number of points the arrays will hold
     * @param x       The x point array, or null to use point
     * @param fx      The y point array
     * @param point   The x,fx point data, used when x is null
     * @param xError  The optional x error points
     * @param fxError The optional y error points
     */
    private void create(String newName, int n, float[] x, float[] fx, double[][] point, float[] xError, float[] fxError) {

        float[] _x;
        float[] _fx;
        int iter, index;
        this.nPoints = n;
        this.name = newName;
        _x = new float[this.nPoints];
        _fx = new float[this.nPoints];
        if (xError != null) this.xError = new float[this.nPoints];
        if (fxError != null) this.yError = new float[this.nPoints];
        index = 0;
        iter = 1;
        // Points are stored in ascending x order by walking the input backwards when the first x
        // exceeds the last. Only the two end points are compared; nothing is sorted. Colored
        // points keep their given order so they stay aligned with their color indices.
        if (this.nPoints > 1 && !colorPoints) {

            if (x != null) {

                if (x[0] > x[this.nPoints - 1]) {

                    index = this.nPoints - 1;
                    iter = -1;
                }
            } else if (point[0][0] > point[this.nPoints - 1][0]) {

                index = this.nPoints - 1;
                iter = -1;
            }
        }
        // index walks forward from 0 or backward from nPoints - 1, so output slot i takes input
        // slot i or nPoints - 1 - i. The error arrays follow the same mapping as x and fx.
        for (int i = 0; i < this.nPoints; i++) {
            if (x != null) {

                _x[i] = x[index];
                _fx[i] = fx[index];

            } else {
                _x[i] = (float) point[index][0];
                _fx[i] = (float) point[index][1];
            }
            if (xError != null) this.xError[i] = xError[index];
            if (fxError != null) this.yError[i] = fxError[index];
            // One color entry is appended per point. Existing entries in pointColor are kept, not
            // cleared.
            pointColor.addElement(color);

            index += iter;
        }

        this.x = _x;
        this.fx = _fx;
        // The log arrays must be rebuilt whenever x or fx change, because draw() and drawMarker()
        // read logx and logfx on log axes.
        computeLog();

        // Both counts equal nPoints after create; minMax, order and draw all use these counts to
        // test for an empty profile.
        this.Xcount = this.Fxcount = this.nPoints;
        showLine = true;
        showMarker = false;
        yCrosshairValue = new GLabel("yCrosshair", 0.5F, 0.05F, "Serif",
                "Bold",
                0.03F, color, 0.F);
    }


    /**
     * Interpolate to evenly fill array using simple linear interpolation
     *
     * @param a  input array to be transformed
     * @param nP new number of points
     * @return longer or shorten interpolated evenly spaced point values
     */

    public static float[] interpolate(float[] a, int nP) {

        float[] _a;
        double deltaX;

        _a = new float[nP];

        // With equal lengths the input array itself is returned, not a copy, so the caller and
        // this profile share it.
        if (nP == a.length) {
            _a = a;

        } else if (nP > a.length) {

            // Upsampling ignores interior points and spaces values evenly between the first and
            // last. Example: a = {0, 10}, nP = 5 gives 0, 2.5, 5, 7.5, 10.
            for (int i = 0; i < _a.length; i++) {
                _a[i] = a[0] + i * ((a[a.length - 1] - a[0]) / (_a.length - 1));
            }
        } else if (nP < a.length) {

            // Downsampling picks existing samples at a fractional stride, truncated. Example:
            // a.length 10, nP 4 gives deltaX 2.5 and indices 0, 2, 5, 7.
            deltaX = (double) a.length / nP;

            for (int i = 0; i < nP; i++) {

                _a[i] = a[(int) (deltaX * i)];
            }
        }
        return _a;
    }


    /**
     * The x panning transformation
     *
     * @return The x panning transformation
     */
    public double getTransWidth() {

        return transWidth;
    }

    /**
     * The y panning transformation
     *
     * @return The y panning transformation
     */
    public double getTransHeight() {

        return transHeight;
    }

    /**
     * The x offset amount to pan. Can be negative.
     *
     * @param transWidth The offset amount to pan
     */
    public void setTransWidth(double transWidth) {

        this.transWidth = transWidth;
    }

    /**
     * The y offset amount to pan. Can be negative.
     *
     * @param transHeight The y offset amount to pan
     */
    public void setTransHeight(double transHeight) {

        this.transHeight = transHeight;
    }

    /**
     * Apply a scale-factor to all x,y points
     *
     * @param x scale factor for the x points
     * @param y scale factor for the y points
     */
    public void scale(float x, float y) {

        // Scaling and shifting run over the whole x array, then refresh min/max and the logs.
        for (int i = 0; i < this.x.length; i++) {
            this.x[i] *= x;
            fx[i] *= y;
        }
        minMax();
        computeLog();
    }

    /**
     * Apply a shift-factor to all x,y points
     *
     * @param x offset added to the x points
     * @param y offset added to the y points
     */
    public void shiftData(float x, float y) {

        for (int i = 0; i < this.x.length; i++) {
            this.x[i] += x;
            fx[i] += y;
        }
        minMax();
        computeLog();
    }

    /**
     * Compute the base 10 logarithms of the data points.  Values below
     * Float.MIN_VALUE are clamped to Float.MIN_VALUE first.
     */
    protected void computeLog() {

        this.logx = new float[nPoints];
        this.logfx = new float[nPoints];

        double scale = Math.log(10);  // convert to base 10
        float min = Float.MIN_VALUE;
        float xt, fxt;

        // Clamping to Float.MIN_VALUE keeps zero and negative values finite. They map to about
        // -44.85 instead of NaN or -Infinity, so log-axis drawing never sees non-finite values.
        for (int i = 0; i < nPoints; i++) {
            xt = Math.max(this.x[i], min);
            this.logx[i] = (float) (Math.log(xt) / scale);
            fxt = Math.max(this.fx[i], min);
            this.logfx[i] = (float) (Math.log(fxt) / scale);
        }
    }

    /**
     * Initialization
     *
     * @param newName Name of profile
     * @param n       number of points
     */
    protected void initialize(String newName, int n) {
        name = newName;
        x = new float[n];
        fx = new float[n];
        Xcount = 0;
        Fxcount = 0;
        yCrosshairValue = new GLabel("yCrosshair", 0.5F, 0.05F, "Serif",
                "Bold",
                0.03F, color, 0.F);
    }


    /**
     * Print the x,fx.   Used for debugging
     */
    protected void print() {
        System.out.println("Data1D: " + Xcount + " points");
        for (int i = 0; i < nPoints; i++) System.out.println(x[i] + " " + fx[i]);
    }

    /**
     * Add an x point to the profile array
     *
     * @param point The x value to add to the x
     */
    public void addX(float point) {
        // Xcount must stay below the length given to initialize.
        this.x[this.Xcount] = point;
        this.Xcount++;
        pointColor.addElement(color);
    }

    /**
     * Add a y point to the profile array
     *
     * @param point The y value to add to the fx
     */
    public void addFx(float point) {
        this.fx[this.Fxcount] = point;
        this.Fxcount++;
    }

    /**
     * Replace the profile points with the x,y points given
     *
     * @param point The x,fx point values to add
     * @param n     The number of points to add
     */
    public void addPoints(double point[][], int n) {
        x = new float[n];
        fx = new float[n];
        Xcount = 0;
        Fxcount = 0;
        for (int i = 0; i < n; i++) {
            // The old points are replaced, not appended to, while pointColor still gains one entry
            // per point.
            x[Xcount++] = (float) point[i][0];
            fx[Fxcount++] = (float) point[i][1];
            pointColor.addElement(color);
        }
        nPoints = n;
        this.Xcount = this.Fxcount = this.nPoints;

        minMax();
        computeLog();
        if (zoom[0] == 1.0 && zoom[1] == 1.0) {
            plotXScale = xMaxData - xMinData;
            plotYScale = fxMaxData - fxMinData;
        }
    }

    /**
     * List the x,y points to a Vector of lines
     *
     * @return A vector of data points ( x y [yError])
     */
    public Vector<String> listPoints() {
        Vector<String> vX = new Vector<>();
        String line;
        Float temp;
        String n = System.getProperty("line.separator");
        for (int i = 0; i < nPoints; i++) {
            temp = new Float(x[i]);
            Float temp2 = new Float(fx[i]);
            line = new String(temp.toString() + " " + temp2.toString());
            if (yError != null) {
                temp = new Float(yError[i]);
                line = line.concat(" " + temp.toString());
            }
            // Each line carries its own platform line separator.
            vX.add(line + n);
        }
        return vX;
    }

    /**
     * Flag whether to draw a marker at each point true | false
     *
     * @param marker Boolean to draw the point as a circle
     */
    public void drawMarker(boolean marker) {
        showMarker = marker;
    }

    /**
     * Flag whether to draw a marker at each point true | false
     *
     * @param marker The String indicating whether to draw the point as a
     *               circle.
     */
    public void drawMarker(String marker) {
        if (marker.equals("true")) {
            showMarker = true;
        } else {
            showMarker = false;
        }
    }

    /**
     * Allows the number of displayed x,y points to be decimated down to
     * to show only every n'th overall point
     *
     * @param count The step between displayed points
     */
    public void skipPoints(int count) {
        markerSkipCount = count;
        skipMarker = true;
        // The step must be at least 1; drawMarker advances by it.
        ind = true;
    }

    /**
     * Flag whether to draw a line between each point true | false
     *
     * @param line Boolean to draw the point as a line
     */
    public void drawLine(boolean line) {
        showLine = line;
    }

    /**
     * Flag whether to draw a line between each point true | false
     *
     * @param line The String indicating whether to draw the point as a line,
     *             or not.
     */
    public void drawLine(String line) {
        if (line.equals("true")) {
            showLine = true;
        } else {
            showLine = false;
        }
    }

    /**
     * Set the variable name mapped to the x axis such as "Time"
     *
     * @param name The x,y variable name
     */

    protected void setXName(String name) {
        xName = name;
    }


    /**
     * Set the scale factor to grow/shrink the overall data points.
     *
     * @param zoom The new x,fx scale factor
     */
    protected void setZoom(double[] zoom) {


        this.zoom[0] = zoom[0];
        this.zoom[1] = zoom[1];

        // Only a return to zoom 1,1 resets the plot ranges to the data ranges.
        if (zoom[0] == 1.0 && zoom[1] == 1.0) {
            plotXScale = xMaxData - xMinData;
            plotYScale = fxMaxData - fxMinData;
        }
    }

    /**
     * Append the points of another profile to this profile
     *
     * @param p The profile whose x,fx point values are appended to
     *          the existing profile
     */
    public void addPoints(Data1D p) {

        float[] _x, _fx;
        int nT = p.nPoints + this.nPoints;
        _x = new float[nT];
        _fx = new float[nT];
        for (int i = 0; i < this.nPoints; i++) {
            _x[i] = this.x[i];
            _fx[i] = this.fx[i];
        }
        this.x = new float[nT];
        this.fx = new float[nT];
        // Existing points come first and the other profile's points follow unsorted, so the
        // ascending order set by create may no longer hold.
        for (int i = 0; i < this.nPoints; i++) {
            this.x[i] = _x[i];
            this.fx[i] = _fx[i];
        }
        int index = 0;
        for (int i = this.nPoints; i < nT; i++) {
            this.x[i] = p.x[index];
            this.fx[i] = p.fx[index];
            index++;
            pointColor.addElement(color);
        }
        this.nPoints = nT;

        this.Xcount = this.Fxcount = nT;

        minMax();
        computeLog();
        if (zoom[0] == 1.0 && zoom[1] == 1.0) {
            plotXScale = xMaxData - xMinData;
            plotYScale = fxMaxData - fxMinData;
        }
    }

    /**
     * Set the x,y point at the index specified. Also triggers array
     * min,max and log values.
     *
     * @param index The index of the point, beginning with 0
     * @param x     The new x value at the index specified.
     * @param y     The new y value at the index specified.
     */
    public void setPoint(int index, float x, float y) {
        this.x[index] = x;
        this.fx[index] = y;
        minMax();
        computeLog();
    }

    /**
     * Get the x,fx array min,max from the values of the x,fx.
     * Does nothing if there are no points.
     */
    public void minMax() {

        // Nothing is updated while either count is 0, so the previous min/max values remain.
        if (Xcount == 0 || Fxcount == 0) return;

        xMinData = xMaxData = x[0];
        fxMinData = fxMaxData = fx[0];

        // Float.MAX_VALUE marks the case where no positive value exists. Log-axis callers must
        // check for it before taking a log.
        if (xMinData > 0)
            positiveMinimumX = xMinData;
        else
            positiveMinimumX = Float.MAX_VALUE;

        if (fxMinData > 0)
            positiveMinimumFX = fxMinData;
        else
            positiveMinimumFX = Float.MAX_VALUE;

        if (Xcount > 1) {

            for (int i = 1; i < Xcount; i++) {
                if (x[i] < xMinData)
                    xMinData = x[i];

                if (x[i] > 0 && x[i] < positiveMinimumX)
                    positiveMinimumX = x[i];

                if (x[i] > xMaxData)
                    xMaxData = x[i];
            }
            for (int i = 1; i < Fxcount; i++) {

                if (fx[i] < fxMinData)
                    fxMinData = fx[i];

                if (fx[i] > 0 && fx[i] < positiveMinimumFX)
                    positiveMinimumFX = fx[i];

                if (fx[i] > fxMaxData)
                    fxMaxData = fx[i];
            }
        }
        // The plot ranges follow the data only at zoom 1,1. Once zoomed, they keep the values last
        // set by draw() or an earlier reset.
        if (zoom[0] == 1.0 && zoom[1] == 1.0) {

            plotXScale = xMaxData - xMinData;
            plotYScale = fxMaxData - fxMinData;
        }
    }

    /**
     * Returns the smallest positive x value, or Float.MAX_VALUE if there
     * is none.  Used when the x axis is of type log.
     * NOTE: minMax() must be called before this is applied.
     */
    public float getPositiveMinimumX() {

        return positiveMinimumX;
    }

    /**
     * Returns the smallest positive y value, or Float.MAX_VALUE if there
     * is none.  Used when the y axis is of type log.
     * NOTE: minMax() must be called before this is applied.
     */
    public float getPositiveMinimumFX() {

        return positiveMinimumFX;
    }

    /**
     * Order the array points with the lowest index having the lowest value
     */
    public void order() {

        if (Xcount == 0 || Fxcount == 0) return;

        // The arrays are only reversed, and only when the first x exceeds the last. Interior order
        // is not checked.
        if (x[0] > x[nPoints - 1]) {
            float temp;
            for (int i = 0; i < Xcount / 2; i++) {

                temp = x[i];
                x[i] = x[nPoints - i - 1];
                x[nPoints - i - 1] = temp;

                temp = fx[i];
                fx[i] = fx[nPoints - i - 1];
                fx[nPoints - i - 1] = temp;

            }
        }
    }

    /**
     * Return the minimum x value in this Data1D profile.
     *
     * @return minimum x value in this Data1D profile.
     */
    protected float getXMin() {
        return this.xMinData;
    }

    /**
     * Return the maximum x value in this Data1D profile.
     *
     * @return maximum x value in this Data1D profile.
     */
    protected float getXMax() {
        return this.xMaxData;
    }

    /**
     * Return the minimum y value in this Data1D profile.
     *
     * @return minimum y value in this Data1D profile.
     */
    protected float getFxMin() {
        return this.fxMinData;
    }

    /**
     * Return the maximum y value in this Data1D profile.
     *
     * @return maximum y value in this Data1D profile.
     */
    protected float getFxMax() {
        return fxMaxData;
    }

    /**
     * Return the color of this profile
     *
     * @return the color of the profile
     */
    public Color getColor() {
        return color;
    }

    /**
     * Return the line thickness
     *
     * @return the line thickness
     */
    public int getThickness() {
        return thickness;
    }

    /**
     * Return the line termination
     *
     * @return The line termination
     */
    public int getArrow() {
        return arrow;
    }

    /**
     * Return the line style
     *
     * @return The line style
     */
    public int getStyle() {
        return style;
    }

    /**
     * Set the color of this Data1D profile
     *
     * @param c The Color to set this profile to
     */
    public void setColor(Color c) {

        color = c;
        yCrosshairValue.color = color;
    }

    /**
     * Set the line thickness
     *
     * @param t The line thickness
     */
    public void setThickness(int t) {

        thickness = t;
    }


    /**
     * Set the line style to solid, dashed, dash-dotted
     *
     * @param s The line style
     */
    public void setStyle(int s) {

        style = s;
    }

    /**
     * Set the marker size.
     *
     * @param m The marker size
     */
    public void setMarkerSize(int m) {

        markerSize = m;
    }


    /**
     * Set the type of line termination
     *
     * @param a The line termination. One of NOARROW, ARROW, ENDARROW, SINGLEARROW
     */
    public void setArrow(int a) {

        arrow = a;
    }

    /**
     * Set the crosshairs cursor flag
     *
     * @param show The crosshairs cursor flag
     */
    protected void showCrosshair(boolean show) {

        showCrosshair = show;
    }

    /**
     * Set the graphic used by this window to double-buffer the display.
     *
     * @param g The current graphic double-buffer with clipping to
     *          the display plot area
     */
    protected void setGraphics(Graphics g) {

        this.g = g;
    }

    /**
     * Get the y,value at the current mouse x-axis location
     *
     * @param xM     The current X location on the window of the mouse event
     * @param zoom   x,y scale factor
     * @param digits Number of digits to see in the readout
     * @return The y value at the xM location
     */
    protected double setCrosshair(double xM, double[] zoom, double digits) {

        String s;

        xCrosshair = xM;
        this.zoom[0] = zoom[0];
        this.zoom[1] = zoom[1];

        if (nPoints == 0) {

            return 0.0;

        } else if (nPoints == 1) {

            yCrosshair = fx[0];
        }
        // Outside the data range the readout clamps to the nearest end value instead of
        // extrapolating. Inside, x is assumed ascending, and the first bracketing segment wins.
        if (xM < this.x[0]) {

            yCrosshair = fx[0];

        } else if (xM > this.x[nPoints - 1]) {

            yCrosshair = fx[nPoints - 1];

        } else {
            for (int i = 0; i < nPoints - 1; i++) {

                if (xM >= this.x[i] && xM <= this.x[i + 1]) {

                    // Linear interpolation between neighbours. Example: x 0..10 with fx 0..100 and
                    // xM 2.5 gives 25.
                    yCrosshair = ((float) xM - this.x[i]) / (this.x[i + 1] - this.x[i]) * (fx[i + 1] - fx[i]) + fx[i];
                    break;
                }
            }
        }
        Float f = new Float(yCrosshair);
        // The readout text is limited to the requested number of digits before it is placed on the
        // crosshair label.
        s = NumberString.fix(new String(f.toString()), digits);

        yCrosshairValue.setName(s);
        return yCrosshair;
    }


    /**
     * Return the local min,max of one axis bounded by a start, end window
     * on the other axis
     *
     * @param isAverage If 1, the window is on x and the fx min,max are returned;
     *                  otherwise the window is on fx and the x min,max are returned
     * @param start     Start value of the window
     * @param end       End value of the window
     * @return min,max Array containing the min,max values bounded by
     * the start and end window
     */
    public float[] localMinMax(int isAverage, float start, float end) {


        float min, max;
        float[] minMax = new float[2];

        minMax[0] = Float.MAX_VALUE;
        minMax[1] = -Float.MAX_VALUE;
        // Points inside the window contribute directly. Segments that cross the window edges
        // contribute a value interpolated at start or at end.
        if (isAverage == 1) {

            for (int i = 0; i < nPoints; i++) {

                if (x[i] >= start && x[i] <= end) {

                    if (fx[i] < minMax[0])
                        minMax[0] = fx[i];
                    if (fx[i] > minMax[1])
                        minMax[1] = fx[i];

                } else if (x[i] < start && i < nPoints - 2) {

                    if (x[i + 1] > start) {

                        min = lerp(x[i], x[i + 1], start, fx[i], fx[i + 1]);
                        if (min < minMax[0])
                            minMax[0] = min;
                    }
                } else if ((x[i] > start && i > 0) && x[i - 1] < end) {

                    max = lerp(x[i - 1], x[i], end, fx[i - 1], fx[i]);
                    if (max > minMax[1])
                        minMax[1] = max;
                }
            }

        } else {
            for (int i = 0; i < nPoints; i++) {
                if (fx[i] >= start && fx[i] <= end) {

                    if (x[i] < minMax[0])
                        minMax[0] = x[i];
                    if (x[i] > minMax[1])
                        minMax[1] = x[i];

                } else if (fx[i] < start && i < nPoints - 2) {

                    if (fx[i + 1] > start) {

                        min = lerp(fx[i], fx[i + 1], start, x[i], x[i + 1]);
                        if (min < minMax[0])
                            minMax[0] = min;
                    }
                } else if ((fx[i] > start && i > 0) && fx[i - 1] < end) {

                    max = lerp(fx[i - 1], fx[i], end, x[i - 1], x[i]);
                    if (max > minMax[1])
                        minMax[1] = max;
                }
            }
        }
        return minMax;
    }

    //Helper function, returns y on segment AB of x
    private float lerp(float x0, float x1, float y, float y0, float y1) {
        // Returns the value on segment (x0,y0)-(x1,y1) at position y. Example: x0 0, x1 10, y0 0,
        // y1 100, y 4 gives 40. x0 must differ from x1.
        return ((y - x0) / (x1 - x0)) * (y1 - y0) + y0;
    }


    /**
     * Return the distance from the point specified to the nearest profile
     * point around the same x location.
     *
     * @param pPt The Point specified to test
     * @return The shortest distance
     */
    public double shortestYDistance(double[] pPt) {

        double dist, min = Double.MAX_VALUE;


        for (int i = 0; i < nPoints - 1; i++) {
            // Only the left end of each segment whose x range holds pPt[0] is measured. Points
            // left of the profile measure every segment start.
            if (pPt[0] >= x[i] && pPt[0] <= x[i + 1] || pPt[0] < x[0]) {
                dist = Point2D.distance(pPt[0], pPt[1],
                        x[i],
                        fx[i]);
                if (dist < min)
                    min = dist;
            }
        }


        // At or beyond the last x, the distance to the last point replaces any smaller value found
        // above.
        if (pPt[0] >= (double) (x[nPoints - 1])) {
            dist = Point2D.distance(pPt[0], pPt[1],
                    x[nPoints - 1],
                    fx[nPoints - 1]);
            min = dist;
        }

        return min;
    }

    /**
     * Return the point closest in distance to the point specified
     *
     * @param pPt The Point specified to test
     * @return The Point which is closest to the test point
     */
    public double[] closestPoint(double[] pPt) {

        double dist, min = Double.MAX_VALUE;
        int mI = 0;
        for (int i = 0; i < nPoints; i++) {
            dist = Point2D.distance(pPt[0], pPt[1],
                    (double) x[i],
                    (double) fx[i]);
            // Strict less-than, so on ties the lowest index wins.
            if (dist < min) {
                min = dist;
                mI = i;
            }
        }

        double[] p = new double[2];
        p[0] = x[mI];
        p[1] = fx[mI];
        return p;
    }

    /**
     * Returns the closest x point index
     *
     * @param pPt point specified
     * @return closest x point index
     */
    public int closestXPoint(double[] pPt) {

        double dist, min = Double.MAX_VALUE;
        int mI = 0;
        for (int i = 0; i < nPoints; i++) {
            dist = Math.abs(pPt[0] - x[i]);

            if (dist < min) {
                min = dist;
                mI = i;
            }
        }
        return mI;
    }


    /**
     * Writes this profile to a NetCDF file as the variable "dataset" + i,
     * a [nPoints][2] array of x,fx values with attributes describing
     * the profile (name, type, thickness, style, color, line and marker flags).
     *
     * @param netcdf      The netCDF output file
     * @param i           Number of the data set
     * @param writePass   If false, define the dimension, variable and attributes;
     *                    if true, write the data
     * @param longestProf The second dimension of the variable
     * @param asciiOnly   If true, the data is printed to ps instead of
     *                    being written to the netCDF file
     * @param ps          The PrintStream the data is printed to
     * @return The String variable name of the profile
     */
    public String writeNetCDF(NetcdfFileWriteable netcdf, int i, boolean writePass,
                              ucar.nc2.Dimension longestProf, boolean asciiOnly,
                              PrintStream ps) {

        // Build dimension--always 1-D, single index list
        Integer temp = new Integer(i);
        String name = "dataset".concat(temp.toString());

        // Two-pass NetCDF use: the first call (writePass false) declares the dimension, variable and
        // attributes while the file is being defined. The second call (writePass true) writes the values.
        if (!writePass) {

            // The dimension is named after the variable with a "D" suffix, so each dataset number
            // must be unique within a file.
            Dimension dimension = netcdf.addDimension(name + "D", nPoints);
            Dimension[] dimensions = new Dimension[2];
            dimensions[0] = dimension;
            dimensions[1] = longestProf;
            netcdf.addVariable(name, double.class, dimensions);

            netcdf.addVariableAttribute(name, "category", "dataset");
            netcdf.addVariableAttribute(name, "name", NetCDFProc.ASCIIEncode(this.name));
            netcdf.addVariableAttribute(name, "datasetType", "1D");

            netcdf.addVariableAttribute(name, "thickness", thickness);
            netcdf.addVariableAttribute(name, "style", style);
            netcdf.addVariableAttribute(name, "color", NetCDFProc.colorEncode(color));
            netcdf.addVariableAttribute(name, "showLine", (new Boolean(showLine)).toString());
            netcdf.addVariableAttribute(name, "showMarker", (new Boolean(showMarker)).toString());
        } else {
            if (!asciiOnly) {

                // The array holds one row per point: column 0 is x and column 1 is fx, widened to
                // double.
                int[] nCords = new int[2];
                nCords[0] = nPoints;
                nCords[1] = 2;

                ArrayDouble pointA = new ArrayDouble(nCords);
                Index indx = pointA.getIndex();

                for (int p = 0; p < nPoints; p++) {
                    pointA.setDouble(indx.set(p, 0), (double) x[p]);
                    pointA.setDouble(indx.set(p, 1), (double) fx[p]);
                }
                try {
                    netcdf.write(name, pointA);
                } catch (Exception e) {
                    System.out.println("Could not write to NetCDFFile.  " + e);
                }
            } else {
                int[] nCords = new int[2];
                nCords[0] = nPoints;
                nCords[1] = 2;


                ArrayDouble pointA = new ArrayDouble(nCords);
                Index indx = pointA.getIndex();

                for (int p = 0; p < nPoints; p++) {
                    pointA.setDouble(indx.set(p, 0), (double) x[p]);
                    pointA.setDouble(indx.set(p, 1), (double) fx[p]);
                }
                System.out.println(pointA.copyToNDJavaArray().getClass() + " is ArrayDouble from class Data1D line 956");
                ps.print("\n" + name + "=\n");
                double[][] ptA = (double[][]) pointA.copyToNDJavaArray();
                for (int j = 0; j < ptA.length; j++) {
                    for (int k = 0; k < ptA[j].length; k++) {
                        // The last value ends with "; " and all others with ", ". BigDecimal keeps
                        // the exact double value in plain notation, without an exponent.
                        if (j == ptA.length - 1 && k == ptA[j].length - 1) {

                            ps.print((new BigDecimal(ptA[j][k]).toPlainString()) + "; ");
                        } else {
                            ps.print((new BigDecimal(ptA[j][k]).toPlainString()) + ", ");
                        }

                    }
                    ps.println();
                }
            }
        }
        return name;
    }

    /**
     * Writes this sketch element to a NetCDF file as the variable
     * "whiteboard" + dsN + "_" + bdN, a [nPoints][2] array of x,fx values with
     * attributes describing the sketch.
     *
     * @param netcdf      The netCDF output file
     * @param dsN         Number of the data set
     * @param bdN         Number of the sketch element
     * @param writePass   If false, define the dimension, variable and attributes;
     *                    if true, write the data
     * @param longestProf The second dimension of the variable
     * @param sType       The type of sketch (1DLine, 1DCircle, etc).
     * @param index       The associated data set index, stored only for the
     *                    "1DIndex" type.
     * @param asciiOnly   If true, the data is not written to the netCDF file
     * @param o           Output stream (unused)
     * @return The String variable name of the profile
     */
    public String writeWhiteboardNetCDF(NetcdfFileWriteable netcdf, int dsN, int bdN, boolean writePass,
                                        ucar.nc2.Dimension longestProf, String sType, float index,
                                        boolean asciiOnly, OutputStream o) {

        // Build dimension--always 1-D, single index list
        String name = "whiteboard".concat(dsN + "").concat("_" + bdN);

        if (!writePass) {

            Dimension dimension = netcdf.addDimension(name + "D", nPoints);
            Dimension[] dimensions = new Dimension[2];
            dimensions[0] = dimension;
            dimensions[1] = longestProf;
            netcdf.addVariable(name, double.class, dimensions);

            netcdf.addVariableAttribute(name, "category", "whiteboard");
            // Unlike writeNetCDF, the name and color are stored as given: color is three
            // space-separated RGB components.
            netcdf.addVariableAttribute(name, "name", this.name);
            netcdf.addVariableAttribute(name, "color", color.getRed() + " " + color.getGreen() + " " + color.getBlue());
            netcdf.addVariableAttribute(name, "thickness", thickness);
            netcdf.addVariableAttribute(name, "style", style);
            netcdf.addVariableAttribute(name, "arrow", arrow);
            netcdf.addVariableAttribute(name, "highlightStart", highlightStart);
            netcdf.addVariableAttribute(name, "highlightEnd", highlightEnd);
            netcdf.addVariableAttribute(name, "transWidth", transWidth);
            netcdf.addVariableAttribute(name, "transHeight", transHeight);
            netcdf.addVariableAttribute(name, "datasetType", sType);
            // The index attribute exists only for the "1DIndex" sketch type.
            if (sType.equals("1DIndex")) netcdf.addVariableAttribute(name, "index", (double) index);

        } else {
            if (!asciiOnly) {

                int[] nCords = new int[2];
                nCords[0] = nPoints;
                nCords[1] = 2;

                ArrayDouble pointA = new ArrayDouble(nCords);
                Index indx = pointA.getIndex();

                for (int p = 0; p < nPoints; p++) {
                    pointA.setDouble(indx.set(p, 0), (double) x[p]);
                    pointA.setDouble(indx.set(p, 1), (double) fx[p]);
                }
                try {
                    netcdf.write(name, pointA);
                } catch (Exception e) {
                    System.out.println("Could not write to NetCDFFile.  " + e);
                }
            } else {
                int[] nCords = new int[2];
                nCords[0] = nPoints;
                nCords[1] = 2;


                ArrayDouble pointA = new ArrayDouble(nCords);
                Index indx = pointA.getIndex();

                for (int p = 0; p < nPoints; p++) {
                    pointA.setDouble(indx.set(p, 0), (double) x[p]);
                    pointA.setDouble(indx.set(p, 1), (double) fx[p]);
                }
                System.out.println(pointA.copyToNDJavaArray().getClass() + " is ArrayDouble from class Data1D line 1030");

            }
        }
        return name;
    }


    /**
     * Write the data1D profile as sequential byte formatted profile.
     * The format is name length[int], name bytes, line flag[int],
     * marker flag[int], nPoints[int], xPoints[n], fxPoints[n].  This format
     * is read by read().
     *
     * @param dos DataOutputStream output stream
     */
    protected Exception writeSequential(DataOutputStream dos) {

        try {

            // writeBytes writes only the low byte of each char, so the length prefix (a char
            // count) equals the number of bytes written.
            dos.writeInt(name.length());
            dos.writeBytes(name);
            // Line flag -1 means on and -2 means off; read() recognises these two values as the
            // start of the flagged header. Markers on are written as the skip count, off as -2.
            if (showLine) dos.writeInt(-1);
            else dos.writeInt(-2);
            if (showMarker) dos.writeInt(markerSkipCount);
            else dos.writeInt(-2);
            dos.writeInt(nPoints);

            for (int i = 0; i < nPoints; i++) dos.writeFloat(x[i]);

            for (int i = 0; i < nPoints; i++) dos.writeFloat(fx[i]);

        } catch (Exception e) {
            System.out.println("Data1D::writeSequential exception " + e);
            return e;
        }
        return null;
    }

    /**
     * Read the profile from an input stream.  The format should be
     * the equiv of a sequential writeSequential.
     *
     * @param dis DataInputStream
     */
    public synchronized Exception read(DataInputStream dis) {

        int nP;

        try {

            int len = dis.readInt();
            byte[] availableBytes = readBytes(dis, len);
            name = new String(availableBytes);
            bytesRead += 4 + len;

            nP = dis.readInt();
            bytesRead += 4;
            // Backward-compatible header. A -1 or -2 here is the line flag, followed by a marker
            // value and then the real point count. Any other value is taken as the point count
            // itself, with no flags.
            if (nP == -1 || nP == -2) {
                int l = nP;
                int mC = dis.readInt();
                bytesRead += 4;

                if (l == -1) showLine = true;
                else showLine = false;
                // A non-negative marker value turns markers on and becomes markerSkipCount (at
                // least 1, so a 0 draws every point). Any negative value turns them off and resets
                // the skip step to 1.
                if (mC >= 0) {
                    showMarker = true;
                    markerSkipCount = Math.max(1, mC);
                } else {
                    showMarker = false;
                    markerSkipCount = 1;
                }

                nPoints = dis.readInt();
                bytesRead += 4;
            } else nPoints = nP;

            // A negative count is rejected here, before readPoints sizes any arrays from it.
            if (nPoints < 0) throw new IOException("Invalid point count " + nPoints);

            Exception e = readPoints(dis);
            if (e != null) return e;
            computeLog();

        } catch (Exception e) {
            System.out.println("Data1D::read exception " + e);

            return e;
        }

        return null;
    }


    /**
     * Read the x,fx points from an input stream, and create the
     * array points.  The format should be
     * the equiv of a sequential writeSequential, that is, all x points
     * followed by all fx points.
     *
     * @param dis DataInputStream
     */
    private Exception readPoints(DataInputStream dis) {

        try {

            // Both arrays are read in full before initialize replaces x and fx. If the stream
            // fails partway, the catch below resets the profile to zero points.
            float[] xs = readFloats(dis, nPoints);
            float[] fxs = readFloats(dis, nPoints);
            initialize(name, nPoints);
            for (int i = 0; i < nPoints; i++) {
                // addX appends one pointColor entry per point, which drawMarker later indexes by
                // point.
                addX(xs[i]);
            }
            for (int i = 0; i < nPoints; i++) {
                addFx(fxs[i]);
            }
            // Two floats of 4 bytes each per point.
            bytesRead += 2 * 4 * nPoints;

        } catch (Exception e) {
            System.out.println("Data1D::readPoints Reading points receiving error. " + e);
            initialize(name, 0);
            nPoints = 0;
            return e;
        }
        return null;
    }

    /**
     * Same growth scheme as readBytes. Capacity starts at min(n, 8192) and doubles, capped at n,
     * so a bad point count costs memory only as far as floats actually arrive.
     */
    private static float[] readFloats(DataInputStream dis, int n) throws IOException {
        float[] a = new float[Math.min(n, 8192)];
        for (int i = 0; i < n; i++) {
            if (i == a.length) a = Arrays.copyOf(a, (int) Math.min((long) n, 2L * a.length));
            a[i] = dis.readFloat();
        }
        return a;
    }

    /**
     * Reads exactly len bytes, growing the buffer by doubling from 8192 up to len. A corrupt, huge
     * length therefore fails with an EOFException once the stream runs dry, before the full size
     * is ever allocated. Example: len 20000 gives buffers of 8192, 16384 and then 20000.
     */
    private static byte[] readBytes(DataInputStream dis, int len) throws IOException {
        if (len < 0) throw new IOException("Invalid length " + len);
        byte[] b = new byte[Math.min(len, 8192)];
        int n = 0;
        while (n < len) {
            if (n == b.length) b = Arrays.copyOf(b, (int) Math.min((long) len, 2L * b.length));
            // readFully fills the buffer from n up to its current length or throws at end of
            // stream, so after it returns n can jump straight to b.length.
            dis.readFully(b, n, b.length - n);
            n = b.length;
        }
        return b;
    }


    /**
     * Draw the xy profile from the Data1D reading array.
     *
     * @param g2          The graphics which defines scaling and transformation implicitly
     * @param panelSize   The plot frame size
     * @param xMinPlot    The minimum plot x scale value
     * @param xMaxPlot    The maximum plot x scale value
     * @param fxMinPlot   The minimum plot y scale value
     * @param fxMaxPlot   The maximum plot y scale value
     * @param xAxisScale  The xAxis axis scale. 3 for linear, otherwise log
     * @param fxAxisScale The yAxis axis scale. 3 for linear, otherwise log
     *
     */
    public void draw(Graphics2D g2, Rectangle2D.Float panelSize,
                     float xMinPlot, float xMaxPlot, float fxMinPlot, float fxMaxPlot,
                     int xAxisScale, int fxAxisScale) {


        AffineTransform aTrans;
        double x1, y1, startX, startY, segX, segY;
        int i, j;
        double min, max;
        float xLog = 0;
        float fxLog = 0;
        GeneralPath gLine;
        java.awt.Dimension d = new java.awt.Dimension((int) panelSize.getWidth(), (int) panelSize.getHeight());

        if (Xcount == 0 || Fxcount == 0) return;

        g2.setColor(color);
        if (selected || hovered) {
            g2.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 140));
        }
        solidStroke = g2.getStroke();
        // The cast requires the current stroke of g2 to be a BasicStroke. Its width is the base
        // that thickness multiplies.
        bStroke = (BasicStroke) solidStroke;

        // Style 80 or 1 is solid. Style 90 uses dashes as long as the thickness, with a minimum of
        // 2. Style 100 uses dashes of 15. Any other style keeps the stroke that is already set.
        if (style == 80 || style == 1)
            g2.setStroke(new BasicStroke(thickness * bStroke.getLineWidth()));
        else if (style == 90) {
            j = thickness;
            if (thickness == 1) j = 2;
            float s[] = {j};
            g2.setStroke(
                    new BasicStroke(thickness * bStroke.getLineWidth(),
                            BasicStroke.CAP_BUTT,
                            BasicStroke.JOIN_MITER,
                            10f,
                            s,
                            0f));
        } else if (style == 100) {
            float s[] = {15};
            g2.setStroke(
                    new BasicStroke(thickness * bStroke.getLineWidth(),
                            BasicStroke.CAP_BUTT,
                            BasicStroke.JOIN_MITER,
                            10f,
                            s,
                            0f));
        }


        gLine = new GeneralPath();

        max = panelSize.getWidth();
        min = panelSize.getHeight();

        plotXScale = (xMaxPlot - xMinPlot);
        plotYScale = (fxMaxPlot - fxMinPlot);

        plotScaleSet = true;

        i = 0;
        j = Xcount;
        // When both highlight indices are set, only the points between them are drawn, in either
        // order. The upper index is exclusive.
        if (highlightStart > -1 && highlightEnd > -1) {

            i = Math.min(highlightStart, highlightEnd);
            j = Math.max(highlightStart, highlightEnd);
        }
        // The log arrays may be missing after a read or deserialisation, so they are rebuilt
        // before indexing.
        if (logx == null || logfx == null || logx.length == 0 || logfx.length == 0) computeLog();

        xLog = (xAxisScale == Fx.LINEAR) ? x[i] : logx[i];
        fxLog = (fxAxisScale == Fx.LINEAR) ? fx[i] : logfx[i];
        // Data coordinates map to a frame centred on the origin: a value at the middle of the plot
        // range lands at 0. Example: width 400, range 0..10, x 5 gives 400 * 5 / 10 - 200 = 0,
        // plus the pan offset.
        startX = (max * (xLog - xMinPlot) / plotXScale -
                max / 2. + transWidth);
        startY = (min * (fxLog - fxMinPlot) / plotYScale -
                min / 2. + transHeight);

        x1 = segX = startX;
        y1 = segY = startY;
        gLine.moveTo((float) x1, (float) y1);


        // A single point cannot form a path, so it is drawn as a 4-pixel dot.
        if (Xcount == 1) {

            g2.fillOval((int) (x1 - 2), (int) (y1 - 2), 4, 4);

        } else {

            // Decimate very large profiles to roughly one point per pixel
            int iter = 1;
            if (nPoints > 10000) {

                // The step aims at about one point per pixel of width at the current zoom.
                // Example: 100000 points, width 500, zoom 1 gives a step of 200. A step below 1 is
                // raised to 1.
                iter = (int) (nPoints / (Math.max(zoom[0], zoom[1]) * max));
                if (iter < 1) iter = 1;
            }
            if (showLine) {
                Line2D.Double line = new Line2D.Double();

                for (; i < j; i += iter) {

                    if (xAxisScale == Fx.LINEAR)
                        xLog = x[i];
                    else
                        xLog = logx[i];
                    if (fxAxisScale == Fx.LINEAR)
                        fxLog = fx[i];
                    else
                        fxLog = logfx[i];

                    x1 = (max * (xLog - xMinPlot) /
                            plotXScale - max / 2. + transWidth);
                    y1 = (min * (fxLog - fxMinPlot) /
                            plotYScale - min / 2. + transHeight);

                    gLine.lineTo((float) x1, (float) y1);

                    // Each error bar is a vertical line centred on the point and yError[i] long in
                    // data units.
                    if (yError != null) {
                        line.setLine(x1, (float) (min * (fxLog + yError[i] / 2. - fxMinPlot) /
                                plotYScale - min / 2. + transHeight),
                                x1, (float) (min * (fxLog - yError[i] / 2. - fxMinPlot) /
                                plotYScale - min / 2. + transHeight));
                        g2.draw(line);
                    }
                }
                // A profile named "circle" is drawn as a circle centred on the first point and
                // passing through the last one drawn.
                if (name.compareTo("circle") == 0) {
                    int radius = (int) (Math.sqrt(Math.pow(segX - x1, 2) + Math.pow(segY - y1, 2)));
                    g2.drawOval((int) (segX - radius), (int) (segY - radius),
                            2 * radius, 2 * radius);

                } else if (name.compareTo("line") == 0 && arrow != 110) {
                    // Arrow codes: 110 draws no head, 120 puts a head at the start, 130 at the
                    // end, and 140 at both ends. The shaft is drawn only once.
                    if (arrow == 120) {
                        drawArrow(g2, x1, y1, segX, segY, false);
                    } else if (arrow == 130) {
                        drawArrow(g2, segX, segY, x1, y1, false);
                    } else if (arrow == 140) {
                        drawArrow(g2, x1, y1, segX, segY, false);
                        drawArrow(g2, segX, segY, x1, y1, true);
                    }

                } else {

                    if (showHighlight) {
                        BasicStroke b1 = (BasicStroke) g2.getStroke();
                        Color c1 = g2.getColor();
                        BasicStroke big = new BasicStroke(b1.getLineWidth() * 5);
                        float[] f = new float[3];
                        f[0] = 0; f[1] = 0; f[2] = 0;
                        Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(),
                                f);
                        float[] f2 = new float[3];
                        f2[0] = 0; f2[1] = 0; f2[2] = 0;
                        Color c = Color.yellow;
                        Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(),
                                f2);
                        // Use green when the profile hue is too close to yellow
                        if (Math.abs(f[0] - f2[0]) < 0.1F) {
                            g2.setColor(Color.green);
                        } else {
                            g2.setColor(Color.yellow);
                        }
                        // The wide halo is drawn first and the line over it; stroke and color are
                        // restored in between.
                        g2.setStroke(big);
                        g2.draw(gLine);
                        g2.setStroke(b1);
                        g2.setColor(c1);
                    }
                    g2.draw(gLine);
                }
            }
            if (showMarker) drawMarker(g2, panelSize, xMinPlot, xMaxPlot, fxMinPlot, fxMaxPlot, xAxisScale, fxAxisScale);

            g2.setStroke(solidStroke);

            // The crosshair is suppressed while a highlight range is active.
            if (showCrosshair && highlightStart == -1) {
                // The stored crosshair stays in data units; its log is taken for this draw only.
                double xCross = xCrosshair, yCross = yCrosshair;
                if (xAxisScale == Fx.LOGARITHMIC)
                    xCross = Math.log(xCrosshair) / Math.log(10);
                if (fxAxisScale == Fx.LOGARITHMIC)
                    yCross = Math.log(yCrosshair) / Math.log(10);

                solidStroke = g2.getStroke();
                float s[] = new float[2];
                // Dash lengths and line width are divided by the zoom so they keep the same
                // on-screen size as the frame is scaled.
                s[0] = 6.f / (float) zoom[0];
                s[1] = 4.f / (float) zoom[0];
                float width = (float) Math.min(1., 1. / zoom[1]);
                g2.setStroke(
                        new BasicStroke(width,
                                BasicStroke.CAP_BUTT,
                                BasicStroke.JOIN_MITER,
                                1.f,
                                s,
                                0.0f));
                double xStart, yStart, xEnd, yEnd;
                xStart = -max / 2.;
                xEnd = max * (xMaxPlot - xMinPlot) /
                        plotXScale - max / 2.;
                yStart = min * (yCross - fxMinPlot) /
                        plotYScale - min / 2.;
                Line2D.Double line = new Line2D.Double();
                line.setLine(xStart, yStart, xEnd, yStart);
                g2.draw(line);
                double x1Save = xStart;
                double x2Save = xEnd;

                // Keep the value label inside the plot near the right edge
                double ytmp;
                double xtmp;
                // When the crosshair is within 10% of the visible range from the right edge, the
                // label is moved left by that amount so it stays inside the plot.
                if ((xMaxPlot - xCross) < .1 * plotXScale / zoom[0]) {
                    ytmp = xCross - .1 * plotXScale / zoom[0];
                } else {
                    ytmp = xCross;
                }

                xtmp = max * (ytmp - xMinPlot) / plotXScale - (max / 2.);
                xtmp = xtmp + .01 * max / zoom[0];
                ytmp = yStart + .01 * min / zoom[1];
                yCrosshairValue.setLocation((float) xtmp, (float) ytmp);

                aTrans = g2.getTransform();
                // The frame is flipped vertically only while the label is drawn, then the saved
                // transform is restored.
                g2.scale(1., -1.);
                java.awt.Dimension d2 = (java.awt.Dimension) d.clone();
                d2.height *= 1.25;
                yCrosshairValue.drawAsData(g, g2, d2, zoom);
                g2.setTransform(aTrans);


                g2.setColor(Color.BLACK);
                s[0] = 6.f / (float) zoom[1];
                s[1] = 4.f / (float) zoom[1];
                width = (float) Math.min(1., 1. / zoom[0]);
                g2.setStroke(
                        new BasicStroke(width,
                                BasicStroke.CAP_BUTT,
                                BasicStroke.JOIN_MITER,
                                1.f,
                                s,
                                0.0f));

                xStart = max * (xCross - xMinPlot) / plotXScale - (max / 2.);

                // The vertical line is drawn only when the crosshair x falls within the horizontal
                // line's extent.
                if (xStart >= x1Save && xStart <= x2Save) {
                    xEnd = xStart;
                    yStart = -min / 2.;
                    yEnd = min * (fxMaxPlot - fxMinPlot) /
                            plotYScale - min / 2.;

                    line = new Line2D.Double();
                    line.setLine(xStart, yStart, xEnd, yEnd);
                    g2.draw(line);
                }


                g2.setStroke(solidStroke);
            }
        }
    }


    //Draw an arrow head at (x1, y1) pointing away from (x0, y0); the shaft is drawn unless doubleArrow is set.
    private void drawArrow(Graphics2D g, double x0, double y0, double x1, double y1, boolean doubleArrow) {
        float h = 10f, w = 0.423f;

        int[] xPoints = new int[3];
        int[] yPoints = new int[3];
        float[] v = new float[2], n = new float[2];
        float l;
        // The head length grows with thickness: 10 by default, 15 for thickness 3, 20 for
        // thickness 5.
        if (thickness == 3)
            h = 15f;
        else if (thickness == 5)
            h = 20f;

        xPoints[0] = (int) (x1);
        yPoints[0] = (int) (y1);
        v[0] = (float) xPoints[0] - (float) x0;
        v[1] = (float) yPoints[0] - (float) y0;
        // n is v rotated 90 degrees; the two head wings are placed on either side of the shaft
        // along n.
        n[0] = -v[1];
        n[1] = v[0];

        l = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1]);
        float nScale = h / (2f * l);
        float vScale = 10f / (2f * ((float) Math.tan(w) / 2f) * l);
        float baseX = xPoints[0] - vScale * v[0];
        float baseY = yPoints[0] - vScale * v[1];

        xPoints[1] = (int) (baseX + nScale * n[0]);
        yPoints[1] = (int) (baseY + nScale * n[1]);
        xPoints[2] = (int) (baseX - nScale * n[0]);
        yPoints[2] = (int) (baseY - nScale * n[1]);

        // With doubleArrow set, the shaft was already drawn by the first call, so only the head is
        // added.
        if (!doubleArrow) g.drawLine((int) x0, (int) y0, xPoints[0], yPoints[0]);

        g.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
        g.drawLine(xPoints[0], yPoints[0], xPoints[2], yPoints[2]);
    }


    /**
     * Draw a marker symbol (circle) at each x point
     *
     * @param g2          The graphics which defines scaling and transformation implicitly
     * @param r           The plot frame size
     * @param xMinPlot    The minimum plot x scale value
     * @param xMaxPlot    The maximum plot x scale value
     * @param fxMinPlot   The minimum plot y scale value
     * @param fxMaxPlot   The maximum plot y scale value
     * @param xAxisScale  The xAxis axis scale. 3 for linear, otherwise log
     * @param fxAxisScale The yAxis axis scale. 3 for linear, otherwise log
     *
     */
    protected void drawMarker(Graphics2D g2, Rectangle2D.Float r,
                              float xMinPlot, float xMaxPlot, float fxMinPlot, float fxMaxPlot,
                              int xAxisScale, int fxAxisScale) {


        double x1, y1;
        int i;
        Color c;
        double max, min;
        float xLog = 0, fxLog = 0;

        max = r.getWidth();
        min = r.getHeight();

        double zX, zY;
        zX = 1.0 / zoom[0];
        zY = 1.0 / zoom[1];

        c = g2.getColor();
        // The marker step is markerSkipCount, which must be at least 1 or this loop never
        // advances.
        for (i = 0; i < Xcount; i += markerSkipCount) {


            if (xAxisScale == Fx.LINEAR)
                xLog = x[i];
            else
                xLog = logx[i];
            if (fxAxisScale == Fx.LINEAR)
                fxLog = fx[i];
            else
                fxLog = logfx[i];


            // pointColor must hold at least Xcount entries, one per point.
            g2.setColor(pointColor.elementAt(i));
            x1 = max * (xLog - xMinPlot) / plotXScale - max / 2. + transWidth;
            y1 = min * (fxLog - fxMinPlot) / plotYScale -
                    min / 2. + transHeight;

            AffineTransform g2t = g2.getTransform();
            g2.translate(x1, y1);
            // Scaling by the inverse zoom keeps each marker markerSize pixels across at any zoom.
            g2.scale(zX, zY);

            g2.fillOval(-3, -3, markerSize, markerSize);

            // The transform is restored after every marker so the translations do not accumulate.
            g2.setTransform(g2t);
        }
        g2.setColor(c);
    }

    /**
     * Color the line segments and x-axis points
     *
     * @param cIndex Single-point coloration index mapping
     * @param cG     Color table from min to max of data points
     */
    public void setColorPoints(float[] cIndex, ColorGradient cG) {


        Color color;
        colorIndex = new float[cIndex.length];
        histogram = new int[cIndex.length];
        // cIndex must have at least pointColor.size() entries. Each color is counted at the first
        // position whose RGB matches it, so every distinct color is counted once per point at its
        // first occurrence.
        for (int i = 0; i < pointColor.size(); i++) {

            color = cG.dataToColor(cIndex[i]);
            pointColor.set(i, color);
            colorIndex[i] = cIndex[i];
            for (int j = 0; j < pointColor.size(); j++) {

                Color color2 = pointColor.elementAt(j);
                if (color2.getRed() == color.getRed() &&
                        color2.getGreen() == color.getGreen() &&
                        color2.getBlue() == color.getBlue()) {
                    histogram[j]++;
                    break;
                } else if (j == pointColor.size() - 1) {
                    histogram[j] = 1;
                }
            }
        }
        // Starting the minimum at 1 lets slots with no occurrences pull it down to 0.
        histogramMin = 1;
        histogramMax = 0;
        histogramEntries = 0;
        for (int i = 0; i < histogram.length; i++) {
            if (histogram[i] > 0) {
                histogramEntries++;

            }
            if (histogram[i] > histogramMax) histogramMax = histogram[i];
            if (histogram[i] < histogramMin) histogramMin = histogram[i];
        }
        Tuple[] t = new Tuple[histogramEntries];

        int icount = 0;
        for (int i = 0; i < histogram.length; i++) {
            if (histogram[i] > 0) {
                t[icount] = new Tuple();
                t[icount].indexValue = colorIndex[i];
                t[icount].frequency = histogram[i];
                icount++;
            }
        }
        System.out.println("Color Points histogram:  index value  *  freqeuncy");
        // The tuples are sorted ascending by index value through compare() and printed from
        // highest to lowest.
        Arrays.sort(t, this);
        for (int i = t.length - 1; i >= 0; i--) {
            System.out.println(t[i].indexValue + "  ,  " + t[i].frequency);
        }
        colorStacks(cIndex, cG);
    }


    /**
     * Bin the points into cells of 1/50th of the x and y data range,
     * accumulating the color of each point into its bin, and record the
     * largest bin total.
     *
     * @param cIndex Single-point coloration index mapping
     * @param cG     Color table from min to max of data points
     */
    private void colorStacks(float[] cIndex, ColorGradient cG) {

        Color color;
        XYBin xy;
        float deltaX;
        float deltaY;
        boolean binned = false;
        int nBins = 50;

        // Cells are 1/50th of each data range, so minMax must be current first. Example: x range
        // 0..100 gives deltaX 2.
        deltaX = (xMaxData - xMinData) / nBins;
        deltaY = (fxMaxData - fxMinData) / nBins;
        for (int i = 0; i < nPoints; i++) {

            binned = false;

            color = cG.dataToColor(cIndex[i]);
            for (int j = 0; j < xyBin.size(); j++) {
                xy = (XYBin) xyBin.elementAt(j);
                // A point joins the first existing bin whose anchor lies strictly within one cell
                // in both x and y. When a range is zero the cell width is 0, nothing ever matches,
                // and every point starts its own bin.
                if (Math.abs(x[i] - xy.x) < deltaX && Math.abs(fx[i] - xy.y) < deltaY) {
                    xy.setColor(color, cIndex[i], i);
                    binned = true;
                    break;
                }
            }
            if (!binned) {
                xy = new XYBin(x[i], fx[i], color, cIndex[i], i);
                xyBin.add(xy);
            }
        }

        for (int i = 0, total = 0; i < xyBin.size(); i++) {
            xy = (XYBin) xyBin.elementAt(i);
            total += xy.total;
            if (xy.total > xyBinMaxTotal) xyBinMaxTotal = xy.total;

        }
        System.out.println("totalMax = " + xyBinMaxTotal);

    }

    /**
     * Color the line segments and x-axis points using the single argument
     * color table
     *
     * @param cG The new color table
     */
    public void setColorPoints(ColorGradient cG) {

        Color color;
        for (int i = 0; i < pointColor.size(); i++) {

            // colorIndex must already be filled by setColorPoints(float[], ColorGradient); only
            // the color table changes here.
            color = cG.dataToColor(colorIndex[i]);
            pointColor.set(i, color);
        }
    }

    /**
     * Returns the name of this Data1D profile
     *
     * @return The profile name
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name of this Data1D profile
     *
     * @param s The profile name
     */
    public void setName(String s) {
        name = s;
    }

    /**
     * Returns if this profile is high-lighted
     *
     * @return true if this profile is in the high-lighted state
     */
    public boolean isHighlighted() {
        return showHighlight;
    }

    /**
     * Set the high-lighted state of this profile
     *
     * @param s The new profile high-lighted state
     */
    public void setHighlighted(boolean s) {
        showHighlight = s;
    }


    /**
     * Returns the name of this Data1D profile
     *
     * @return The profile name
     */
    public String getProfileName() {
        return name;
    }


    /**
     * Add an EventListener for DataEvent events
     *
     * @param listener a DataEventListener object
     */
    public void addDataEventListener(DataEventListener listener) {

        // Registering the same listener twice throws instead of delivering events twice.
        if (isRegisteredDataEventListener(listener))
            throw new RuntimeException("Duplicate listener");

        listeners.add(DataEventListener.class, listener);
    }


    /**
     * Check for a currently registered DataEventListener object
     *
     * @param listener the DataEventListener object
     * @return true if found
     */
    public boolean isRegisteredDataEventListener(DataEventListener listener) {

        Object[] listnrList = listeners.getListenerList();
        // EventListenerList stores alternating class and listener entries, so listeners sit at the
        // odd positions and are compared by identity.
        for (int i = 0; i < listnrList.length; i += 2)
            if (listnrList[i + 1] == listener)
                return true;

        return false;
    }


    /**
     * Fire a DataEvent for DataEventListeners
     *
     * @param dType The DataEvent type
     */
    protected void fireDataEvent(DataEventType dType) {
        fireDataEvent(new DataEvent(this, dType));
    }

    /**
     * Fire a DataEvent for DataEventListeners
     *
     * @param gEvent The GEvent
     */
    protected void fireDataEvent(DataEvent gEvent) {

        Object[] listnrList = listeners.getListenerList();

        for (int i = 0; i < listnrList.length; i += 2)
            if (listnrList[i] == DataEventListener.class)
                ((DataEventListener) listnrList[i + 1]).dataEventOccurred(gEvent);
    }


    /**
     * A comparator for a tuple point
     *
     * @param o1 The first point
     * @param o2 The second point
     * @return -1 | 0 | 1
     */
    public int compare(Tuple o1, Tuple o2) {


        // Orders tuples ascending by indexValue. NaN values compare as equal to everything.
        if (o1.indexValue < o2.indexValue)
            return -1;
        else if (o1.indexValue > o2.indexValue)
            return 1;
        else
            return 0;
    }
}
