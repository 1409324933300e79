/*
 * Holds the line segments of one contour level as a Data1DIndex with an elevation, packing starts
 * and ends into shared x and fx arrays. minMax and draw both read segment k at slots k+1 and
 * k+n+1, where n is the segment count. Changing the elevation fires ELEVATION_CHANGE, which
 * Contour's dataEventOccurred handles by widening its gradient range.
 */
package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;

import sv.graph.event.DataEventType;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * A Set of X vs one Y value
 **/  

public class Data1DContour extends Data1DIndex
{
    /**
     * The contour level; Contour reads it for gradients and highlight matching, and writeNetCDF
     * stores it.
     */
    private double elevation;
   private static final long serialVersionUID = 7824152836470541259L;
   
    public static float[] mergeStartEndVectors(
    		Vector<Double> v1, Vector<Double> v2) {
    	// Layout is [d, v1..., v2...], length 2n+1 for n segments, so starts {a,b} and ends {c,d}
    	// give [d,a,b,c,d]. Slot 0 is a placeholder equal to the last end, so Data1D never reverses
    	// the arrays, and r.length/2 equals n, so ends begin at n+1. v2 must not be longer than v1.
    	float[] r = new float[v1.size()*2 +1];
    	for (int i = 0; i < v1.size(); i++)
    	   r[i+1] = (float) ((double)v1.get(i));
    	for (int i = 0; i < v2.size(); i++)
    	   r[i+r.length/2+1] = (float) ((double)v2.get(i));
    	r[0] = r[r.length - 1];
    	return r;
    }

    public Data1DContour(String name, double con,
			Vector<Double> xStarts, Vector<Double> yStarts, Vector<Double> xEnds, Vector<Double> yEnds, float index) 
	{
		this(name, con, mergeStartEndVectors(xStarts, xEnds), 
						mergeStartEndVectors(yStarts, yEnds), index);
	}

		
    public Data1DContour(String name, double con,
			float x[], float fx[], float index) 
		{
    	// The point count passed on is the full array length, placeholder slot included.
    	super(name, x.length, x, fx, index);
		setElevation(con);
		}
    
    public Data1DContour(String name, double post[][], float con) {
    	this(name, post, con, 0);
    }
    
    /**
     * Zoom requests are ignored.
     */
    protected void setZoom(double[] zm) {}
	
public void minMax() {
	fxMinData = Float.POSITIVE_INFINITY;
	xMinData = Float.POSITIVE_INFINITY;
	// With no segments the minima stay at positive infinity and the maxima at negative infinity.
	fxMaxData = Float.NEGATIVE_INFINITY;
	xMaxData = Float.NEGATIVE_INFINITY;
 	// x.length/2 is the segment count n, since the arrays hold 2n+1 values; a length of 5 gives 2
 	// segments, read at slots 1 and 3, then 2 and 4.
 	for(int k = 0; k < x.length/2; k++) {
 	  xMinData = Math.min(x[k+1] ,xMinData);
 	  xMinData = Math.min(x[k+x.length/2+1] ,xMinData);
  	  xMaxData = Math.max(x[k+1], xMaxData);
  	  xMaxData = Math.max(x[k+x.length/2+1], xMaxData);

  	  fxMinData = Math.min(fx[k+1], fxMinData);
  	  fxMinData = Math.min(fx[k+fx.length/2+1], fxMinData);
  	  fxMaxData = Math.max(fx[k+1], fxMaxData);
  	  fxMaxData = Math.max(fx[k+fx.length/2+1], fxMaxData);
 	}
 	}
public Data1DContour(String name, double[][] post, float con, int refpt) {
		super(name, post, refpt);
		setElevation(con);
		}

   public synchronized Exception read (DataInputStream dataStream) {
    try {
       // Record layout, as the inherited writeSequential writes it: index, name length, name
       // bytes decoded with the platform charset, line flag, marker value, point count, then all
       // x floats followed by all fx floats.
       index = dataStream.readFloat();
       int slen = dataStream.readInt();
       byte[] sbytes = readStreamBytes(dataStream, slen);
       name = new String(sbytes);
       // A line flag of -1 turns the line on; a marker value below 0 hides markers, and the skip
       // count is never below 1, so -1 gives 1 and 3 gives 3.
       showLine = dataStream.readInt() == -1;
       int mC = dataStream.readInt();
       showMarker = mC >= 0;
       markerSkipCount = Math.max(1, mC);
       nPoints = dataStream.readInt();
       if (nPoints < 0) throw new IOException("negative point count " + nPoints);
       initialize(name, nPoints);
       Exception e = readPoints(dataStream);
       if (e != null) return e;
    } catch (Exception e) {
       System.out.println("Data1D::read exception " + e);
       return e;
    }
    return null;
 }
 
private static byte[] readStreamBytes(DataInputStream in, int n) throws IOException {
   if (n < 0) throw new IOException("negative length " + n);
   // The buffer starts at min(n, 4096) bytes and doubles up to n, with each pass reading until it
   // is full; n = 10000 grows 4096, 8192, 10000, and n = 0 returns an empty array.
   byte[] bytes = new byte[Math.min(n, 4096)];
   int filled = 0;
   while (filled < n) {
      if (filled == bytes.length)
         bytes = Arrays.copyOf(bytes, (int) Math.min((long) n, 2L * bytes.length));
      in.readFully(bytes, filled, bytes.length - filled);
      filled = bytes.length;
   }
   return bytes;
}

private Exception readPoints(DataInputStream dataInput) {
   /*  reads the points after identification parameters have been processed */
	
   try {
    // All x values come first, then all fx values, each appended in order.
    for (int ix = 0; ix < nPoints; ix++) {
       addX(dataInput.readFloat());
	    }
    for (int ix = 0; ix < nPoints; ix++) {
       addFx(dataInput.readFloat());
       }
		return null; // success
	} catch (Exception e) {
	    System.out.println("Reading points receiving error(55). " + e);
	    return e;
	}
}
		
	public void draw (Graphics2D g2, Rectangle2D.Float bounds,
            float xMinPlot, float xMaxPlot,float fxMinPlot, float fxMaxPlot,
			int pixelCount, int startPixel)
            { 
            	double xScalePlot = bounds.getWidth(), yScalePlot = bounds.getHeight();
	// The scale is reset from the given plot range on every call.
	plotXScale = xMaxPlot - xMinPlot;
	plotYScale = fxMaxPlot - fxMinPlot;
	plotScaleSet = true;
  			
  	float xs1, ys1, xs2, ys2;
	double x1 =0, y1=0, x2=0, y2=0;
 	for(int k = 0; k < x.length/2; k++) {
 			xs1 = x[k+1];
 			ys1 = fx[k+1];
 			xs2 = x[k+x.length/2+1];
 			ys2 = fx[k+fx.length/2+1];

  			x1 = xScalePlot * (xs1 - xMinPlot)/plotXScale - xScalePlot/2f;
  			y1 = yScalePlot * (ys1 - fxMinPlot)/plotYScale - yScalePlot/2f;
  			x2 = xScalePlot * (xs2 - xMinPlot)/plotXScale - xScalePlot/2f;
  			y2 = yScalePlot * (ys2 - fxMinPlot)/plotYScale - yScalePlot/2f;
 			
  		g2.setColor (color);
  		// A highlighted segment is first drawn in yellow at five times the stroke width, then the
  		// normal line is drawn over it; pixel ends are truncated to int.
  		if (isHighlighted()) {
			BasicStroke oldStroke = (BasicStroke) g2.getStroke();
			Color oldColor = g2.getColor();
	  		BasicStroke wideStroke = new BasicStroke(2 * 2.5f * oldStroke.getLineWidth());
	  		g2.setColor(Color.yellow);
	  		g2.setStroke(wideStroke);
	  		g2.drawLine((int)x1,(int)y1,(int)x2,(int)y2);
  			g2.setStroke(oldStroke);
			g2.setColor(oldColor);
  		}		

  		g2.drawLine((int)x1,(int)y1,(int)x2,(int)y2);
	}
  
	}
	
	public String writeNetCDF(
		NetcdfFileWriteable ncfile, 
		int index,
		boolean writePass,
		Dimension dim,
		boolean asciiOnly,
		PrintStream console) {
		
		String groupName = super.writeNetCDF(ncfile, index, writePass, dim, asciiOnly, console);
		// On the pass that is not the write pass, the dataset type and elevation are added as
		// attributes of the group the base class named.
		if (!writePass) {
			ncfile.addVariableAttribute(groupName,"datasetType", "1DContour");
			ncfile.addVariableAttribute(groupName, "elevation", new Double(getElevation()));
		}
		
		return groupName;
	}
	 
	public String getProfileName() {
		// Returns the index in float form, so 2 becomes "2.0".
		return index + "";
	}


	public void setElevation(double elevation) {
		this.elevation = elevation;
		
		fireDataEvent(DataEventType.ELEVATION_CHANGE);
	}


	public double getElevation() {
		return elevation;
	}

}
