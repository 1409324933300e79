package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import sv.graph.event.GraphKeyPressedEvent;

/**
 * node holds three indices per triangle into xy. param is indexed by the same node numbers, so it
 * needs an entry for every number used in node.
 */
public class TriMesh extends Fx {

    /* Draws a triangle mesh given by node indices and xy pairs.
       With setParameter() every triangle is filled with a color
       mapped from the mean of the parameter values at its corners.
    */

    private static final long serialVersionUID = -6061798404161590056L;

    public  boolean drawMesh = true;
    public  boolean fillMesh = false;
    
    int[] node;
    float[][] xy;
    public float[] param = null;
    public String paramName;

    private  boolean minmax = false;

    private Color[] color = null;
    private int nTriangle;
    private int[] hist;

    private Vector colorV = new Vector();
    private Vector legendV = new Vector();
    private float[] relativeHeight = {0.24f, 0.24f, 0.04f, 0.16f, 0.30f};


    /**
     * With nodeID set, the mesh comes from nodeID and xypairs and xval is ignored. With nodeID
     * null, only the parameters are kept and node and xy stay null, while setParameter and draw
     * both read node.
     */
    public TriMesh (String name, int[] nodeID,
                    float[] xypairs, String pname, float[] xval) {

	super(name);

	System.out.println("new TriMesh " + nodeID); 

        // die graphik verwendet den mesh
        // und
        // plottet Datenwerte als Farbe
        // auf jedes Trigon
        // die Darstellung findet erst beim draw () statt
        if (nodeID != null) { 
            node = new int[nodeID.length];
            nTriangle = nodeID.length / 3;
            
            // The arrays are copied, so later changes by the caller do not reach the mesh.
            for (int i=0; i<nodeID.length; i++) node[i] = nodeID[i];
            // xypairs is interleaved as x0, y0, x1, y1 and must have even length; an odd trailing
            // value runs the loop past the end of xy.
            xy = new float[xypairs.length/2][2];
            
            int j = 0;
            for (int i = 0; i<xypairs.length; i+=2) {
                xy[j][0] = xypairs[i];
                xy[j][1] = xypairs[i+1];
                j++;
            }
        }
        else { // Parameter an der Ecke
            paramName = pname;
            legend.setTitle(pname);

            System.out.println("  new TriMesh " + pname); 

            param = new float[xval.length];
            
            for (int i = 0; i<xval.length; i++) param[i] = xval[i];
        }

        Color c1 = new Color(1.0f, 1.0f, 0.0f);  // yellow
        Color c2 = new Color(1.0f, 0.0f, 0.0f);  // red
        Color c3 = new Color(0.0f, 0.6f, 0.0f);  // green
        Color c4 = new Color(0.0f, 0.0f, 0.0f);  // black
        Color c5 = new Color(0.0f, 0.0f, 1.0f);  // blue
        Color c6 = new Color(1.0f, 0.0f, 1.0f);  // violett
        
        colorV.add(c1);
        colorV.add(c2);
        colorV.add(c3);
        colorV.add(c4);
        colorV.add(c5);
        colorV.add(c6);

        // Placeholders for max, mid and min; setParameter overwrites entries 0, 1 and 2.
        legendV.add(new String("+"));
        legendV.add(new String("0"));
        legendV.add(new String("-"));
        // Set after the branch above, so this title replaces pname until setParameter runs.
        legend.setTitle("    Scale");

    } // constructor

    
    /** Shows parameters on top of the mesh. Converts the values into Colors.
        @param pname  name of new parameter set
        @param pval   new parameter set
    */
    public void setParameter (String pname, float[] pval) {

        // Needs node from the mesh constructor and a non-empty pval indexed by node number. hist
        // is reallocated on every call, before mapColor counts into it.
        System.out.println("TriMesh.setParameter " + pval.length);

        hist = new int[5];
        for (int i=0; i<5; i++) hist[i] = 0;

        param = new float[pval.length];
        color = new Color[nTriangle];

        // copy the values, collect min and max
        float pmax = pval[0];
        float pmin = pval[0];
        for (int i=0; i<pval.length; i++) {
            param[i] = pval[i];
            if (param[i] > pmax) pmax = param[i];
            if (param[i] < pmin) pmin = param[i];
        }

        System.out.println("  " + pmin + " " + pmax + "   " + pname); 
        
        // Zero when all values are equal. Every triangle value then becomes 0/0, which fails every
        // band test in mapColor and falls into the last branch.
        float scale = pmax - pmin;

        String mx = NumberString.fixDecimal(new Float(pmax).toString());
        legendV.set(0, mx);
        // The legend shows max, midpoint and min: pmin 2 and pmax 10 give 10, 6 and 2 before
        // formatting.
        String md = NumberString.fixDecimal(new Float(pmin + (pmax - pmin)/2f).toString());
        legendV.set(1, md);
        String mi = NumberString.fixDecimal(new Float(pmin).toString());
        legendV.set(2, mi);

        legend.setTitle(pname);
        
        int cnt = 0;
        float pz = 0.0f;
        float pp1[] = new float[3];
        
        System.out.println("  param.length = " + param.length); 

        for (int i = 0; i<node.length; i+=3) {
            
            // A triangle's value is the mean of its three corners rescaled to 0-1: corners 3, 4
            // and 8 with range 2-10 give (5 - 2) / 8 = 0.375.
            float[] pp = mapColor((((param[node[i]] + param[node[i+1]] + param[node[i+2]])/3f) -
                                    pmin) / scale);
            color[cnt] = new Color(pp[0], pp[1], pp[2]);

            cnt++;
        }

        // Switches to filled triangles without outlines; the M and F keys toggle these again.
        drawMesh = false;
        fillMesh = true;
        
        for (int i = 0; i<5; i++) System.out.println("hist " + hist[i]);
        
    } // setParameter


    /* Converts value into an rgb triple.
       @param value rescaled to 0-1 over paramter range
       @return rgb array, transmit to new Color (rgb[0], rgb[1], rgb[2])
    */
    private float[] mapColor (float value) {

        // Each band is rescaled to its own 0-1 fraction before blending. For example, 0.375 lies
        // in 0.3-0.48, gives (0.375 - 0.3) / 0.18 = 0.42, and blends blue toward black as (0, 0,
        // 0.58). The hist index equals the band number.
        float[] rgb = new float[3];
        float[] c1 = new float[3];
        float[] c2 = new float[3];

        if (value < 0.3f) {
            c1[0] = 1.0f;
            c1[1] = 0.0f;
            c1[2] = 1.0f;  // magenta

            c2[0] = 0.0f;
            c2[1] = 0.0f;
            c2[2] = 1.0f;  // blue

            rgb = interpolate(value / 0.3f, c1, c2);
            hist[0]++;
        }
        // magenta-blue, blue-black, black-yellow, yellow-red, red-yellow

        else if (value >= 0.3  &&  value < 0.48f) {
            c1[0] = 0.0f;
            c1[1] = 0.0f;
            c1[2] = 1.0f;   // blue

            c2[0] = 0.0f;
            c2[1] = 0.0f;
            c2[2] = 0.0f;   // black

            rgb = interpolate((value - 0.3f) / .18f, c1, c2);
            hist[1]++;
        }

        else if (value >= 0.48  &&  value < 0.52) {
            c1[0] = 0.0f;
            c1[1] = 0.0f;
            c1[2] = 0.0f;   // black

            c2[0] = 1.0f;
            c2[1] = 1.0f;
            c2[2] = 0.0f;   // yellow

            rgb = interpolate((value - 0.48f) / 0.04f, c1, c2);
            hist[2]++;
        }

        else if (value >= 0.52  &&  value < 0.76f) {
            c1[0] = 1.0f;
            c1[1] = 1.0f;
            c1[2] = 0.0f;   // yellow

            c2[0] = 1.0f;
            c2[1] = 0.0f;
            c2[2] = 0.0f;   // red

            rgb = interpolate((value - 0.52f) / .24f, c1, c2);
            hist[3]++;
        }
        else {  // 0.76-1.0
            c1[0] = 1.0f;
            c1[1] = 0.0f;
            c1[2] = 0.0f;   // red

            c2[0] = 1.0f;
            c2[1] = 1.0f;
            c2[2] = 0.0f;   // yellow

            rgb = interpolate((value - 0.76f) / .24f, c1, c2);
            hist[4]++;
        }
 
        return rgb;
    }
    

    /** Iterpolates along a line drawn between two 3D vectors.
        @param fract     between 0.0-1.0
        @param c1, c2    three floats repr color as parts from 0-1
        @return rgb      three floats for new Color
    */
    private float[] interpolate (float fract, float[] c1, float[] c2) {

        // Linear per channel: fract 0 gives c1 and fract 1 gives c2. Float rounding can put fract
        // just outside 0-1 (a value of exactly 1 gives (1 - 0.76f) / .24f > 1), so it is clamped.
        float r[] = new float[3];
        float diff;
        fract = Math.max(0f, Math.min(1f, fract));

        for (int i=0; i<3; i++) {
            diff = c2[i] - c1[i];
            r[i] = c1[i] + fract * diff;
        }

        return r;
    }


    private void meshMinMax () {

        // Needs at least one xy point, since the bounds are seeded from the first one.
        XMinMax();
        YMinMax();
        
        System.out.println("meshMinMax: " + globalXMin + " " + globalFXMax + " " + globalXMin + " " + globalFXMax);

        xAxis.computeNumberStyle(globalXMin, globalXMax);
	yAxis.computeNumberStyle(globalFXMin, globalFXMax);
        
	// Without a plot area, the axes are sized for a 512 x 384 default.
	if (plotArea != null) {
	    axesMinMax((float) plotArea.getWidth (), (float) plotArea.getHeight ());
	}
	else {
	    axesMinMax(512f, 384f);
	}
        
	// The bounds are computed once, on the first draw.
	minmax = true;

    } // meshMinMax


    /** Autoscale takes the x bounds from the mesh points, since a TriMesh holds no datasets. */
    @Override
    protected void XMinMax () {
        globalXMin = globalXMax = xy[0][0];
        for (int i = 1; i<xy.length; i++) {
            if (xy[i][0] < globalXMin) globalXMin = xy[i][0];
            if (xy[i][0] > globalXMax) globalXMax = xy[i][0];
        }
    }

    /** Autoscale takes the y bounds from the mesh points. */
    @Override
    protected void YMinMax () {
        globalFXMin = globalFXMax = xy[0][1];
        for (int i = 1; i<xy.length; i++) {
            if (xy[i][1] < globalFXMin) globalFXMin = xy[i][1];
            if (xy[i][1] > globalFXMax) globalFXMax = xy[i][1];
        }
    }

    @Override
    protected void draw (Graphics g1, Graphics2D g) {

        Dimension d = this.getGraphPanel().getSize();    
        // setPlotArea must run before meshMinMax, which sizes the axes from plotArea.
        setPlotArea();
        setLegendArea();
        if (! minmax)  meshMinMax();

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	
	// draws axis and possibly labels
	// Font and color are set inside the axes.draw method
        xAxis.draw(g1, g, d, (Rectangle2D.Float) plotArea, zoomXMin, zoomXMax);
        yAxis.draw(g1, g, d, (Rectangle2D.Float) plotArea, zoomFXMin, zoomFXMax);

        drawPlotArea(g);

        // draw title, user labels and crosshair
	titleLabel.drawCentered(g1, g, d);

        Enumeration en = glabelsV.elements();
        while (en.hasMoreElements()) {
            GLabel label = (GLabel) en.nextElement();
            label.draw(g1, g, d);
        }

    	if (mouseUse == GraphPanel.DRAW_CROSSHAIR) drawCrosshairXValue (g1, g, d);

        // restrict drawing to the plot area, restored below
        Rectangle clip = g.getClipBounds();
        g.clipRect((int) plotArea.getX(), (int) plotArea.getY(),
                   (int) plotArea.getWidth(), (int) plotArea.getHeight());

        // zoom box
        if (mouseUse == GraphPanel.DRAW_ZOOM) {
            setZoomArea();
            g.setColor(colors[0]);
            g.draw(zoomArea);
        }

        // save all transforms so we can return to the saved state
        // (see below where AffineTransform saveXform is restored)
        AffineTransform saveXform = g.getTransform ();

        // use graph coordinates, remap Y as positive up
        float xScaleP;
        // Scale style 3 spans a linear range. Any other style spans decades of log10, so the zoom
        // bounds must be positive.
        if (xAxis.getScaleStyle() == LINEAR) xScaleP = zoomXMax - zoomXMin;
        else xScaleP = (float) (Math.log (zoomXMax) / Math.log(10.0) - 
                                Math.log (zoomXMin) / Math.log(10.0));
        
        float yScaleP;
        if (yAxis.getScaleStyle() == LINEAR) yScaleP = zoomFXMax - zoomFXMin;
        else yScaleP = (float) (Math.log (zoomFXMax) / Math.log(10.0) - 
                                Math.log (zoomFXMin) / Math.log(10.0));
        
        // Pan is given in data units and converted to device pixels over the visible span.
        int trx = (int) ((dataPan[0] * plotArea.getWidth ()) / xScaleP);
        int try1 = (int) ((-dataPan[1] * plotArea.getHeight ()) / yScaleP);
        
        // move the origin to the center of the plot area
        g.translate (plotArea.getX () + plotArea.getWidth ()/2.0,
                     plotArea.getY () + plotArea.getHeight () - plotArea.getHeight()/2.0);
        
        // pan in device coords
        g.translate (-trx, -try1);
        
        // scale by the zoom factors, flipping y to point up
        g.scale (zoom[0], -zoom[1]);                              
        
	// thinner stroke as the user zooms in
        float strokeScale = Math.max (0.01f, 1.0f / (float) zoom[0]);
        
        BasicStroke bs = new BasicStroke(strokeScale);
	g.setStroke(bs);

	whiteboard.draw (g, d, (Rectangle2D.Float) plotArea, globalXMin, globalXMax, globalFXMin, globalFXMax);
        
        Line2D.Float ll1 = null;
        Line2D.Float ll2 = null;
        Line2D.Float ll3 = null;

        if (drawMesh) { // initialize only when needed
            ll1 = new Line2D.Float(); 
            ll2 = new Line2D.Float(); 
            ll3 = new Line2D.Float(); 
        }

        GeneralPath triangle = new GeneralPath();

        // Vertices map to pixels centred on the origin set above: width 400 and x range 0-10 send
        // x = 0 to -200 and x = 10 to 200. These are global bounds, while zoom and pan come from
        // the transform.
        float w = (float) plotArea.getWidth();
        float h = (float) plotArea.getHeight();
        float dx = globalXMax - globalXMin;
        float dy = globalFXMax - globalFXMin;
        float picCenterX = w / 2.0f;
        float picCenterY = h / 2.0f;
        float xScale = w / dx;
        float yScale = h / dy;

        // cnt follows the triangle index into color.
        int cnt = 0;
        
        for (int i = 0; i < node.length; i += 3) {
            
            int n = node[i];
            float x = xy[n][0];
            float y = xy[n][1];
            float X1 = xScale * (x - globalXMin) - picCenterX;
            float Y1 = yScale*(y - globalFXMin) - picCenterY;
            
            n = node[i + 1];
            x = xy[n][0];
            y = xy[n][1];
            float X2 = xScale*(x - globalXMin) - picCenterX;
            float Y2 = yScale*(y - globalFXMin) - picCenterY;
            
            n = node[i + 2];
            x = xy[n][0];
            y = xy[n][1];
            float X3 = xScale*(x - globalXMin) - picCenterX;
            float Y3 = yScale*(y - globalFXMin) - picCenterY;
            
            // Fill comes before the outline so the edges stay on top. Outlines take the triangle
            // colour when colours exist, and black otherwise.
            if (fillMesh && color != null) {
                triangle.reset();
                triangle.moveTo(X1, Y1);
                triangle.lineTo(X2, Y2);
                triangle.lineTo(X3, Y3);
                triangle.lineTo(X1, Y1);
                
                g.setColor(color[cnt]);
                g.fill(triangle);
            }
            
            if (drawMesh) {

                if (color != null) g.setColor(color[cnt]);
                else g.setColor(new Color(0.0f, 0.0f, 0.0f));

                ll1.setLine(X1, Y1, X2, Y2);
                ll2.setLine(X2, Y2, X3, Y3);
                ll3.setLine(X3, Y3, X1, Y1);

                g.draw(ll1);
                g.draw(ll2);
                g.draw(ll3);
            }
            cnt++;
        }
        
        // Transform, stroke and clip are restored first, so the legend is drawn without the mesh
        // transform or clip.
        g.setTransform (saveXform);

        // reset the default stroke width
        g.setStroke(new BasicStroke(1.0f));

        // reset clipping area
        g.setClip (clip);

        if (showLegendB) legend.draw(g1, g, d, colorV, legendV, relativeHeight, null);

    } // method draw

    
    @Override
    protected void handleKeyPress (GraphKeyPressedEvent ke) {

        // Any key marks the panel selected. M and F are handled here, and every other key goes to
        // Fx.
        GraphPanel gg = (GraphPanel) ke.getSource ();
        KeyEvent ev = ke.getKeyEvent ();
        gg.setSelected (true);

        switch (ev.getKeyCode ()) {

        case KeyEvent.VK_M:    // toggle mesh draw
	    drawMesh = !drawMesh;
            break;
        case KeyEvent.VK_F:  // toggle colorfill mesh
	    fillMesh = !fillMesh;
            break;
        default:
            super.handleKeyPress (ke);
            break;
        }

    } // handleKeyPress

} // class TriMesh
