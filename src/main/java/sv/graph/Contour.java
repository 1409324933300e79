/*
 * Builds contour line plots from a grid of values sampled at x and y positions, making one
 * Data1DContour per level and, in the animated form, one set per frame tagged with that frame's
 * index value. Float grids arrive as [y][x] arrays and are transposed into post[x][y]. Levels are
 * either given directly or taken as evenly spaced ticks between the data minimum and maximum.
 * computeContours walks the grid cells for each level, and testIntersect,
 * testIfBetweenCornerPoints, testIfCornerPoint, computeIntersect and setEndPoint share
 * nIntersects, xStart, yStart, xEnd and yEnd to collect one segment per cell. setIndex and
 * setIndexPercent swap the visible frame and carry a highlighted level across by its elevation.
 */
package sv.graph;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import sv.graph.event.DataEvent;

import ucar.nc2.NetcdfFileWriteable;

/** Implements X, Y vs Z Graphs  **/

public class Contour extends Fxi implements Animated3D {

 
	private static final long serialVersionUID = 8075734485229153187L;
	/**
	 * x and y hold the grid positions; contourValue holds the levels, and each level becomes one
	 * dataset per frame.
	 */
	public double[] x, y, contourValue; 					//gridPoints
	/**
	 * Grid values indexed as post[x][y], so post[ix][iy] is the value at (x[ix], y[iy]).
	 */
	public double[][] post;                   				//gridPost
	/**
	 * Loop bounds for computeContours; set by the double-array constructor, initXY and read, but
	 * not by setXPoints or setIndexPoints.
	 */
	private int nx, ny, nContourValues;					    // nXpoints, nYpoints, nContour Values
	/**
	 * Range over the elevations added so far, used for the colour gradient; both start at 0, so
	 * the range always includes 0 and only ever widens.
	 */
	private float gradientMin = 0, gradientMax = 0;
	/**
	 * Set only by the float-array constructors and the State constructor; get3DState returns it.
	 */
	private Animated3D.State state = null;
	private GAxis axisTicks = new GAxis(); 
	
	/**
	 * Scratch output of setEndPoint: the first point found in a cell goes to the start, the second
	 * to the end.
	 */
	private double xStart, yStart, xEnd, yEnd;
	/**
	 * Count of points found so far in the current cell; testIntersect resets it, and a segment is
	 * complete at 2.
	 */
	private int nIntersects;
	/**
	 * Edge codes for computeIntersect: TOP and BOTTOM edges run along x at a fixed iy, RIGHT and
	 * LEFT run along y at a fixed ix.
	 */
	private static final int TOP = 1, RIGHT = 2, BOTTOM = 3, LEFT = 4;
	/**
	 * the post array is organized as Post[Y][X]
	 * This method returns the transpose of the input array. 
	 * @param postF the input post array
	 * @param nx the number of X points
	 * @param ny the number of Y points
	 * @return the transposed array
	 */
	private double[][] postingsYXtoPostingsXY(float[][] postF, int nx, int ny) {
		// postF must have at least ny rows, each at least nx long; for example, a 2-row by
		// 3-column input gives a 3 by 2 result.
		double post[][] = new double[nx][ny];
		for (int i = 0; i < nx; i++) 
		for (int k = 0; k < ny; k++) {
			post[i][k] = postF[k][i];
		}
		return post;
	}

	
	public Contour(String name) {
		super(name);
		setGradient(new ColorGradient());
	}
	
	/**
	 * Here post is already [x][y] and must have at least x.length rows; its rows are cloned, then
	 * the levels in con are traced at index 0.
	 */
	public Contour(String name, double post[][], double[] x, double[] y, double[] con) {
		
		super(name);
		setGradient(new ColorGradient());
		
		nx = x.length;
		ny = y.length;
		this.x = x.clone();
		this.y = y.clone();
		this.post = new double[nx][ny];
		for (int i = 0; i < nx; i++) this.post[i] = post[i].clone();	
		setContourValues(con);
		computeContours();
		autoscale(true, true);
	}

	public Contour(String name, float[][] post, float[] x, float[] y) {
		
		super(name);
		setGradient(new ColorGradient());
		// The same data as one frame at index 0, so the contour can be rebuilt as another 3-D graph.
		state = new Animated3D.State(name, new float[][][] {post}, x, y, new float[] {0});
		calculateContourValues(post, x, y);
		computeContours();
		autoscale(true, true);
	}
	
	
	public Contour(String name, float [][][] data, 
						float[] x, float[] y, float[] index)	{
	
		super(name);
		setGradient(new ColorGradient());
		state = new Animated3D.State(name, data, x, y, index);
		// Levels come from the min and max over all frames, so every frame shares the same
		// elevations, which restoreHighlight relies on to match a level across frames.
		calculateContourValues(data, x, y);
		
		// Adds one dataset per level per frame; index must have at least data.length entries.
		for (int i = 0; i < data.length; i++) {
			List<Data1DContour> lc = computeContours(
					postingsYXtoPostingsXY(data[i], x.length, y.length), 
					index[i]);
			
			for (Data1DContour c: lc) {
				addDataset(c);
			}
		}
		
		globalMinMax();
		autoscale(true, true);
	}
	
	public Contour(Animated3D.State state) {
		// Rebuilds from the state's arrays, then keeps the given state object in place of the one
		// that constructor made, so get3DState returns it.
		this(state.name(), state.data(), state.x(), state.y(), state.index());
		setXLabel(state.xLabel);
		setYLabel(state.yLabel);
		this.state = state;
		
	}

	public Animated3D newGraphFrom(Animated3D g) {
		return new Contour(g.get3DState());
	}
	
	public void addDataset(Data1DContour d1d) {
		
	// Widens the gradient range to include this level before the dataset is added.
	gradientMin = Math.min(gradientMin, (float) d1d.getElevation());
	gradientMax = Math.max(gradientMax, (float) d1d.getElevation());
			
	super.addDataset(d1d);
	// dataset becomes a copy of the last stepV entry, so adding to or removing from dataset does
	// not change that entry's list.
	dataset = (Vector) stepV.lastElement().clone();
	}
	 
	public	void setXPoints(double[] xps) {
	 x = xps.clone();
	}
	
	public void setIndexPoints(double[] yps) {
	 y = yps.clone();
	}
	public void setPostPoints(double[] pps) {
	
		// pps is read x-major: with 2 x and 3 y points, pps[0..2] fill post[0][0..2] and pps[3..5]
		// fill post[1][0..2]. It must hold at least x.length*y.length values, and contours are not
		// recomputed here.
		System.out.println("addPostPoints ... " + x.length + " " + y.length);
		post = new double[x.length][y.length];
		int ipost = 0;
		for (int i = 0; i < x.length; i++) {
			for (int j = 0; j < y.length; j++) {
				post[i][j] = pps[ipost++];
			}
		}
	System.out.println("addPostPoints ... done ");	
	}	
	
	protected 	void setContourValues(double[] con) {
		nContourValues = con.length;
		contourValue = con.clone();
		}
	
	protected 	void calculateContourValues(float[][] postf, float[] xf, float[] yf) {
		// Transposes the single frame into post and scans it for the value range that sets the
		// levels.
		initXY(xf, yf);
		post = postingsYXtoPostingsXY(postf, xf.length, yf.length);
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
	
		for (int i = 0; i < post.length; i++)
		for (int j = 0; j < post[i].length; j++) {
			if (min > post[i][j]) min = post[i][j];
			if (max < post[i][j]) max = post[i][j]; 
			}
		calculateContourValues(min, max);
	}

	protected 	void calculateContourValues(float[][][] data, float[] xf, float[] yf) {
		initXY(xf, yf);
		// Only frame 0 is kept in post, but the min and max still cover every frame.
		post = postingsYXtoPostingsXY(data[0], xf.length, yf.length);
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
	
		for (int i = 0; i < data.length; i++)
		for (int j = 0; j < data[i].length; j++)
		for (int k = 0; k < data[i][j].length; k++) {
			if (min > data[i][j][k]) min = data[i][j][k];
			if (max < data[i][j][k]) max = data[i][j][k]; 
			}
		calculateContourValues(min, max);
	}
	
	protected void calculateContourValues(
					double min, double max) {
		int nTicks = 500;
		// Each level is granularity times a tick number from firstTick to lastTick, as computed by
		// GAxis with 500 as the tick argument; for example, granularity 0.5 with ticks 2 to 4
		// gives levels 1.0, 1.5 and 2.0.
		axisTicks.computeLinearTicks ((float)min,(float)max,(float)nTicks, 1);
		int i = 0;
		double[] con = new double[axisTicks.lastTick 
					- axisTicks.firstTick + 1];
		for (int k = axisTicks.firstTick; 
				k <= axisTicks.lastTick; k++) {
			con[i++] = (axisTicks.granularity * (double) k);
		}
		setContourValues(con);
	}
	
	/**
	 * Copies the float axes into double arrays and sizes post to nx by ny; callers then overwrite
	 * post.
	 */
	protected void initXY(float xf[], float yf[]) {
		nx = xf.length;
		ny = yf.length;
		x = new double[nx];
		y = new double[ny];
		post = new double[nx][ny];
		for (int i = 0; i < nx; i++) x[i] = (double)xf[i];
		for (int i = 0; i < ny; i++) y[i] = (double)yf[i];
	}
	
	
	/**
	 * Reads, in order: the graph elements, a length-prefixed block that is skipped, nx, ny, nx x
	 * values, ny y values, nx*ny grid floats in x-major order, the level count and levels, then
	 * the graph range. bytesRead tracks each part. Returns null on success or the caught
	 * exception, and contours are not recomputed here.
	 */
	protected Exception read (DataInputStream dataStream) {
	    try {
			readGraphElements(dataStream);	// title and axis labels
	    	int hlen = dataStream.readInt();
			skipStreamBytes(dataStream, hlen);	// dummy read
			bytesRead += (4+hlen);
	
	    	nx = dataStream.readInt();
	    	ny = dataStream.readInt();
	    	bytesRead += 8;
		
			x = readFloatArray(dataStream, nx);
	    	bytesRead += 4*nx;
			y = readFloatArray(dataStream, ny);
	    	bytesRead += 4*ny;
			post = new double[nx][];
	    	for (int i = 0; i < nx; i++) {
	    		post[i] = new double[ny];
	    	for (int k = 0; k < ny; k++) {
	        	post[i][k] = (double)dataStream.readFloat();
	       	    bytesRead += 4;
	    	}
	    	}
			nContourValues = dataStream.readInt();
			bytesRead += 4;
			contourValue = readFloatArray(dataStream, nContourValues);
	    	bytesRead += 4* nContourValues;
		
			readGraphRange(dataStream);
			return null; // success
			} catch (Exception e) {
				System.out.println("Contour::read - exception = " + e);
				return e;
			} 
 	}

	/**
	 * Discards n bytes in chunks of at most 4096, reading fully so that a short stream throws
	 * rather than skipping fewer than n bytes.
	 */
	private static void skipStreamBytes(DataInputStream in, int n) throws IOException {
		if (n < 0) throw new IOException("negative length " + n);
		byte[] buf = new byte[Math.min(n, 4096)];
		int remaining = n;
		while (remaining > 0) {
			int len = Math.min(remaining, buf.length);
			in.readFully(buf, 0, len);
			remaining -= len;
		}
	}

	/**
	 * The buffer starts at min(n, 1024) and doubles up to n as values arrive, so a count larger
	 * than the stream holds fails at end of stream before any large allocation; for n = 3000 it
	 * grows 1024, 2048, 3000.
	 */
	private static double[] readFloatArray(DataInputStream in, int n) throws IOException {
		if (n < 0) throw new IOException("negative count " + n);
		double[] values = new double[Math.min(n, 1024)];
		for (int i = 0; i < n; i++) {
			if (i == values.length) 
				values = Arrays.copyOf(values, (int) Math.min((long) n, 2L * values.length));
			values[i] = (double) in.readFloat();
		}
		return values;
	}

	/**
	 * Replaces all current datasets with the single frame at index 0.
	 */
	private void computeContours() {
		dataset.clear();
		List<Data1DContour> lc = computeContours(post, 0f);
		for (Data1DContour c: lc) {
			addDataset(c);
		}
		globalMinMax();
	}
	
	/**
	 * For each level, every cell (ix, iy) with ix below nx-1 and iy below ny-1 is tested, and each
	 * cell that yields two points adds one segment; a level's segments become one Data1DContour at
	 * the given index.
	 */
	private List<Data1DContour> computeContours(double[][] post, float index) {
				/* 
         * loop for each contour values 
         */
        int i, k;
        List<Data1DContour> la = new ArrayList<Data1DContour>();
      	for (i = 0; i < contourValue.length; i++) {
			/*
			 * maintain  Vectors to draw intersecting segments
			 */
    	    Vector<Double> xStarts, yStarts, xEnds,yEnds;
            xStarts = new Vector<Double>();
			yStarts = new Vector<Double>();
			xEnds = new Vector<Double>();
			yEnds = new Vector<Double>();
			double con = contourValue[i];
			/*
             * loop over data array 
             */
            for (int ix = 0; ix < nx-1; ix++)
            for (int iy = 0; iy < ny-1; iy++) {
				if (testIntersect(post, con, ix, iy)) {
					xStarts.add(new Double(xStart));
					yStarts.add(new Double(yStart));
					xEnds.add(new Double(xEnd));
					yEnds.add(new Double(yEnd));
                     }
                }
				// Labels longer than five characters are rebuilt from SciNot, so "0.125" stays as
				// it is while "0.0125" does not.
				String v = Double.toString(con);
				if (v.length() > 5) {
					SciNot sn = new SciNot(con, 5);
					v = sn.mantissa + " E" + sn.exponent;
				}
				Data1DContour  d1d2 = new 
				Data1DContour(v, con, xStarts, yStarts, xEnds,yEnds, index);
				la.add(d1d2);
		 }
     return la;
}

	private boolean testIntersect( // cell 'corner' vs contour value     
		    double[][] post, double con, int ix, int iy) { 
		// Edges are tried in TOP, RIGHT, BOTTOM, LEFT order, and the || chain stops once two
		// points exist, so in a cell crossed on all four edges only the first two form the
		// segment. Corners equal to the level are then added to any crossings already found, so
		// one edge crossing plus one exact corner also gives a segment.
		nIntersects = 0;
		if ( testIfBetweenCornerPoints (post, con, ix, iy, ix+1, iy, TOP) || 
			testIfBetweenCornerPoints (post, con, ix+1, iy, ix+1, iy+1, RIGHT) || 
			testIfBetweenCornerPoints (post, con, ix+1, iy+1, ix, iy+1, BOTTOM) || 
			testIfBetweenCornerPoints (post, con, ix, iy+1, ix, iy, LEFT) ) {
				return true;
		}
		if (testIfCornerPoint(post, con, ix, iy)
			|| testIfCornerPoint(post, con, ix+1, iy)	
			|| testIfCornerPoint(post, con, ix+1, iy+1)
			|| testIfCornerPoint(post, con, ix, iy+1)	 ) {
				return true;
		}
		return false;
	}
    
	private boolean testIfBetweenCornerPoints                            // cell corner Points     
				(double[][] post, double con, int ix, int iy, int ix1, int iy1, int direction) { 
		// The comparisons are strict, so an edge with an end equal to the level, or with equal
		// ends, is not a crossing here and is left to the corner test.
		if ((con > post[ix][iy] && con < post[ix1][iy1]) ||
			(con < post[ix][iy] && con > post[ix1][iy1])) { 
           computeIntersect(post, con, ix, iy, ix1, iy1, direction);
                if (nIntersects == 2) return true;
        }
            return false;                
    }

	private boolean testIfCornerPoint (double[][] post, double con, int ix, int iy) { 
		if (con == post[ix][iy]) {
			setPoint(ix, iy);
			if (nIntersects == 2) return true;
		}
		return false;
	}
	
	
	private void computeIntersect(
            double[][] post, double con, int ix, int iy, int ix1, int iy1, int direction) { 
			/* 
			 * direction is the MOTION across the array, i.e., which edge is being tested
			 */
			double yfrac=0, xfrac=0;
		double dpostpost = (post[ix1][iy1] - post[ix][iy]);
		// yfrac is the fraction of the way from the first corner to the second; corner values 2
		// and 6 with level 3 give 0.25, and x running from 10 to 14 then gives px = 11.
		if (dpostpost != 0f) yfrac = (con - post[ix][iy]) / dpostpost;
       	double px,py;
	   	if (direction == TOP || direction == BOTTOM) {
    	    px = x[ix] + yfrac * (x[ix1] - x[ix]);
			py = y[iy];
		}
		else {
			px = x[ix];
	        py = y[iy] + yfrac * (y[iy1] - y[iy]);
		}
	    setEndPoint(px, py);
    	}

	private void setEndPoint (double px, double py) {
        // The first call for a cell fills the start point and later calls fill the end point, so a
        // third call would overwrite the end.
        if (nIntersects == 0) {
        	xStart = px;
        	yStart = py;
		} else {
       		xEnd = px;
        	yEnd = py;
	  	}
	  	nIntersects++;
    }
        
		private void setPoint(int ix, int iy) {
        setEndPoint (x[ix], y[iy]);
        }
        
	protected void writeNetCDFValues(
			NetcdfFileWriteable ncfile, 
			int graphCount,
			int dataStart,
			boolean writePass,	
			String type,
			int dimSize,
			boolean asciiOnly,
			PrintStream out) {
			
		// Writes the base values with "contour" as the type, whatever type was passed in.
		super.writeNetCDFValues(ncfile, graphCount, dataStart, writePass, "contour", dimSize, asciiOnly, out);

		String groupName = "graph" + graphCount;
		// On the pass that is not the write pass, the first legend title is stored as Z_Label, so
		// getLegendTitle must return at least one entry.
		if (!writePass) {
			List legendTitles = getLegendTitle();
			String legendTitle =  (String) (legendTitles.get(0));			
			ncfile.addVariableAttribute(groupName, "Z_Label", NetCDFProc.ASCIIEncode(legendTitle));
		}
	}  

	protected void setIndex(int i) { 			
	// The highlighted elevation is saved before the frame switch, because currentHighlight is a
	// position in the old dataset.
	double val1 = getAndClearHighlight();

		super.setIndex(i);

	 	dataset = (Vector) stepV.get(indexElement);
	    // The new frame's first dataset supplies currentIndex, so every frame needs at least one
	    // level.
	    currentIndex = ((Data1DIndex)(dataset.get(0))).index;
	    indexLabel.setIndexValue(currentIndex);

		restoreHighlight(val1);

	}
		
    protected void setIndexPercent(float zper) {
	double val1 = getAndClearHighlight();

		super.setIndexPercent(zper);

    	dataset =  (Vector) stepV.get(indexElement); 
    	currentIndex = ((Data1DIndex)(dataset.get(0))).index;
    	indexLabel.setIndexValue(currentIndex);

	restoreHighlight(val1);
}	

	private double getAndClearHighlight() {
		// -1 marks no highlight for currentHighlight, NaN for the returned elevation, since -1 can
		// be a contour level.
		double val1 = Double.NaN;
		if (currentHighlight != -1) {
			Data1DContour d1d = (Data1DContour) dataset.get(currentHighlight);
			val1 = d1d.getElevation();                    			 			
	    	d1d.setHighlighted (false);
	    	currentHighlight = -1;
		}
		return val1;
	}
	private void restoreHighlight(double val1) {
		
			// Clears every highlight in the new frame and highlights each dataset whose elevation
			// equals val1 exactly; if several match, all are highlighted and currentHighlight
			// holds the last one.
			if (!Double.isNaN(val1)) {
			Vector dataset = this.dataset;
	        int nks = dataset.size();
			for ( int k = 0; k < nks; k++ ) {
    			Data1D d1d= (Data1D) dataset.get(k);
				d1d.setHighlighted (false);
					if (((Data1DContour) d1d).getElevation() == val1) {
			  			d1d.setHighlighted(true);
						currentHighlight = k;
					}
				}
    		}
		}

	public Animated3D.State get3DState() {
		// Copies the current axis label texts into the state before handing it out.
		state.xLabel=getXLabel().text;
		state.yLabel=getYLabel().text;
		return state;
	}
	public int getGraphType() {
		return 5;
	}
	protected void setGraphValues(GraphEditor ge) {
		super.setGraphValues(ge);

	}

	@Override
	protected float getGradientMin() {
		return gradientMin;
	}


	@Override
	protected float getGradientMax() {
		
		return gradientMax;
	}

	@Override
	protected float getRepresentativeDataValue(Data1DIndex d) {
		// d must be a Data1DContour.
		return (float) ((Data1DContour) d).getElevation();
	}


	@Override
	public void dataEventOccurred(DataEvent dataEvent) {
			Data1DContour dc = (Data1DContour) dataEvent.getSource();
			 switch (dataEvent.getType()) {
			    case ELEVATION_CHANGE:
			    	// Only ELEVATION_CHANGE is handled; the gradient range widens to include the
			    	// new elevation.
			    	gradientMin = Math.min(gradientMin, (float) dc.getElevation());
			    	gradientMax = Math.max(gradientMax, (float) dc.getElevation());
			}
	}   


}
