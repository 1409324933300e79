/*
 * Renders binned data as a 3D stack plot inside a unit cube centred on the origin. Each bin's
 * segments stand on a base point and rise by cumulative frequency; draw4 can also draw one bar per
 * stored index, sized and shaded by two values read from a netCDF file. The constructor normalises
 * every point into the cube, reads the file, sorts the index lists and builds axes, ticks and
 * labels. viewChange must then run before painting: it projects ticks, labels, stacks and four
 * cube faces for the current angles, zoom and pan, and depth-sorts those faces. draw paints from
 * the projected values, and key events change colours, pan or bar options and then re-project.
 */
package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import sv.graph.event.GraphEvent;
import sv.graph.event.GraphEventListener;
import sv.graph.event.GraphEventType;
import sv.graph.event.GraphKeyPressedEvent;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Holds the stacks in data's bins, the cube geometry and their projected values. The class is also
 * the comparator that orders cube faces by cached projected depth, and the listener that reacts to
 * key presses.
 */
public class StackGraph extends Fx implements
        GraphEventListener, Comparator<SurfacePolygon> {


    private static final long serialVersionUID = -6061798404161590056L;

    /**
     * Multiplier (pi/180) that turns the projector's degree angles into radians for the View built
     * in viewChange.
     */
    static final float degreesToRadians = 0.017453292F;

    // View parameters
    float zoom = 0.6F;

    /**
     * Last projector passed to viewChange or setProjector. graphEventOccurred and setSkipping
     * re-project with it, so it must be set before either runs.
     */
    Projector projector = null;

    /**
     * Pixel offset added to the horizontal screen centre in viewChange, as dyTranslation is to the
     * vertical one; arrow keys change both and the A key zeroes them.
     */
    private double dxTranslation = 0.0;

    private double dyTranslation = 0.0;

    // Bounding box
    double [] [] [] bbPoints;

    /**
     * Screen-space copies of bbPoints made by bbViewChange, with the same
     * [plane][corner][component] layout. bbPoints holds the eight cube corners as two z planes of
     * four corners each, and component 3 is the homogeneous 1.
     */
    double [] [] [] bbTransformedPoints;

    /**
     * The four cube faces: 0 and 1 are the z = +0.5 and z = -0.5 planes, 2 is the x = -0.5 side
     * and 3 the x = +0.5 side; each keeps its cube-space centroid and an id read by drawAxes.
     */
    private SurfacePolygon [] bbPolygons;

    /**
     * Same four faces in ascending order of projected centroid depth after each bbViewChange;
     * draw3 and draw4 fill entries 0 and 1, and drawAxes picks tick rows from their ids.
     */
    private SurfacePolygon [] bbPolygonsSort;

    // Data
    private Data1D data;

    // Colors

    private Color  black = new Color(0.0F,0.0F,0.0F);
    /**
     * Colour of the grid lines drawn by drawGrid.
     */
    private Color  gray = new Color(0.65F,0.65F,0.65F);
    private Color  lightGray = new Color(0.85F,0.85F,0.85F);
    private Color  darkGray = new Color(0.6F,0.6F,0.6F);

    /**
     * Fill colours of the two faces painted by draw4; the B key sets both to black and G restores
     * the two greys, while draw3 always uses the greys.
     */
    private Color polygonC1 = lightGray;
    private Color polygonC2 = darkGray;


    // Ticks and Labels
    Vector<SurfaceTick> xTickLow;

    /**
     * createTicks rebuilds every tick row on each viewChange. x rows lie on the bottom edges at z
     * = +0.5 (low) and z = -0.5 (high). y rows lie on the four vertical edges. z rows lie on the
     * bottom edges at x = -0.5 (low) and x = +0.5 (high).
     */
    Vector<SurfaceTick> xTickHigh;

    Vector<SurfaceTick> yTickLow;

    Vector<SurfaceTick> yTickHigh;

    Vector<SurfaceTick> yTickMid1;

    Vector<SurfaceTick> yTickMid2;

    Vector<SurfaceTick> zTickLow;

    Vector<SurfaceTick> zTickHigh;

    /**
     * Axis titles at fixed cube positions set by createLabels; drawAxes shows one of each pair
     * depending on the ids of the first two faces in bbPolygonsSort.
     */
    G3Label xLowLabel;

    G3Label xHighLabel;

    G3Label yLowLabel;

    G3Label yHighLabel;

    G3Label yMid1Label;

    G3Label yMid2Label;

    G3Label indexLowLabel;

    G3Label indexHighLabel;

    /**
     * Index-plot companion holding one Data1DIndex built from data; its axes supply bounds, tick
     * spacing and labels, and its global index range becomes the z axis range.
     */
    Fxi fxi;

    /**
     * Axis bounds picked in createGraphics, from user-set values where the matching flag is set,
     * otherwise from the axes' own dmin and dmax.
     */
    private double xAxisMIN;

    private double xAxisMAX;

    private double yAxisMIN;

    private double yAxisMAX;

    private double zAxisMIN;

    private double zAxisMAX;

    /**
     * True once createBoundingBox, createTicks and createLabels have all finished; draw3 and draw4
     * call createGraphics again while it is false.
     */
    private boolean createdGraphics = false;
    
    /**
     * Largest bin total seen in the constructor; the y ticks run from 0 to this count, and
     * createLinearTickV uses it as the y axis range.
     */
    private int maxPointsInBin = 0;
    
    /**
     * First bin index used by every bin loop; it is never reassigned from 0, so every bin is
     * processed.
     */
    private int iStart = 0;
    
    
    /**
     * Chooses draw4 (true) or draw3 (false) in draw.
     */
    public boolean drawQuad = true;
    
    // draw a bar per index along the stack line
    public boolean var4 = true;
    
    // shade the per-index bars by the fifth variable
    public boolean var5 = true;
    
    /**
     * Chooses the sort key for each tuple's index list: v4Draw when true, v5Draw when false. The U
     * key flips it and re-sorts.
     */
    public boolean v4Sort = true;
    
    /**
     * When true, draw4 writes each segment's frequency beside its end point; the T key toggles it.
     */
    public boolean drawTicks = true;
    
    
    
    /**
     * Path of the netCDF file that getV4V5 reads once during construction.
     */
    public String netCDFName;
    
    
    /**
     * Raw values of the variables Ip (v4) and betaNtotq (v5), one per stored index, and their
     * rescaled copies: v4Draw spans 0 to 26 and sets bar length, v5Draw spans 0 to 1 and sets bar
     * grey level. A pair stays null if the file cannot be opened or its variable is missing or
     * unreadable.
     */
    private double [] v4;
    private double [] v4Draw;
    private double [] v5;
    private float [] v5Draw;

    public StackGraph(Fx fx, String name)  {
        
        this.init("stackgraph"); 

        // The plot covers the whole panel, with origin 0,0 and size 1 by 1.
        plotOriginX = 0.0F;
        plotOriginY = 0.0F;

        plotWidth = 1.0F;
        plotHeight = 1.0F;
        
        // Only the first dataset of fx is plotted; any others are ignored.
        data = fx.dataset.elementAt(0);
        fxi = new Fxi(fx.getTitle());

        // Wraps the same points in a Data1DIndex so fxi can compute axis ranges. fx's y label
        // becomes the index (z) label, and the y label is blanked because the vertical axis counts
        // bin members.
        Data1DIndex indexDS = new Data1DIndex(data.name, data.nPoints,
                data.x, data.fx, 1.0F);

        fxi.addDataset(indexDS);
        
        fxi.setXLabel(fx.getXLabel());
        fxi.setIndexLabel(fx.getYLabel());
        fxi.setYLabel("");
        
        float xDataRange;

        float fxDataRange;
        
        // Ranges that map bin x into cube x and bin y into cube z. If all values are equal the
        // range is 0, and the floating-point division yields NaN or an infinity instead of
        // throwing.
        xDataRange = data.xMaxData - data.xMinData;
        fxDataRange = data.fxMaxData - data.fxMinData;
                        
        // The name must be stored before getV4V5 reads it.
        netCDFName = name;
        // getV4V5 must run before sortBins. TComparer and UComparer index v4Draw and v5Draw by
        // each entry of indexList, so those arrays must cover every stored index. If the file
        // cannot be opened or lacks "Ip" or "betaNtotq", they stay null: the lists keep their
        // order and draw4 draws no bars, or no bar colours, from them.
        getV4V5();
        sortBins();
        
        for (int i = iStart; i < data.xyBin.size(); i++) {

            XYBin xyBin = (XYBin) data.xyBin.elementAt(i);

            // Stacks the segments in ascending indexValue order, which is the order that the
            // cumulative heights below and both draw loops walk.
            Collections.sort(xyBin.segmentV, new Comparer());
            
            // Running total of frequencies within this bin; it restarts at zero for each bin.
            int cumulativeFrequency = 0;
                       
            // The bin's base point sits on the cube floor (y = -0.5) below its column, with w = 1
            // so it can be projected like the segment ends.
            xyBin.origin.p[1] = -0.5;
            // x maps linearly from [xMinData, xMaxData] onto [-0.5, 0.5]. z does the same for y
            // but is negated, so fxMinData lands at +0.5. Example: xMin 0, xMax 10 and x 2.5 give
            // 0.25 - 0.5 = -0.25.
            xyBin.origin.p[0] = ((xyBin.x - this.data.xMinData) / xDataRange) - .50F;
            xyBin.origin.p[2] = -(((xyBin.y - this.data.fxMinData) / fxDataRange) - .50F);
            xyBin.origin.p[3] = 1.0;
            
            if (xyBin.total > this.maxPointsInBin) {
                this.maxPointsInBin = xyBin.total;
            }
            
            for (int j = 0; j < xyBin.segmentV.size(); j++) {

                Tuple t = ((Tuple) xyBin.segmentV.elementAt(j));

                Point4 p = t.point;

                cumulativeFrequency = cumulativeFrequency + t.frequency;

                // Segment end height is the running count divided by the largest bin total in the
                // data. Example: xyBinMaxTotal 10 and running total 3 give 0.3, stored as 0.3 -
                // 0.5 = -0.2.
                float deltaYaxis = (float) cumulativeFrequency
                        / (this.data.xyBinMaxTotal);

                p.p[1] = deltaYaxis - 0.5F;

                // Every segment end in a bin shares the base point's x and z, so each stack is a
                // vertical column in cube space.
                p.p[0] = ((xyBin.x - this.data.xMinData) / xDataRange) - .50F;
                p.p[2] = -(((xyBin.y - this.data.fxMinData) / fxDataRange) - .50F);

                p.p[3] = 1.0;

                
                float yCumulativeFrequency = deltaYaxis/((float) cumulativeFrequency);
                
                t.point = p;
                                
                xyBin.segmentV.setElementAt(t, j);

            }
            
            System.out.println("");

        }
        
        
        
        // The index (z) range is the data's fx range; createGraphics turns it into decade
        // exponents when the z axis is logarithmic.
        fxi.globalIndexMin = data.fxMinData;
        fxi.globalIndexMax = data.fxMaxData;
     
        fxi.globalMinMax();
        

        // Builds the axes, box, ticks and labels. A memory failure leaves createdGraphics false,
        // so painting tries again.
        createGraphics(); 
                
    }

    /**
     * Reorders every tuple's index list in place by ascending v4Draw or v5Draw, as v4Sort selects.
     * draw4 lays out bars in this order, so the lowest value is drawn nearest the segment start.
     * It runs once in the constructor and again on the U key. Collections.sort is stable, so
     * indices with equal keys keep their previous relative order.
     */
    private void sortBins() {

        if (v4Sort ? v4Draw == null : v5Draw == null) return;   // nothing read to sort by
        for (int i = iStart; i < data.xyBin.size(); i++) {

            XYBin xyBin = (XYBin) data.xyBin.elementAt(i);
            
            for (int j = 0; j < xyBin.segmentV.size(); j++) {

                Tuple t = ((Tuple) xyBin.segmentV.elementAt(j));

                if (v4Sort) {
                    Collections.sort(t.indexList, new TComparer());
                } else {
                    Collections.sort(t.indexList, new UComparer());
                }
               
             }
            
        }
        
    }
    
    
    /**
     * Opens the netCDF file netCDFName and scans its variables. For numeric variables of rank 1 or
     * more named Ip and betaNtotq, it reads values along the first dimension and rescales them
     * into v4Draw (0 to 26) and v5Draw (0 to 1). If the file cannot be opened, it prints a message
     * and returns with all four arrays untouched. A read failure prints the stack trace and the
     * scan moves on to the next variable. Other numeric variables are only printed and recorded in
     * local lists.
     */
    private void getV4V5 () {
        NetcdfFile ncf = null;

        String name = this.netCDFName;

        try {
            ncf = NetcdfFile.open(name);
        } catch (IOException ioe) {
            System.out.println("Update Error");
            return;
        }

        Iterator it = ncf.getVariables().iterator();

        Vector vars = new Vector();
        Vector dims = new Vector();

        while (it.hasNext()) {
            Variable v = (Variable) it.next();
            int rank = v.getRank();
            String type = v.getDataType().getPrimitiveClassType().getName();
            if (rank >= 1 && (type.equals("int") || type.equals("float") || type.equals("double"))) {
                vars.add(v.getName());
                dims.add(Integer.valueOf(rank));
                        System.out.println(v.getName() + " "+ v.getRank());
                
                // maxRange tracks the lowest value, minRange the highest
                double maxRange = Double.MAX_VALUE;
                double minRange = -Double.MAX_VALUE;
                
                        if (v.getName().equals("Ip")) {    
                            try
                            {
                                Array vArray = v.read();
                                Index index = vArray.getIndex();
                                // Only the first dimension's length is used, and each value is
                                // fetched by setting that single index.
                                int vLen = index.getShape()[0];
                                v4 = new double[vLen];
                                v4Draw = new double[vLen];
                                
                                for (int i=0; i < vLen; i++) {
                                    v4[i]= vArray.getDouble(index.set(i));
                                    
                                    if (v4[i] < maxRange) {
                                        maxRange = v4[i];
                                    }
                                    if (v4[i] > minRange) {
                                        minRange = v4[i];
                                    }
                                }
                                
                                // v4Draw = 26 * (v - low) / (high - low). Example: values 2, 4 and
                                // 6 give low 2, span 4 and v4Draw 0, 13 and 26. If all values are
                                // equal the span is 0, and every entry becomes NaN (0/0).
                                double vRange = minRange - maxRange;
                                for (int i=0; i < vLen; i++) {
                                    v4Draw[i]= 26.0*((v4[i]-maxRange)/vRange);
                                }                                
                                                                
                            }
                            
                            catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                            
                        }
                        
                        else if (v.getName().equals("betaNtotq")) {           
                            
                            try
                            {
                                Array vArray = v.read();
                                Index index = vArray.getIndex();
                                int vLen = index.getShape()[0];
                                v5 = new double[vLen];
                                v5Draw = new float[vLen];
                                
                                double actualLow = Double.MAX_VALUE;
                                double actualHigh = -Double.MAX_VALUE;
                                
                                
                                for (int i=0; i < vLen; i++) {
                                    v5[i]= vArray.getDouble(index.set(i)); 
                                    
                                    if (v5[i] < actualLow) {
                                        actualLow = v5[i];
                                    }
                                    if (v5[i] > actualHigh) {
                                        actualHigh = v5[i];
                                    }
                                }
                                
                                // v5Draw = (v - low) / (high - low) as a float, so the lowest
                                // value maps to 0 and the highest to 1; draw4 uses it directly as
                                // a grey level. Example: values 1, 2 and 5 give 0, 0.25 and 1.
                                double vRange = actualHigh - actualLow;
                                for (int i=0; i < vLen; i++) {
                                    v5Draw[i]= (float) ((v5[i] - actualLow)/vRange);
                                   System.out.println(v5[i] + "  " + v5Draw[i]);
                                   
                                }                                
                                                                
                            }
                            
                            catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                            
                        }
                        
            } // end test type of variable
            
        } // end while loop on variable list

        // The file is closed after the scan; a close failure only prints a message.
        try {
            ncf.close();
        } catch (IOException ioe) {
            System.out.println("Close Error");
        }
    }
 
    
    /**
     * Fixes the z axis range, as decade exponents on a log scale, and picks each axis bound from
     * user settings or the axis defaults. It then builds the box, ticks and labels. When
     * ElVisMemoryException is thrown it returns false and leaves createdGraphics false, so draw3
     * and draw4 call it again on the next paint; otherwise it returns true.
     */
    protected boolean createGraphics() {

        // log scale: index bounds become decade exponents
        if (fxi.zAxis.getScaleStyle() == LOGARITHMIC) {

            // Min rounds down and max rounds up to whole decades. Example: an index range of 3 to
            // 250 gives log10 values 0.48 and 2.40, stored as 0 and 3, and createTicks later
            // raises them back to 1 and 1000. A bound of 0 or below gives -Infinity or NaN from
            // Math.log.
            double logMINIndex = Math.floor(Math.log(fxi.globalIndexMin)
                    / Math.log(10.0));

            double logMAXIndex = Math.ceil(Math.log(fxi.globalIndexMax)
                    / Math.log(10.0));
            
            fxi.globalIndexMin = (float) logMINIndex;
            fxi.globalIndexMax = (float) logMAXIndex;
        }
        

        // The z axis takes the index range, already in exponents when the axis is log-scaled.
        fxi.zAxis.setDmin(fxi.globalIndexMin);
        fxi.zAxis.setDmax(fxi.globalIndexMax);

        

        // Any user-set bound on any axis also disables the editor's sideSkirt control.
        if (fxi.xAxisMinSet) {
            GraphEditor.sideSkirt.setEnabled(false);
            xAxisMIN = fxi.xAxisMIN;
        } else {
            xAxisMIN = fxi.xAxis.getDmin();
        }
        
        if (fxi.xAxisMaxSet) {
            GraphEditor.sideSkirt.setEnabled(false);
            xAxisMAX = fxi.xAxisMAX;
        } else {
            xAxisMAX = fxi.xAxis.getDmax();
        }
        
        if (fxi.yAxisMinSet) {
            GraphEditor.sideSkirt.setEnabled(false);
            yAxisMIN = fxi.yAxisMIN;;
        } else {
            yAxisMIN = fxi.yAxis.getDmin();
        }
        
        if (fxi.yAxisMaxSet) {
            GraphEditor.sideSkirt.setEnabled(false);
            yAxisMAX = fxi.yAxisMAX;
        } else {
            yAxisMAX = fxi.yAxis.getDmax();
        }
        
        if (fxi.zAxisMinSet) {
            GraphEditor.sideSkirt.setEnabled(false);
            zAxisMIN = fxi.zAxisMIN;;
        } else {
            zAxisMIN = fxi.zAxis.getDmin();
        }
        
        if (fxi.zAxisMaxSet) {
           GraphEditor.sideSkirt.setEnabled(false);
            zAxisMAX = fxi.zAxisMAX;
        } else {
            zAxisMAX = fxi.zAxis.getDmax();
        }
        
                
        // Order matters: createTicks reads edge lengths from the polygons that createBoundingBox
        // allocates.
        try {
            createBoundingBox();
            
            createTicks();
            
            createLabels();
            
            createdGraphics = true;
        } catch (ElVisMemoryException e) {
            return false;
        }

        return true;

    }

    // Bounding box
    private void createBoundingBox() {
        // Builds a unit cube centred on the origin. Plane 0 is at z = +0.5 and plane 1 at z =
        // -0.5, each with corners (-0.5,-0.5), (-0.5,0.5), (0.5,0.5) and (0.5,-0.5) in x and y,
        // listed in that order so the outline runs around the face.
        bbPoints = new double[2][4][4];
        bbTransformedPoints = new double[2][4][4];

        bbPoints[0][0][0] = -0.5;
        bbPoints[0][1][0] = -0.5;
        bbPoints[0][2][0] = 0.5;
        bbPoints[0][3][0] = 0.5;

        bbPoints[0][0][1] = -0.5;
        bbPoints[0][1][1] = 0.5;
        bbPoints[0][2][1] = 0.5;
        bbPoints[0][3][1] = -0.5;

        bbPoints[0][0][2] = 0.5;
        bbPoints[0][1][2] = 0.5;
        bbPoints[0][2][2] = 0.5;
        bbPoints[0][3][2] = 0.5;

        bbPoints[1][0][0] = -0.5;
        bbPoints[1][1][0] = -0.5;
        bbPoints[1][2][0] = 0.5;
        bbPoints[1][3][0] = 0.5;

        bbPoints[1][0][1] = -0.5;
        bbPoints[1][1][1] = 0.5;
        bbPoints[1][2][1] = 0.5;
        bbPoints[1][3][1] = -0.5;

        bbPoints[1][0][2] = -0.5;
        bbPoints[1][1][2] = -0.5;
        bbPoints[1][2][2] = -0.5;
        bbPoints[1][3][2] = -0.5;


        
        // The homogeneous component is 1 for every corner, so the projection applies the
        // translation.
        for (int pi = 0; pi < 2; pi++) {
            for (int si = 0; si < 4; si++) {
                bbPoints[pi][si][3] = 1.0;
            }
        }

        bbPolygons = new SurfacePolygon[4];

        bbPolygonsSort = new SurfacePolygon[4];

        for (int pi = 0; pi < 4; pi++) {
            bbPolygons[pi] = new SurfacePolygon();
        }

        double minX;

        double minY;

        double minZ;

        double maxX;

        double maxY;

        double maxZ;

        // Each z face's centroid is the midpoint of its corners 0 and 2, giving (0, 0, +0.5) and
        // (0, 0, -0.5).
        for (int pi = 0; pi < 2; pi++) {

            minX = bbPoints[pi][0][0];
            minY = bbPoints[pi][0][1];
            minZ = bbPoints[pi][0][2];

            maxX = bbPoints[pi][2][0];
            maxY = bbPoints[pi][2][1];
            maxZ = bbPoints[pi][2][2];

            bbPolygons[pi].centroid.set(minX + ((maxX - minX) / 2.0), minY
                    + ((maxY - minY) / 2.0), minZ + ((maxZ - minZ) / 2.0), 1.0);

        }

        // Centroid of face 2 (x = -0.5): the midpoint of (-0.5,-0.5,0.5) and (-0.5,0.5,-0.5),
        // giving (-0.5, 0, 0).
        minX = bbPoints[0][0][0];
        minY = bbPoints[0][0][1];
        minZ = bbPoints[0][0][2];

        maxX = bbPoints[1][1][0];
        maxY = bbPoints[1][1][1];
        maxZ = bbPoints[1][1][2];

        bbPolygons[2].centroid.set(minX + ((maxX - minX) / 2.0), minY
                + ((maxY - minY) / 2.0), minZ + ((maxZ - minZ) / 2.0), 1.0);

        // Centroid of face 3 (x = +0.5), from corners 3 and 2 on opposite planes: (0.5, 0, 0).
        minX = bbPoints[0][3][0];
        minY = bbPoints[0][3][1];
        minZ = bbPoints[0][3][2];

        maxX = bbPoints[1][2][0];
        maxY = bbPoints[1][2][1];
        maxZ = bbPoints[1][2][2];

        bbPolygons[3].centroid.set(minX + ((maxX - minX) / 2.0), minY
                + ((maxY - minY) / 2.0), minZ + ((maxZ - minZ) / 2.0), 1.0);

        // Ids are chosen so that each pairing of one z face (id 0 or 2) with one x face (id 1 or
        // 4) gives its own sum: 1, 3, 4 or 6. drawAxes decodes the first two faces of
        // bbPolygonsSort from that sum.
        bbPolygons[0].id = 0;

        bbPolygons[1].id = 2;

        bbPolygons[2].id = 1;

        bbPolygons[3].id = 4;

    }

    /**
     * Recomputes tick spacing for all three axes from projected edge lengths and rebuilds all
     * eight tick rows. viewChange calls it before transforming the ticks, so spacing follows the
     * current view.
     */
    private void createTicks() {

        int xAxisLength;

        int yAxisLength;

        int zAxisLength;

        // The index pairs pick, in the point order bbViewChange adds, an x edge (face 0, points 1
        // to 2), a y edge (face 0, points 0 to 1) and a z edge (face 2, points 1 to 2).
        xAxisLength = bbPolygons[0].get2DLength(1, 2);
        yAxisLength = bbPolygons[0].get2DLength(0, 1);
        zAxisLength = bbPolygons[2].get2DLength(1, 2);
        
        
        // The ticks span the data range exactly, as the stacks do
        fxi.xAxis.computeTicks(data.xMinData, data.xMaxData, xAxisLength, 0,
                fxi.positiveMinimumX);
        
        // The y axis counts bin members, so its range is 0 to maxPointsInBin rather than the
        // data's fx values.
        fxi.yAxis.computeTicks( 0.0F, this.maxPointsInBin, yAxisLength, 1, fxi.positiveMinimumFX);
        
        // On a log z axis createGraphics has turned the bounds into exponents, so they are raised
        // back to powers of ten here: exponents 0 and 3 give 1 and 1000.
        if (fxi.zAxis.getScaleStyle() == LINEAR) {
            fxi.zAxis.computeTicks(data.fxMinData, data.fxMaxData, zAxisLength, 0,
                    fxi.positiveMinimumIndex);
        } else { 
            fxi.zAxis.computeTicks((float) Math.pow(10.0,fxi.globalIndexMin),(float) Math.pow(10.0,fxi.globalIndexMax),
                  zAxisLength, 1,fxi.positiveMinimumIndex);
        }
               
        
        // In each call the coordinate along the axis's own direction is replaced by the tick
        // position, so only the other two arguments place the row. The x rows lie on y = -0.5, one
        // at z = +0.5 and one at z = -0.5.
        if (fxi.xAxis.getScaleStyle() == LINEAR) {
            xTickLow = createLinearTickV(fxi.xAxis, -1.0, -0.5, 0.5, true);
            xTickHigh = createLinearTickV(fxi.xAxis, -1.0, -0.5, -0.5, false);
        } else {
            xTickLow = createLogTickV(fxi.xAxis, -1.0, -0.5, 0.5, true);
            xTickHigh = createLogTickV(fxi.xAxis, -1.0, -0.5, -0.5, false);
        }
        
        
        // The y rows stand on the four vertical edges at x, z = (0.5, 0.5), (-0.5, -0.5), (0.5,
        // -0.5) and (-0.5, 0.5).
        if (fxi.yAxis.getScaleStyle() == LINEAR) {
            yTickLow = createLinearTickV(fxi.yAxis, 0.5, -1.0, 0.5, true);
            yTickHigh = createLinearTickV(fxi.yAxis, -0.5, -1.0, -0.5, false);
            yTickMid1 = createLinearTickV(fxi.yAxis, 0.5, -1.0, -0.5, true);
            yTickMid2 = createLinearTickV(fxi.yAxis, -0.5, -1.0, 0.5, false);
        } else { // Log
            yTickLow = createLogTickV(fxi.yAxis, 0.5, -1.0, 0.5, true);
            yTickHigh = createLogTickV(fxi.yAxis, -0.5, -1.0, -0.5, false);
            yTickMid1 = createLogTickV(fxi.yAxis, 0.5, -1.0, -0.5, true);
            yTickMid2 = createLogTickV(fxi.yAxis, -0.5, -1.0, 0.5, false);
        }
        
        // The z rows lie on y = -0.5, at x = -0.5 (low) and x = +0.5 (high).
        if (fxi.zAxis.getScaleStyle() == LINEAR) {
            zTickLow = createLinearTickV(fxi.zAxis, -0.5, -0.5, -1.0, false);
            zTickHigh = createLinearTickV(fxi.zAxis, 0.5, -0.5,  -1.0, true);
            
        } else { // Log
            zTickLow = createLogTickV(fxi.zAxis, -0.5, -0.5, -1.0, false);
            zTickHigh = createLogTickV(fxi.zAxis, 0.5, -0.5,  -1.0, true);
            
            
        }
                
    }

    /**
     * Builds one tick per step from firstTick to lastTick at value i * granularity, dropping steps
     * below dmin. Each tick is placed along the axis in cube coordinates, and the other two
     * coordinates come from the arguments. Every minorMod-th step is a major tick with a text
     * label; the rest are unlabelled minor ticks. lowHigh picks the side toward which the mark
     * extends.
     */
    private Vector<SurfaceTick> createLinearTickV(GAxis tAxis, double x,
            double y, double z, boolean lowHigh) {

        Vector<SurfaceTick> tV = new Vector<SurfaceTick>();

        double axisRange;

        double deltaVal;

        // labelMag stays -1 for a direction other than 1, 2 or 3.
        int labelMag = -1;

        //type of tick extends in positive or negative direction from point 
        if (tAxis.direction == 1) {

            labelMag = (lowHigh) ? SurfaceTick.X_Zpositive : SurfaceTick.X_Znegative;//x-axis
        }

        if (tAxis.direction == 2) {

            labelMag = (lowHigh) ? SurfaceTick.Y_Xpositive : SurfaceTick.Y_Xnegative;//y-axis
        }

        if (tAxis.direction == 3) {

            labelMag = (lowHigh) ? SurfaceTick.Z_Xpositive : SurfaceTick.Z_Xnegative;//z-axis 
        }

        axisRange = tAxis.getDmax() - tAxis.getDmin();
        
        // the y axis spans the bin counts
        if (tAxis instanceof GYAxis) {
            // For the y axis the range is the largest bin total, matching the stack heights built
            // in the constructor.
            axisRange = this.maxPointsInBin;
        }

        
        int labelexponent = tAxis.calcScale();

        for (int i = tAxis.firstTick; i <= tAxis.lastTick; i++) {

            deltaVal = i * tAxis.granularity;

            if (deltaVal < tAxis.dmin) {
                continue;
            }

            // Maps the value into [-0.5, 0.5]. Example: dmin 0, range 20, granularity 5 and step 3
            // give 15 / 20 - 0.5 = 0.25.
            double deltaPercent = ((deltaVal - tAxis.getDmin()) / axisRange) - 0.5;
            
            // Negated on the z axis because the constructor negates stack z coordinates, and the
            // ticks must line up with the data.
            if (tAxis.getDirection() == 3) {
                deltaPercent = -deltaPercent;
            }
            
            // Where does the tick originate
            SurfaceTick t = new SurfaceTick((tAxis.getDirection() == 1) ? deltaPercent
                    : x, (tAxis.getDirection() == 2) ? deltaPercent : y,
                    (tAxis.getDirection() == 3) ? deltaPercent : z);

            // A tick is major when its step index is a multiple of minorMod; for example, minorMod
            // 5 labels steps 0, 5 and 10.
            if (i % tAxis.minorMod == 0) {

                t.setShape(SurfaceTick.Major, labelMag);

                // major tick
                SciNot divSci;

                BigDecimal bd;

                if (tAxis.numberStyle == SCIENTIFIC) {
                    divSci = new SciNot(deltaVal, 24);

                    // Keeps labelexponent decimal places of the mantissa, rounding half to even.
                    bd = new BigDecimal(divSci.mantissa).setScale(labelexponent,
                            BigDecimal.ROUND_HALF_EVEN);

                    // When the value's exponent is nonzero and below the axis label's exponent,
                    // the decimal point moves left once per unit of difference, so all labels
                    // share that exponent. Example: label exponent 3 and value exponent 1 give two
                    // shifts, and with two decimal places 5.00 becomes 0.50 and then 0.05.
                    if (divSci.exponent != 0
                            && divSci.exponent < tAxis.label.exponent) {

                        int shift = tAxis.label.exponent - divSci.exponent;

                        for (int index1 = 0; index1 < shift; index1++) {
                            bd = bd.movePointLeft(1).setScale(labelexponent,
                                    BigDecimal.ROUND_HALF_EVEN);
                        }
                    }

                } else {
                    // Plain labels keep one decimal, rounded half to even from the exact double
                    // value, so 2.25 becomes 2.2.
                    bd = new BigDecimal(deltaVal).setScale(1,
                            BigDecimal.ROUND_HALF_EVEN);
                }

                String tmpS = tAxis.fixString(bd.toString());

                t.label.setName(tmpS);

            } else {
                t.setShape(SurfaceTick.Minor, labelMag);
            }

            tV.add(t);
        }

        return tV;
    }

    /**
     * Builds ticks for a log axis whose bounds are decade exponents. With minorMod 3, each group
     * of three steps covers one decade above dmin, at multiples 1, 2 and 5; with minorMod 9, it
     * covers multiples 1 to 9. Any other minorMod makes every step a major tick at position i.
     * Major ticks are labelled 10, with the exponent from getLogExponent(i) drawn beside them.
     */
    private Vector<SurfaceTick> createLogTickV(GAxis tAxis, double x, double y, double z,
            boolean lowHigh) {

        Vector<SurfaceTick> tV = new Vector<SurfaceTick>();
        
        double deltaVal;
        
        double axisRange;
        
        int labelMag = -1;

        double dval = 0.;

        //type of tick extends in positive or negative direction from point 
        if (tAxis.direction == 1) {

            labelMag = (lowHigh) ? SurfaceTick.X_Zpositive : SurfaceTick.X_Znegative;//x-axis
        }

        if (tAxis.direction == 2) {

            labelMag = (lowHigh) ? SurfaceTick.Y_Xpositive : SurfaceTick.Y_Xnegative;//y-axis
        }

        if (tAxis.direction == 3) {

            labelMag = (lowHigh) ? SurfaceTick.Z_Xpositive : SurfaceTick.Z_Xnegative;//z-axis 
        }

        axisRange = tAxis.getDmax() - tAxis.getDmin();

        // bt[k] = log10(k) for k from 1 to 9; bt[0] stays 0 and is never read.
        double[] bt = new double[10];
        
        for (int i = 1; i < 10; i++) {

            dval = (double) i;

            bt[i] = Math.log(dval) / Math.log(10.0);

        }

        for (int i = tAxis.firstTick; i <= tAxis.lastTick; i++) {

            boolean majorTick = false;

            dval = 0;

            if (tAxis.minorMod == 3) {
                // i / 3 is already integer division, so the decade is dmin plus the number of
                // completed groups. Example: dmin 0 and step 4 give decade 1 and remainder 1, so
                // dval = 1 + log10 2 = 1.301, the position of 20.
                double tmpDec = tAxis.getDmin() + Math.floor(i / 3);
                if (i % 3 == 0) {
                    majorTick = true;
                    dval = tmpDec;
                }
                if (i % 3 == 1) {
                    dval = tmpDec + bt[2];
                }
                if (i % 3 == 2) {
                    dval = tmpDec + bt[5];
                }

            } else if (tAxis.minorMod == 9) {
                double tmpDec = tAxis.getDmin() + Math.floor(i / 9);
                if (i % 9 == 0) {
                    majorTick = true;
                    dval = tmpDec;
                } else {
                    dval = tmpDec + bt[(i % 9)];
                }
            } else {
                // Here dval = i, so the tick position treats step indices as exponents in the same
                // units as dmin.
                majorTick = true;
                dval = (double) i;
            }//of if-else

            deltaVal = dval;

            double deltaPercent = 0.;

            // Same mapping as the linear case, in exponent units: dmin 0, dmax 3 and dval 1.301
            // give 1.301 / 3 - 0.5, about -0.066.
            deltaPercent = ((deltaVal - tAxis.getDmin()) / axisRange) - 0.5;
            
            if (tAxis.getDirection() == 3) {
                deltaPercent = -deltaPercent;
            }

            SurfaceTick t = new SurfaceTick((tAxis.getDirection() == 1) ? deltaPercent
                    : x, (tAxis.getDirection() == 2) ? deltaPercent : y,
                    (tAxis.getDirection() == 3) ? deltaPercent : z);

            if (majorTick) {
                t.label.setName("10");
                t.labelexponent.setName(tAxis.getLogExponent(i));
                t.drawExponent = true;
                t.setShape(SurfaceTick.Major, labelMag);
            } else {
                t.setShape(SurfaceTick.Minor, labelMag);
            }

            tV.add(t);

        }

        return tV;

    }

    /**
     * Places the title and the eight axis labels at fixed cube coordinates, each pair on opposite
     * sides of the box, so drawAxes can choose one of them per view. Both index labels have
     * drawIndex switched off.
     */
    private void createLabels() {

        titleLabel.setLocation(0.5F, 0.04F);

        xLowLabel = new G3Label(0.0, -.53, -0.7, fxi.xAxis.label);

        xHighLabel = new G3Label(0.0, -.49, 0.75, fxi.xAxis.label);

        yLowLabel = new G3Label(-0.7, -.3, -0.6, fxi.yAxis.label);

        yHighLabel = new G3Label(0.8, -.3,  0.6, fxi.yAxis.label);

        yMid1Label = new G3Label(-0.65, -.3, 0.6, fxi.yAxis.label);

        yMid2Label = new G3Label(.7, -.3, -0.6, fxi.yAxis.label);

        indexLowLabel = new G3Label(-0.7, -.5, 0.0, fxi.indexLabel);
        indexLowLabel.drawIndex = false;

        indexHighLabel = new G3Label(0.65, -.55, 0.1, fxi.indexLabel);
        indexHighLabel.drawIndex = false;

    }

    /**
     * Paints with draw4 when drawQuad is set, else with draw3; both expect viewChange to have
     * filled the projected coordinates first.
     */
    @Override
    protected void draw(Graphics g1, Graphics2D g2) {        
        if (drawQuad) {
            draw4(g1,g2);
        }
        else {
            draw3(g1,g2);
        }
        
    }
    
    /**
     * Fills the first two faces of bbPolygonsSort in light and dark grey, then draws the axes.
     * Each bin is drawn as a polyline from its projected base up through the cumulative ends of
     * its segments, in each tuple's colour and the editor's point size. A bin holding one tuple of
     * frequency 1 becomes a 5-pixel dot at its base instead. Segments with frequency above 1 get a
     * small "_n" count label.
     */
    protected void draw3(Graphics g1, Graphics2D g2) {
        
        if (createdGraphics == false) {
            createGraphics();
        }   
        
        Font indexFont = new Font ("Times",Font.PLAIN, 8);
        
        // Before layout the plot area can be empty, so a height of 384 is used; draw4 and
        // bbViewChange use the same fallback, which keeps the y flip consistent.
        double height = plotArea.getHeight();
        
        if (height == 0.0) {
            height = 384;
        }
        
        g2.setStroke(new BasicStroke(1F));
        
        g2.setRenderingHint( 
                RenderingHints.KEY_ANTIALIASING, 
                RenderingHints.VALUE_ANTIALIAS_ON); 
        
        g2.setColor(lightGray);
        
        g2.fill(bbPolygonsSort[0]);
        
        g2.setColor(darkGray);
        
        g2.fill(bbPolygonsSort[1]);
        
        drawAxes(g1, g2, this.getGraphPanel().getSize(), (int)height);
                
        int pointSize = this.getGraphPanel().graphEditor.getPointSize();
        
        g2.setStroke(new BasicStroke(pointSize,BasicStroke.CAP_ROUND ,BasicStroke.JOIN_ROUND));
        
        int xPointPrevious = 0;

        int yPointPrevious = 0;
        
        int xPointFrequency = 0;

        int yPointFrequency = 0;
        
        // Projected y grows upward while screen y grows downward, so each y is flipped as factor -
        // y. Example: height 400 and projected y 100 give screen row 299.
        int factor = (int) height - 1;
        
        for (int i = iStart; i < data.xyBin.size(); i++) {

            XYBin xyBin = (XYBin) data.xyBin.elementAt(i);
            
            for (int j = 0; j < xyBin.segmentV.size(); j++) {
                
                Tuple t = ((Tuple) xyBin.segmentV.elementAt(j));
                
                Point4 p = t.point;
                
                g2.setColor(t.color);
                
                
                // The first segment of each bin starts from that bin's projected base, not from
                // the previous bin's last end.
                if (j == 0) {
                    
                    xPointFrequency = xPointPrevious = (int) xyBin.origin.prime[0];
                    yPointFrequency = yPointPrevious = factor - (int) xyBin.origin.prime[1];
                    
                }

                
                // Only a lone segment of frequency 1 becomes a dot; a bin with several segments
                // draws each one as a line, even when its frequency is 1.
                if ((xyBin.segmentV.size() == 1) && (t.frequency == 1)) {
                    g2.fillOval(xPointFrequency, (yPointFrequency -2), 5, 5);
                    
                } else {
                    
                    int xRender = (int) p.prime[0];
                    int yRender = factor - (int) p.prime[1];
                    
                    g2.drawLine(xPointPrevious,yPointPrevious,xRender,yRender);
                    
                    if (t.frequency > 1) {
                        
                        String freqStr = new Integer(t.frequency).toString();
                                            
                        g2.setFont(indexFont);
                        
                        g2.drawString("_" + freqStr, xRender + 3, yRender);
                        
                    }
                                      
                    // The next segment starts where this one ended.
                    xPointPrevious = xRender;

                    yPointPrevious = yRender;
                    
                }
                
            }

            
        }
        
        g2.setColor(black);
        
        g2.setStroke(new BasicStroke(1F));
        
    }
    

    /**
     * Works like draw3 but uses 14-point bold count labels and per-index bars. Each segment's line
     * starts pointSize + 1 pixels above the previous end. When var4 is on and v4Draw was read, the
     * segment is split into frequency equal steps, with a horizontal bar at each step for one
     * stored index. Bar half-length comes from v4Draw; the grey level comes from v5Draw when var5
     * is on, otherwise bars take the tuple's colour. When drawTicks is on, count labels alternate
     * between the right and left of successive segment ends within a bin.
     */
    protected void draw4(Graphics g1, Graphics2D g2) {
        
        if (createdGraphics == false) {
            createGraphics();
        }  
        
        Font indexFont = new Font ("Times",Font.BOLD, 14);
                
        double height = plotArea.getHeight();
        
        if (height == 0.0) {
            height = 384;
        }
        
        g2.setStroke(new BasicStroke(1F));
        
        g2.setRenderingHint( 
                RenderingHints.KEY_ANTIALIASING, 
                RenderingHints.VALUE_ANTIALIAS_ON); 
        
        // Face colours come from polygonC1 and polygonC2, which the B and G keys switch.
        g2.setColor(polygonC1);
        
        g2.fill(bbPolygonsSort[0]);
        
        g2.setColor(polygonC2);
        
        g2.fill(bbPolygonsSort[1]);
        
        drawAxes(g1, g2, this.getGraphPanel().getSize(), (int)height);
                
        int pointSize = this.getGraphPanel().graphEditor.getPointSize();
        
        int xPointPrevious = 0;

        int yPointPrevious = 0;
        
        int factor = (int) height - 1;
                
        for (int i = iStart; i < data.xyBin.size(); i++) {

            XYBin xyBin = (XYBin) data.xyBin.elementAt(i);
            
            // Reset per bin, so each bin's first count label goes to the right.
            boolean showIndex = true;
            
            for (int j = 0; j < xyBin.segmentV.size(); j++) {
                
                Tuple t = ((Tuple) xyBin.segmentV.elementAt(j));
                
                Point4 p = t.point;
                
                Color itemColor = t.color;
                                   
                g2.setColor(itemColor);
                
                g2.setStroke(new BasicStroke(pointSize,BasicStroke.CAP_ROUND  ,BasicStroke.JOIN_ROUND));
                
                g2.setFont(indexFont);
                
                if (j == 0) {
                    
                    xPointPrevious = (int) xyBin.origin.prime[0];
                    yPointPrevious = factor - (int) xyBin.origin.prime[1];
                    
                }

                                
                if ((xyBin.segmentV.size() == 1) && (t.frequency == 1)) {
                    g2.fillOval(xPointPrevious, (yPointPrevious -2), 5, 5);
                    
                } else {
                                        
                    int xRender = (int) p.prime[0];
                    int yRender = factor - (int) p.prime[1];
                                                           
                    // The start is raised by pointSize + 1 pixels above the previous end, leaving
                    // a gap between consecutive segments.
                    g2.drawLine(xPointPrevious,yPointPrevious - pointSize - 1,xRender,yRender);
                    
                    // Vertical Motion Draw Index enabled
                    
                    if (var4 && v4Draw != null)  {
                        
                        Color indexColor = itemColor;
                        
                        // Per-index step along the segment. Example: a segment from (100, 300) to
                        // (100, 260) with frequency 4 gives steps of 0 and -10, so the bars fall
                        // at y 290, 280, 270 and 260.
                        float xIndexRenderNew = (float) (xRender - xPointPrevious)/t.frequency;
                        float yIndexRenderNew = (float) (yRender - yPointPrevious)/t.frequency;
                                                
                        float xMotion = (float) xPointPrevious;
                        float yMotion = (float) yPointPrevious;
                        
                        g2.setStroke(new BasicStroke(2,BasicStroke.CAP_ROUND  ,BasicStroke.JOIN_ROUND));
                       
                        // Bars are drawn only when each step rises more than one pixel on screen,
                        // so short, flat or downward segments get none.
                        if (yIndexRenderNew < -1F) {
     
                        // Walks the first frequency entries of indexList, already ordered by
                        // sortBins; each entry must be a valid index into v4Draw and, when
                        // shading, v5Draw.
                        for (int ii = 0; ii < t.frequency; ii++) {
                            
                            Integer idxInteger = (Integer) t.indexList.elementAt(ii);
                            
                            String iStr = idxInteger.toString();
                            
                            int iIndex = idxInteger;
                                                        
                            xMotion = xMotion + xIndexRenderNew;
                            yMotion = yMotion + yIndexRenderNew;
                            
                            // Size is controlled by the normalized value of the 4th value of the index.
                            int size = (int) (v4Draw[iIndex]*2.5) ;
                            
                            // Color is controlled by the normalized value of the 5th value of the index.
                            if (var5 && v5Draw != null) indexColor = new Color(v5Draw[iIndex],v5Draw[iIndex],v5Draw[iIndex]);
                            
                            g2.setColor(indexColor);
                            
                            // Bar half-length is (int)(v4Draw * 2.5), from 0 to 65 pixels: v4Draw
                            // 13 gives 32, a bar from x - 32 to x + 32. With shading the colour is
                            // grey (v, v, v) from v5Draw, from 0 (black) to 1 (white).
                            g2.drawLine((int) xMotion -size , (int) yMotion, (int) xMotion + size, (int) yMotion);
                                                                                        
                        }
                        
                        }
                        
                    }
                    
                    // The count label goes at the segment end, after any bars, in the tuple's
                    // colour.
                    if (drawTicks)  {
                    
                    if ((t.frequency > 0)) {
                        
                        String indexStr  = new String ("");

                        indexStr = new Integer(t.frequency).toString();
                       
                        g2.setColor(itemColor);
                        
                        // alternate the frequency label between the right and left side
                        if (showIndex) {
                            g2.drawString("_", xRender + 3, yRender - pointSize/2);
                            g2.drawString(indexStr, xRender + 3, yRender + 14 - pointSize/2);
                            
                            showIndex = false;
                        } else {
                           
                            // Right offset of a left-side count by digit count: 14 pixels for one
                            // digit, 22 for two, 30 for three or more.
                            int correction = 22;
                            
                            if (t.frequency < 10) correction = 14;
                            if (t.frequency > 99) correction = 30; 
                            
                           g2.drawString("_", xRender - 8, yRender - pointSize/2);
                           g2.drawString(indexStr, xRender - correction, yRender + 14 - pointSize/2);
                           
                           showIndex = true;
                        }
                        
                    }
                                     
                    }
                    
                    // Updated only in the line branch; a dot bin has a single segment, so nothing
                    // follows it.
                    xPointPrevious = xRender;

                    yPointPrevious = yRender;
                    
                }
                                
            }

            
        }
        
        g2.setColor(black);
        
        g2.setStroke(new BasicStroke(1F));
        
    }
    /**
     * Chooses which tick rows, labels and grid lines to draw from drawSum, the id sum of the first
     * two faces in bbPolygonsSort. The y ticks go on the mid edges unless the sum is 1 or 6. The x
     * ticks take the high row for sums 1 and 4, else the low row. The z ticks take the low row for
     * sums 4 and 6, else the high row. The x grid is drawn after the x ticks, and the z grid last.
     */
    protected void drawAxes(Graphics g1, Graphics2D g2, Dimension dimension,
            int windowHeight) {

        // compute drawing priority of "tick" and "labels"

        int drawSum;

        // With ids 0, 2, 1 and 4, a pairing of one z face and one x face sums to 1, 3, 4 or 6;
        // sums of 2 or 5 mean both chosen faces are parallel.
        drawSum = bbPolygonsSort[0].id + bbPolygonsSort[1].id;

            // The y rows drawn are the diagonal pair of vertical edges that excludes the edge
            // shared by the two chosen faces. For sum 1 (faces z = +0.5 and x = -0.5) the shared
            // edge is at x = -0.5, z = +0.5, a mid edge, so the low and high rows are used.
            if ((drawSum != 1) && (drawSum != 6)) {

                Enumeration iterate1 = yTickMid1.elements();

                while (iterate1.hasMoreElements()) {
                    ((SurfaceTick) iterate1.nextElement()).draw(g1, g2,
                            dimension, windowHeight);
                }

                Enumeration iterate2 = yTickMid2.elements();

                while (iterate2.hasMoreElements()) {
                    ((SurfaceTick) iterate2.nextElement()).draw(g1, g2,
                            dimension, windowHeight);
                }

                yMid1Label.draw(g1, g2, dimension);

                yMid2Label.draw(g1, g2, dimension);

            } else {

                Enumeration iterateLow = yTickLow.elements();

                while (iterateLow.hasMoreElements()) {
                    ((SurfaceTick) iterateLow.nextElement()).draw(g1, g2,
                            dimension, windowHeight);
                }

                Enumeration iterateHigh = yTickHigh.elements();

                while (iterateHigh.hasMoreElements()) {
                    ((SurfaceTick) iterateHigh.nextElement()).draw(g1, g2,
                            dimension, windowHeight);
                }

                yLowLabel.draw(g1, g2, dimension);

                yHighLabel.draw(g1, g2, dimension);

             }

        // Sums 1 and 4 both include face 0 (z = +0.5), so the x ticks go on the z = -0.5 edge.
        if ((drawSum == 1) || (drawSum == 4)) {

            Enumeration iterate = xTickHigh.elements();

            while (iterate.hasMoreElements()) {
                ((SurfaceTick) iterate.nextElement()).draw(g1, g2, dimension,
                        windowHeight);
            }

            if (drawSum == 4) {
                xLowLabel.drawCenteredRightJustify(g1, g2, dimension);
            } else {
                xLowLabel.draw(g1, g2, dimension);
            }

        } else {

            Enumeration iterat = xTickLow.elements();

            while (iterat.hasMoreElements()) {
                ((SurfaceTick) iterat.nextElement()).draw(g1, g2, dimension,
                        windowHeight);
            }

            if (drawSum == 3) {
                xHighLabel.drawCenteredRightJustify(g1, g2, dimension);
            } else {
                xHighLabel.draw(g1, g2, dimension);
            }

        }

        // Grid lines join matching x ticks on the two bottom edges and are drawn before the z
        // ticks.
        drawGrid(g2, windowHeight, 0);

        // Sums 4 and 6 both include face 3 (x = +0.5), so the z ticks go on the x = -0.5 edge.
        if ((drawSum == 6) || (drawSum == 4)) {

            Enumeration iterate = zTickLow.elements();

            while (iterate.hasMoreElements()) {
                ((SurfaceTick) iterate.nextElement()).draw(g1, g2, dimension,
                        windowHeight);
            }

            if (drawSum == 4) {
                indexLowLabel.draw(g1, g2, dimension);
            } else {
                indexLowLabel.drawCenteredRightJustify(g1, g2, dimension);
            }

        } else {

            Enumeration iter = zTickHigh.elements();

            while (iter.hasMoreElements()) {
                ((SurfaceTick) iter.nextElement()).draw(g1, g2, dimension,
                        windowHeight);
            }

            if (drawSum == 3) {
                indexHighLabel.draw(g1, g2, dimension);
            } else {
                indexHighLabel.drawCenteredRightJustify(g1, g2, dimension);
            }

        }

        drawGrid(g2, windowHeight, 2);

    }

    /**
     * Draws thin grey lines joining the i-th high tick to the i-th low tick, for the x axis
     * (gIndex 0) or the z axis (gIndex 2); any other gIndex draws nothing. Both rows come from the
     * same axis and the same step range, so they hold the same number of ticks. The caller's
     * colour and stroke are restored afterwards.
     */
    private void drawGrid(Graphics2D g2, int windowHeight, int gIndex) {

        Color savColor = g2.getColor();

        Stroke savStroke = g2.getStroke();

        g2.setColor(gray);

        g2.setStroke(new BasicStroke(0.4F));

        SurfaceTick t1 = new SurfaceTick();

        SurfaceTick t2 = new SurfaceTick();

        if (gIndex == 0) {
            for (int i = 0; i < xTickHigh.size(); i++) {
                t1 = xTickHigh.elementAt(i);
                t2 = xTickLow.elementAt(i);
                drawGridLine(t1, t2, windowHeight, g2);
            }
        } else if (gIndex == 2) {
            for (int i = 0; i < zTickHigh.size(); i++) {
                t1 = zTickHigh.elementAt(i);
                t2 = zTickLow.elementAt(i);
                drawGridLine(t1, t2, windowHeight, g2);
            }
        }

        g2.setColor(savColor);

        g2.setStroke(savStroke);

    }//of function drawGrid method.

    /**
     * Joins two ticks' projected start points, flipping y by windowHeight - 1 as draw3 and draw4
     * do.
     */
    private void drawGridLine(SurfaceTick t1, SurfaceTick t2, int windowHeight,
            Graphics2D g2) {

        g2.drawLine((int) t1.start.prime[0], windowHeight - 1
                - (int) t1.start.prime[1], (int) t2.start.prime[0],
                windowHeight - 1 - (int) t2.start.prime[1]);

    }

    /**
     * Rebuilds the view from the projector's rotation and elevation (in degrees), the plot area,
     * zoom and pan. It then recomputes the ticks and projects the ticks, labels, stack points and
     * box. It must run before painting and again after any change to angles, zoom, size or pan;
     * graphEventOccurred and setSkipping call it.
     */
    protected void viewChange(Projector projector) {
        this.projector = projector;
             
        double Eye_rotatePhi = projector.getRotationAngle();

        double Eye_rotateTheta = projector.getElevationAngle();

        double phi = Eye_rotatePhi * degreesToRadians;

        double theta = Eye_rotateTheta * degreesToRadians;

        
        setPlotArea();
        
        Rectangle2D plotArea1 = this.plotArea;
                
        double width = plotArea1.getWidth();
        
        double height = plotArea1.getHeight();
        
        // Falls back to 512 by 384 pixels before the plot area has a size.
        if (width == 0.0 || height == 0.0) {
            width = 512;
            height = 384;
        }      
       
        // Scale follows the smaller side, while xScale and yScale stretch the other. Example: 800
        // by 400 at zoom 0.6 gives scale 240, xScale 2 and yScale 1.
        double scale = Math.min(width, height) * zoom;

        double xScale = width / Math.min(width, height);

        double yScale = height / Math.min(width, height);

        // create viewTransformation objects;

        View viewTransformation = new View(phi, theta, scale, xScale, yScale);

        // The cube's origin maps to the plot centre plus the pan offsets.
        viewTransformation.setTranslation((width / 2) + dxTranslation,
                (height / 2) + dyTranslation, 0);
        
        // Tick rows are rebuilt before transformTicks projects them. createTicks measures face
        // edges as the previous bbViewChange left them, because the box is projected last here.
        createTicks();

        Dimension dimension = this.getGraphPanel().getSize();
        
        transformTicks(viewTransformation, dimension);

        xLowLabel.transform(viewTransformation, dimension);

        xHighLabel.transform(viewTransformation, dimension);

        yLowLabel.transform(viewTransformation, dimension);

        yHighLabel.transform(viewTransformation, dimension);
        
        yMid1Label.transform(viewTransformation, dimension);
        
        yMid2Label.transform(viewTransformation, dimension);
        
        indexLowLabel.transform(viewTransformation, dimension);
        
        indexHighLabel.transform(viewTransformation, dimension);
        
        // Stack points and box faces are projected after the ticks and labels; bbViewChange also
        // re-sorts the faces that drawAxes and the draw methods read.
        stacksViewChange(viewTransformation);

        bbViewChange(viewTransformation);

    }// of viewchange() method.

    /**
     * Projects every tick in all eight rows with the same view and panel size; the rows must
     * already have been rebuilt by createTicks.
     */
    protected void transformTicks(View vt, Dimension d) {

        Enumeration iterate = xTickLow.elements();

        while (iterate.hasMoreElements()) {
            ((SurfaceTick) iterate.nextElement()).transform(vt, d);
        }

        Enumeration iterat = xTickHigh.elements();

        while (iterat.hasMoreElements()) {
            ((SurfaceTick) iterat.nextElement()).transform(vt, d);
        }

        Enumeration iter = yTickLow.elements();

        while (iter.hasMoreElements()) {
            ((SurfaceTick) iter.nextElement()).transform(vt, d);
        }

        Enumeration iterator = yTickHigh.elements();

        while (iterator.hasMoreElements()) {
            ((SurfaceTick) iterator.nextElement()).transform(vt, d);
        }//of while.
        
        Enumeration iterator1 = yTickMid1.elements();

        while (iterator1.hasMoreElements()) {
            ((SurfaceTick) iterator1.nextElement()).transform(vt, d);
        }//of while.
        
        Enumeration iterator2 = yTickMid2.elements();

        while (iterator2.hasMoreElements()) {
            ((SurfaceTick) iterator2.nextElement()).transform(vt, d);
        }//of while.

        Enumeration enum1 = zTickLow.elements();

        while (enum1.hasMoreElements()) {
            ((SurfaceTick) enum1.nextElement()).transform(vt, d);
        }

        Enumeration enum2 = zTickHigh.elements();

        while (enum2.hasMoreElements()) {
            ((SurfaceTick) enum2.nextElement()).transform(vt, d);
        }

    }//of transformTicks() method.

    /**
     * Projects each bin's base and each segment end with the view, transforming the points in
     * place and writing them back into their bin. draw3 and draw4 read the resulting prime values.
     */
    private void stacksViewChange(View vt) {

        for (int i = iStart; i < data.xyBin.size(); i++) {

            XYBin xyBin = (XYBin) data.xyBin.elementAt(i);
            
            Point4 p = xyBin.origin;
            
            p.transform(vt);
            
            xyBin.origin = p;

            for (int j = 0; j < xyBin.segmentV.size(); j++) {

                Tuple t = ((Tuple) xyBin.segmentV.elementAt(j));

                p = t.point;

                p.transform(vt);

                t.point = p;

                xyBin.segmentV.setElementAt(t, j);

            }
            
        }

    }
    
    /**
     * Projects the eight cube corners and rebuilds the four face outlines in screen coordinates,
     * flipping y with the same height fallback as the draw methods. It then projects the centroids
     * and sorts bbPolygonsSort by ascending projected centroid depth. Faces 0 and 1 take their
     * plane's corners 0 to 3. Face 2 takes corners 0 and 1 of plane 0, then 1 and 0 of plane 1;
     * face 3 takes corners 3 and 2, then 2 and 3. Each outline therefore runs around its face.
     */
    private void bbViewChange(View vt) {

        for (int i = 0; i < 2; i++) {

            for (int j = 0; j < 4; j++) {

                Point4 p = new Point4(bbPoints, i, j);

                p.transform(vt);

                for (int ii = 0; ii < 4; ii++) {
                    bbTransformedPoints[i][j][ii] = p.prime[ii];
                }

            }

        }
        
        // Outlines are cleared before points are added, because this runs on every view change.
        for (int i = 0; i < 4; i++)
            bbPolygons[i].reset();
        
        double height = plotArea.getHeight();
        
        if (height == 0.0) {
            height = 384;
        }
        
        // Same y flip as the draw methods, so the filled faces line up with the stacks.
        int factor = ((int) height - 1);
        
        for (int i = 0; i < 2; i++) {

            int xCoordinate;

            int yCoordinate;

            xCoordinate = (int) bbTransformedPoints[i][0][0];

            yCoordinate = ((int) bbTransformedPoints[i][0][1]);

            bbPolygons[i].addPoint(xCoordinate, factor - yCoordinate);

            xCoordinate = (int) bbTransformedPoints[i][1][0];

            yCoordinate = ((int) bbTransformedPoints[i][1][1]);

            bbPolygons[i].addPoint(xCoordinate, factor - yCoordinate);

            xCoordinate = (int) bbTransformedPoints[i][2][0];

            yCoordinate = ((int) bbTransformedPoints[i][2][1]);

            bbPolygons[i].addPoint(xCoordinate, factor - yCoordinate);

            xCoordinate = (int) bbTransformedPoints[i][3][0];

            yCoordinate = ((int) bbTransformedPoints[i][3][1]);

            bbPolygons[i].addPoint(xCoordinate, factor - yCoordinate);

        }//of for.

        int xCoordinate;

        int yCoordinate;

        xCoordinate = (int) bbTransformedPoints[0][0][0];

        yCoordinate = (int) bbTransformedPoints[0][0][1];

        bbPolygons[2].addPoint(xCoordinate, factor - yCoordinate);

        xCoordinate = (int) bbTransformedPoints[0][1][0];

        yCoordinate = (int) bbTransformedPoints[0][1][1];

        bbPolygons[2].addPoint(xCoordinate, factor - yCoordinate);

        xCoordinate = (int) bbTransformedPoints[1][1][0];

        yCoordinate = (int) bbTransformedPoints[1][1][1];

        bbPolygons[2].addPoint(xCoordinate, factor - yCoordinate);

        xCoordinate = (int) bbTransformedPoints[1][0][0];

        yCoordinate = (int) bbTransformedPoints[1][0][1];

        bbPolygons[2].addPoint(xCoordinate, factor - yCoordinate);

        xCoordinate = (int) bbTransformedPoints[0][3][0];

        yCoordinate = (int) bbTransformedPoints[0][3][1];

        bbPolygons[3].addPoint(xCoordinate, factor - yCoordinate);

        xCoordinate = (int) bbTransformedPoints[0][2][0];

        yCoordinate = (int) bbTransformedPoints[0][2][1];

        bbPolygons[3].addPoint(xCoordinate, factor - yCoordinate);

        xCoordinate = (int) bbTransformedPoints[1][2][0];

        yCoordinate = (int) bbTransformedPoints[1][2][1];

        bbPolygons[3].addPoint(xCoordinate, factor - yCoordinate);

        xCoordinate = (int) bbTransformedPoints[1][3][0];

        yCoordinate = (int) bbTransformedPoints[1][3][1];

        bbPolygons[3].addPoint(xCoordinate, factor - yCoordinate);

        for (int i = 0; i < 4; i++) {
            bbPolygons[i].centroid.transform(vt);
        }

        // Depth is cached in prime2cache so that compare reads a plain field.
        for (int i = 0; i < 4; i++) {
            bbPolygonsSort[i] = bbPolygons[i];
            bbPolygonsSort[i].prime2cache = bbPolygonsSort[i].centroid.prime[2];
        }

        Arrays.sort(bbPolygonsSort, this);

    }//of bbViewChange() method.

    /**
     * Orders faces by ascending cached depth prime2cache; equal depths compare as 0.
     */
    public int compare(SurfacePolygon sp1, SurfacePolygon sp2) {

        int temp = 0;

        if (sp1.prime2cache < sp2.prime2cache) {
            temp = -1;
        } else if (sp1.prime2cache == sp2.prime2cache) {
            temp = 0;
        } else {
            temp = 1;
        }

        return temp;

    }//of compare() method.

    /**
     * Stores the projector without re-projecting; viewChange must still run before painting.
     */
    protected void setProjector(Projector projector1) {
        projector = projector1;
    }
    
    /**
     * The body is empty, so the call has no effect on this graph.
     */
    @Override
    protected void setDataExplore(int dataIndex, int xyIndex) {
          
    }
    
    /**
     * Handles key presses. B and G set the face colours, and A resets the pan. 3, 4 and 5 select
     * no bars, unshaded bars, or shaded bars. U flips the sort key and re-sorts, and T toggles
     * count labels. Arrow keys pan by 2 pixels, or with shift by zoom * 5 (3 at the default zoom
     * of 0.6). Every event, key or not, ends in viewChange with the stored projector.
     */
    @Override
    public void graphEventOccurred(GraphEvent event) {
        if(event.getType() == GraphEventType.KEY_PRESSED) {

            KeyEvent keyEvent = ((GraphKeyPressedEvent) event).getKeyEvent();
            // The key event's source is cast to GraphPanel, and its shiftKey flag selects the
            // larger pan step.
            GraphPanel source = (GraphPanel) keyEvent.getSource();
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.VK_B:
                    polygonC1 = black;
                    polygonC2 = black;
                    break;     
                case KeyEvent.VK_G:
                    polygonC1 = lightGray;
                    polygonC2 = darkGray;
                    break;     
                case KeyEvent.VK_A:
                    dxTranslation = 0.0;
                    dyTranslation = 0.0;
                    break;   
                case KeyEvent.VK_3:
                    var4 = false;
                    var5 = false;
                    break;  
                case KeyEvent.VK_4:
                    var4 = true;
                    var5 = false;
                    break; 
                case KeyEvent.VK_5:
                    var4 = true;
                    var5 = true;
                    break;          
                // Re-sorting covers every tuple; if the newly chosen array was not read, sortBins
                // leaves the lists as they are.
                case KeyEvent.VK_U:
                    v4Sort = !v4Sort;
                    sortBins();
                    break;
                case KeyEvent.VK_T:
                    drawTicks = !drawTicks;
                    break;                    
                case KeyEvent.VK_LEFT:        
                    if (source.shiftKey) {
                        dxTranslation = dxTranslation + this.zoom * 5.0;
                    } else {
                        dxTranslation = dxTranslation + 2.0;                 
                    }
                    break; 
                case KeyEvent.VK_UP:
                    if (source.shiftKey) {
                        dyTranslation = dyTranslation - this.zoom * 5.0;
                    } else {
                        dyTranslation = dyTranslation - 2.0;
                    }
                    break;
                case KeyEvent.VK_DOWN:
                    if (source.shiftKey) {
                        dyTranslation = dyTranslation + this.zoom * 5.0;
                    } else {
                        dyTranslation = dyTranslation + 2.0;
                    }
                    break;
                case KeyEvent.VK_RIGHT:
                    if (source.shiftKey) {
                        dxTranslation = dxTranslation - this.zoom * 5.0;
                    } else {
                        dxTranslation = dxTranslation - 2.0;
                    }
                    break;
                default:break;
            }
        }
        this.viewChange(this.projector);


     
    }
    
    /**
     * The new zoom takes effect at the next viewChange.
     */
    protected void setZoom(float f) {
        this.zoom = f;
    }
    
    /**
     * The flag is ignored; the call only re-projects with the stored projector.
     */
    public void setSkipping(boolean trueFalse) {
        this.viewChange(this.projector);
    }

        
    /**
     * Orders tuples by ascending indexValue; the constructor uses it to set each bin's stacking
     * order.
     */
    class Comparer implements Comparator {
        public int compare(Object t1, Object t2) {
            Tuple tu1 = (Tuple) t1;
            Tuple tu2 = (Tuple) t2;
            if (tu1.indexValue < tu2.indexValue) {
                return(-1);
            } else if (tu1.indexValue > tu2.indexValue) {
                return(1);
            } else {
                return (0);
            }
        }
    }
    
    /**
     * Orders stored indices by ascending v4Draw; v4Draw must be non-null and cover every index
     * compared.
     */
    class TComparer implements Comparator {
        public int compare(Object t1, Object t2) {
            Integer indr1 = (Integer) t1;
            Integer indr2 = (Integer) t2;
            if (v4Draw[indr1.intValue()] < v4Draw[indr2.intValue()]){
                return(-1);
            } else if (v4Draw[indr1.intValue()] > v4Draw[indr2.intValue()]){
                return(1);
            } else {
                return (0);
            }
        }
    } 
    
    
    
    /**
     * Orders stored indices by ascending v5Draw; v5Draw must be non-null and cover every index
     * compared.
     */
    class UComparer implements Comparator {
        public int compare(Object t1, Object t2) {
            Integer indr1 = (Integer) t1;
            Integer indr2 = (Integer) t2;
            if (v5Draw[indr1.intValue()] < v5Draw[indr2.intValue()]){
                return(-1);
            } else if (v5Draw[indr1.intValue()] > v5Draw[indr2.intValue()]){
                return(1);
            } else {
                return (0);
            }
        }
    } 
    
}
