/*
 * Turns rows of a start point and displacement into arrows, and draws each arrow as a shaft in the
 * dataset colour with a red two-line head. x and fx hold the points in pairs: the tail at an even
 * index and the head at the following odd index.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class Data1DArrow
		extends Data1D

{

private static final long serialVersionUID = 7824152836470541259L;
	public Data1DArrow(float[][] param, int point_counter) {
	// Each param row is read as x, y, dx, dy, and the head is the tail plus (dx, dy), so
	// 2*point_counter points are stored.
	name = new String("arrows");
	Fxcount = 2*point_counter;
	Xcount = 2*point_counter;
	nPoints = 2*point_counter;
	
	/* initialize to arrows */
	x = new float[2*point_counter];
	fx = new float[2*point_counter];
	for (int k = 0; k < point_counter; k++) {
		x[2*k] = param[k][0];
		fx[2*k] = param[k][1];

		x[2*k+1] = x[2*k] + param[k][2]; 
		fx[2*k+1] = fx[2*k] + param[k][3];
	}
	minMax();
 	}


public void draw (Graphics2D g2, Rectangle2D.Float bounds,
            float xMinPlot, float xMaxPlot,float fxMinPlot, float fxMaxPlot,
			int pixelCount, int startPixel)
            { 

	double xScalePlot = bounds.getWidth(), yScalePlot = bounds.getHeight();
	
	// The plot scale is taken from the given plot range unless it is already set and a zoom factor
	// differs from 1.
	if (!plotScaleSet
    || zoom[0] == 1.0 && zoom[1] == 1.0) {
		plotXScale = xMaxPlot - xMinPlot;
		plotYScale = fxMaxPlot - fxMinPlot;
		plotScaleSet = true;
		}
  	Line2D.Float segment = new Line2D.Float();
	double x1 =0, y1=0, x2=0, y2=0;
	float xs1, ys1, xs2, ys2, delx, dely, lx2, ly2;
	double lx1, ly1;
	double d=0.25;
	Color tipColor = new Color(1f, 0f, 0f);
		for (int k = 0; k < x.length; k += 2) { 
			xs1 = x[k];
			ys1 = fx[k];
			xs2 = x[k+1];
			ys2 = fx[k+1];

		 	// Maps data to pixels with the origin at the centre of bounds: with a width of 200,
		 	// xMinPlot 0 and a range of 10, x = 5 lands at 0.
		 	x1 = xScalePlot * (xs1 - xMinPlot)/plotXScale - xScalePlot/2f;
		 	y1 = yScalePlot * (ys1 - fxMinPlot)/plotYScale - yScalePlot/2f;
		 	x2 = xScalePlot * (xs2 - xMinPlot)/plotXScale - xScalePlot/2f;
		 	y2 = yScalePlot * (ys2 - fxMinPlot)/plotYScale - yScalePlot/2f;
			
			/* draw main line */
			g2.setColor (color);
		 	segment.setLine(x1, y1, x2, y2);
		 	g2.draw(segment);
			
			/* draw arrow tip */
			
					delx = xs2 - xs1;
					dely = ys2 - ys1;
					 
					/* main arrow length */
					double arrowLength = Math.sqrt(delx*delx + dely*dely);
					
					lx1 = xs1 + (0.75*(double)delx);
					ly1 = ys1 + (0.75*(double)dely);
					
					g2.setColor (tipColor);
		 
					/* line 1 */
					lx1 = xs1 + (0.75*(double)delx);
					ly1 = ys1 + (0.75*(double)dely);
					// Head lines start three quarters of the way along the shaft, shifted by 0.25
					// of the perpendicular (-dely, delx) in data units, and end at the head; for
					// an arrow from (0,0) to (4,0) they run from (3,1) and from (3,-1) to (4,0).
					lx1 = lx1 - (d * (double)dely) ;	
					ly1 = ly1 + (d * (double)delx);
					
					lx2 = xs2;
					ly2 = ys2;
					
					x1 = xScalePlot * (lx1 - xMinPlot)/plotXScale - xScalePlot/2f;
					y1 = yScalePlot * (ly1 - fxMinPlot)/plotYScale - yScalePlot/2f;
					x2 = xScalePlot * (lx2 - xMinPlot)/plotXScale - xScalePlot/2f;
					y2 = yScalePlot * (ly2 - fxMinPlot)/plotYScale - yScalePlot/2f;

					
					segment.setLine(x1, y1, x2, y2);
					g2.draw(segment);

					
					/* line 2 */
					
					lx1 = xs1 + (0.75*(double)delx);
					ly1 = ys1 + (0.75*(double)dely); 
					lx1 = lx1 + (d * (double)dely) ;
					ly1 = ly1 - (d * (double)delx);
					
					lx2 = xs2;
					ly2 = ys2;
					
					
					x1 = xScalePlot * (lx1 - xMinPlot)/plotXScale - xScalePlot/2f;
					y1 = yScalePlot * (ly1 - fxMinPlot)/plotYScale - yScalePlot/2f;
					x2 = xScalePlot * (lx2 - xMinPlot)/plotXScale - xScalePlot/2f;
					y2 = yScalePlot * (ly2 - fxMinPlot)/plotYScale - yScalePlot/2f;
					
					segment.setLine(x1, y1, x2, y2);
					g2.draw(segment);
					
	
	}

}

}
