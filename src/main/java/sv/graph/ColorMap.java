package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.util.Vector;

import ucar.nc2.NetcdfFileWriteable;

public class ColorMap extends Fxi implements Animated3D {

	private static final long serialVersionUID = 1895470985309342493L;
	protected float globalZMin, globalZMax, positiveMinimumZ; //if index2 is the "z"
	protected GYAxis indexAxis;
	protected float zoomZMin, zoomZMax, dataZMin, dataZMax;
	private transient BufferedImage map;
	private boolean doCreateImage = true;
	private int lastImageCreated = -1;
	private float dataExploreX = Float.NaN, dataExploreY = Float.NaN;
	private GLabel dataExploreLabel;
	private Animated3D.State state = null;

	@Override
	public ColorMap clone() { 
		ColorMap c = (ColorMap) super.clone();  
		// Rebuilds the image for the clone's current frame.
		c.createImage(true);
		return c;
	} 

	protected ColorMap(String newName) {
		super(newName);
		createColorMapObjects();
	}

	//PRE: values[i][j] is the Z value at x-value = b[j] and index=a[i]; also a.length == values.length, b.length = value[i].length
	public ColorMap(String newName, float[][] values, float[] b, float[] a) { //no z-axis options, default styles
		super(newName);
		// Set before createColorMapObjects, which subtracts .04, leaving .08.
		legend.width = .12f;
		createColorMapObjects();
		createColorMapData(values, b, a);
		setIndexPercent(0);
		// The same data as one frame at index 0, so the map can be rebuilt as another 3-D graph.
		state = new Animated3D.State(newName, new float[][][] {values}, b, a, new float[] {0});
	}

	public ColorMap(String newName, float[][][] values, float[] x, float[] y, float[] s, 
			Color[] steps, float[] stepRatios ) {
		super(newName);
		legend.width = .12f;
		createColorMapObjects();
		createColorMapData(values, x, y, s); 
		setIndexPercent(0);
		// Must run first so dataZMin and dataZMax hold the value range that the ratios scale over.
		globalMinMax();
		float totalDeltaZ = dataZMax - dataZMin;

		// create a new gradient from the step ratios over the data Z range
		if (stepRatios != null) {
			int numSteps = stepRatios.length;
			float[] steps1 = new float[numSteps];
			for (int i = 0; i < numSteps; i++) {
				// With dataZMin=10, dataZMax=30 and ratios {0, .5, 1}, the steps are 10, 20, 30.
				steps1[i] = dataZMin + stepRatios[i] * totalDeltaZ;
			}
			if (steps1.length > 0) getGradient().changeGradient(steps1, steps);
		}
		doCreateImage = true;
		state = new Animated3D.State(newName, values, x, y, s);
	}

	public ColorMap(final Animated3D.State s) {
		this(s.name(),s.data(),s.x(),s.y(),s.index(),null,null);
		setXLabel(s.xLabel);
		setYLabel(s.yLabel);
		state = s;
	}

	public Animated3D newGraphFrom(final Animated3D a) {
		return new ColorMap(a.get3DState());
	}

	
	//USED FOR CREATING COLORMAP-LIKE PLOTS -- DATA AT DIFF X AND S'S, AND A SPECIFIC Y
	//PRE: values[i][j] is the Z value at x-value = b[j] and index=a[i]; also a.length == values.length, b.length = value[i].length
	private void createColorMapData(float[][] values, float[] x, float[] s) {
		for (int i = 0; i < values.length; i++) {
			Data1DIndex newDataset = new Data1DIndex("", 0, x, values[i], 0);
			newDataset.index2 = s[i];
			addDataset(newDataset);
		}
	}

	//USED FOR CREATING COLORMAP-LIKE PLOTS -- DATA AT DIFF X AND Y'S, AND A SPECIFIC S
	//PRE: values[i][j][k] is the Z value at x-value = x[k], y-value = y[j] and index = s[i]
	private void createColorMapData(float[][][] values, float[] x, float[] y, float[] s) {
		stepV.ensureCapacity(values.length);
		for (int i = 0; i < values.length; i++) { //i is index steps
			for (int j = 0; j < values[i].length; j++) {  //j is y-value steps
				// i picks the animation frame (index s[i]) and j the row (index2 y[j]).
				addDatasetColorMap(new Data1DIndex(Float.toString(s[i]), 0, x, values[i][j], s[i], y[j]));
				System.out.println("ColorMap::createColorMapData " + i + "," + j);
			}
		}
		globalMinMax();
		// Skipped when the value range is flat, so the gradient never gets an empty range.
		if (gradient != null && getGradientMax() != getGradientMin()) {
			System.out.println("ColorMap::createColorMapData  " +getGradientMax() + " " + getGradientMin());
			gradient.changeRange(getGradientMin(), getGradientMax());
		}
	} 

	private void createColorMapObjects() {
		// indexAxis is the Z axis, shown next to the legend color square

		setGradient(new ColorGradient());
		indexAxis = new GYAxis();
		indexAxis.setMajorTickLength(.3f);
		indexAxis.setMinorTickLength(.15f);
		indexAxis.labelLeftBottom = false;
		indexAxis.labelRightTop = true;
		indexAxis.label.originX = .96f; 
		indexAxis.label.originY = .2f;
		// 3π/2 radians, 270 degrees.
		indexAxis.label.rotation = (float)Math.PI*3.0f/2.0f; 
		legend.height = plotHeight;
		legend.width  -= .04f;

		dataExploreLabel= new GLabel("", 0, 0, "Arial", "Plain", .03f, Color.black, 0);
	}

	@Override
	public void addDataset(Data1DIndex newDataset) {
		super.addDataset(newDataset);
		// dataset always points at the most recently added frame.
		dataset = (Vector<Data1D>) (Vector) stepV.lastElement();
	}

	@Override
	protected float getGradientMin() { return globalZMin; }
	@Override
	protected float getGradientMax() { return globalZMax; }

	@Override
	protected float getRepresentativeDataValue(Data1DIndex losDataSet) {
		return getGradientMin();
	}  

	@Override
	public void autoscale(boolean xAxis, boolean yAxis) {
		super.autoscale(xAxis, yAxis);
		if (yAxis) {

			// Same remapping as in globalMinMax.
			zoomZMin = zoomFXMin;
			zoomZMax = zoomFXMax;
			dataZMin = dataYMin;
			dataZMax = dataYMax;
			globalZMin = globalFXMin;
			globalZMax = globalFXMax;
			positiveMinimumZ = positiveMinimumFX;
			for (Vector<Data1DIndex> vec:stepV) {
				float tempW = vec.firstElement().index2;
				if (tempW > 0) { positiveMinimumFX = tempW;	break; }
			}
			globalFXMin = stepV.firstElement().firstElement().index2;
			globalFXMax = stepV.lastElement().lastElement().index2;
			dataYMin = globalFXMin;
			dataYMax = globalFXMax;
			zoomFXMin = dataYMin;
			zoomFXMax = dataYMax;
			zoomXMin = globalXMin;
			zoomXMax = globalXMax;
			if ( isEqualXY() ) scaleEqualXY();
			getGradient().changeRange(globalZMin,globalZMax);
		}
		createImage(true);
	}



	// Renders the current dataset into an upscaled image, blending the four
	// corner colors of each data cell across its pixels
	private void createImage(boolean force) {
		// doCreateImage is false while setGraphValues runs, so rebuilds requested inside
		// super.setGraphValues return here. Without force the image is rebuilt only when the shown
		// frame (indexElement) has changed.
		if (!doCreateImage) return;
		if (lastImageCreated == indexElement && !force) return;

		//find the smallest x and y spacing -- each dataset should have the same xValues
		lastImageCreated = indexElement;
		Vector<Data1DIndex> allDatasets = (Vector<Data1DIndex>) (Vector) dataset;
		
		int xPoints = allDatasets.firstElement().nPoints;
		int yPoints = allDatasets.size();
		float dx = Float.MAX_VALUE, dy = Float.MAX_VALUE;
		int yIrregular = 0;
		float deltaY1 = 0;
		for(int i=1; i<xPoints; i++){ //assume x values are the same over all allDatasets
			float newDx = (allDatasets.get(0).x[i] - allDatasets.get(0).x[i-1]);
			if (newDx < dx && newDx > 0) dx = newDx;
		}
		for(int i=1; i<yPoints; i++){
			float newDy = (allDatasets.get(i).index2 - allDatasets.get(i-1).index2);	
			if (newDy != 0 && i < 3) deltaY1 = newDy; //find first deltaY
			if (newDy < dy && newDy > 0) dy = newDy; //find smallest deltaY
			// Flags any nonzero step more than 10% away from the first nonzero step, which is
			// taken at i=1 or 2. With a first step of 1.0, any step below .9 or above 1.1 sets the
			// flag.
			if (newDy != 0 && (newDy < deltaY1 - .1*deltaY1 || newDy > deltaY1 + .1*deltaY1)) yIrregular = 1; //a deltaY differs from the first one
		}
		// The grid counts steps of the smallest positive spacing. X from 0 to 10 with dx=.5 gives
		// width 20, and 80 image pixels after upscaling. With fewer than two x points dx stays
		// Float.MAX_VALUE, so width rounds to 0 and is raised to 1 below.
		int width = Math.round((dataXMax - dataXMin)/dx);
		int height = Math.round((dataYMax - dataYMin)/dy);
		if (yIrregular == 1) height = height - 1; //irregular y spacing: reduce height by 1
		Color mySpaceColor = new Color(0,0,0);
		int upscaleFactor = 4;

		if (height < 1) height = 1;
		if (width < 1) width = 1;

		// With fewer than two datasets or x points no cell is filled and the image stays black,
		// the TYPE_INT_RGB default.
		map = new BufferedImage(width*upscaleFactor,height*upscaleFactor,BufferedImage.TYPE_INT_RGB);

		//MAKE THE IMAGE!!!
		for(int i=0; i<yPoints-1; i++){
			for(int j=0; j<xPoints-1; j++) {
				if(yPoints != allDatasets.size()) { System.out.println("Size change");	}
				double xStart = allDatasets.get(0).x[j]; //LL corner
				double yStart = allDatasets.get(i).index2;
				double xEnd = allDatasets.get(0).x[j+1]; //UR corner
				double yEnd = allDatasets.get(i+1).index2;
				double ldataXMin = dataXMin;
				double ldataXMax = dataXMax;
				double ldataYMin = dataYMin;
				double ldataYMax = dataYMax;

				//use the log base 10 to produce images for axis scales
				//otherwise base index values off of actual ones
				if (getXScaleStyle() == LOGARITHMIC) {
					xStart = Math.log10(xStart);
					xEnd = Math.log10(xEnd);
					ldataXMin = Math.log10(dataXMin);
					ldataXMax = Math.log10(dataXMax);
				}
				if (getYScaleStyle() == LOGARITHMIC) {
					yStart = Math.log10(yStart);
					yEnd = Math.log10(yEnd);
					ldataYMin = Math.log10(dataYMin);
					ldataYMax = Math.log10(dataYMax);
				}

				// Corner coordinates become pixel positions; with dataXMin=0, dataXMax=10,
				// width=20, an xStart of 2.5 gives column 5. In scale style 4 these are log10
				// values, where non-positive coordinates give NaN or -Infinity.
				int xLoc0 = (int)Math.round(((xStart - ldataXMin)/(ldataXMax - ldataXMin)*width));
				int yLoc0 = (int)Math.round(((yStart - ldataYMin)/(ldataYMax - ldataYMin)*height));
				int xLoc1 = (int)Math.round(((xEnd - ldataXMin)/(ldataXMax - ldataXMin)*width));
				int yLoc1 = (int)Math.round(((yEnd - ldataYMin)/(ldataYMax - ldataYMin)*height));

				float zA = allDatasets.get(i).fx[j];
				float zB = allDatasets.get(i).fx[j+1];
				float zC = allDatasets.get(i+1).fx[j];
				float zD = allDatasets.get(i+1).fx[j+1];

				Color cA = getGradient().dataToColor(zA);
				Color cB = getGradient().dataToColor(zB);
				Color cC = getGradient().dataToColor(zC);
				Color cD = getGradient().dataToColor(zD);

				for (int y = yLoc0; y < yLoc1; y++) { //careful about direction data are plotted...
					for (int x = xLoc0; x < xLoc1; x++) {
						// The blend depends only on k and l, so every grid pixel inside one data
						// cell repeats the same 4x4 pattern.
						for (int k = 0; k < upscaleFactor; k++) { 
							for (int l = 0; l < upscaleFactor; l++) { 
								float rPrime, gPrime, bPrime;
								Color color;
								// The four weights are bilinear: a+c = 1 and b+d = 1, so
								// a*b+b*c+d*a+c*d = 1. For k=1, l=2: a=.75, b=.5, c=.25, d=.5,
								// giving .375, .125, .375, .125. Because k and l stop at 3, cB, cC
								// and cD never get more than .75 of the weight.
								float a = (float)(upscaleFactor-k)/upscaleFactor;
								float b = (float)(upscaleFactor-l)/upscaleFactor;
								float c = (float)k/upscaleFactor;
								float d = (float)l/upscaleFactor;
								float rLoc = (a*b*cA.getRed()+b*c*cB.getRed()+d*a*cC.getRed()+c*d*cD.getRed())/255;
								float gLoc = (a*b*cA.getGreen()+b*c*cB.getGreen()+d*a*cC.getGreen()+c*d*cD.getGreen())/255;
								float bLoc = (a*b*cA.getBlue()+b*c*cB.getBlue()+d*a*cC.getBlue()+c*d*cD.getBlue())/255;
								// With weights summing to 1 each channel is at most 1 in exact
								// arithmetic, but float rounding can push it just above, and new
								// Color(float,float,float) throws IllegalArgumentException outside
								// 0..1. One or two channels above 1 are clamped to 1. Any other
								// case that still leaves a value above 1, such as all three above
								// or another channel exactly 1, falls back to white.
								if (rLoc > 1 || gLoc > 1 || bLoc > 1) {
									if (rLoc > 1 && gLoc < 1 && bLoc < 1) rPrime = 1;
									else rPrime = rLoc;
									if (gLoc > 1 && rLoc < 1 && bLoc < 1) gPrime = 1;
									else gPrime = gLoc;
									if (bLoc > 1 && rLoc < 1 && gLoc < 1) bPrime = 1;
									else bPrime = bLoc;
									if (rLoc > 1 && gLoc > 1 && bLoc < 1) { rPrime = 1; gPrime = 1; }
									if (rLoc > 1 && gLoc < 1 && bLoc > 1) { rPrime = 1; bPrime = 1; }
									if (rLoc < 1 && gLoc > 1 && bLoc > 1) { gPrime = 1; bPrime = 1; }
									if (rPrime <= 1 && gPrime <= 1 && bPrime <= 1) color = new Color(rPrime,gPrime,bPrime);
									else color = new Color(1,1,1); //give up if we can't make a decent color
								}								
								else color = new Color(rLoc,gLoc,bLoc);
								// switch direction of x and y when placing pixels in the image
								int xLoc = (xLoc0 + xLoc1 - x - 1)*upscaleFactor + k; 
								// Image rows grow downward, so rows are counted back from height
								// and mirrored inside the cell. With yLoc0=0, yLoc1=2, height=10,
								// y=0 fills rows 32-35 and y=1 fills rows 36-39, and l=0 is the
								// lowest sub-row. xLoc likewise mirrors x inside the cell.
								int yLoc = (height - (yLoc0 + yLoc1 - y ))*upscaleFactor +( upscaleFactor-l-1); 
								if (xLoc < map.getWidth() && yLoc < map.getHeight() && xLoc >= 0 && yLoc >= 0) map.setRGB(xLoc, yLoc, color.getRGB());		
								else System.out.println("  OUT OF BOUNDS:  xLoc, yLoc = " + xLoc + " " + yLoc);
							}
						}
					}
				}	
			}
		}
	}

	protected float panelToDataZ(int panelY) {
		float result = valueFromUnitOffset(1-panelY/(float)getGraphPanel().getHeight(),
				1-(float)((legendArea.getY() + legendArea.getHeight())/getGraphPanel().getHeight()),
				plotHeight, dataZMin, dataZMax, indexAxis.getScaleStyle());
		// In style 4 result is an exponent, so 10^result is taken before it is clamped to the data
		// bounds.
		if (indexAxis.getScaleStyle() == LOGARITHMIC) result = (float)Math.pow((double)10f,(double)result);
		if (result > dataZMax) result = dataZMax;
		if (result < dataZMin) result = dataZMin;
		return result;
	}

	public void setDataExploreLabel(String newString) {
		dataExploreLabel.setName(newString);
	}

	@Override
	public void globalMinMax() {
		if (stepV == null) return;
		super.globalMinMax();
		// The inherited FX fields hold the data values, which are the Z values here. They are
		// copied out first because the lines below overwrite the FX and Y fields with the index2
		// range.
		zoomZMin = zoomFXMin;
		zoomZMax = zoomFXMax;
		dataZMin = dataYMin;
		dataZMax = dataYMax;
		globalZMin = globalFXMin;
		globalZMax = globalFXMax;
		positiveMinimumZ = positiveMinimumFX;
		// Takes the first positive index2 among the first rows of the frames. If none is positive
		// it keeps the value from super.globalMinMax.
		for (Vector<Data1DIndex> vec: stepV) {
			float tempW = vec.firstElement().index2;
			if (tempW > 0) { positiveMinimumFX = tempW;	break; }
		}
		// Assumes index2 ascends: the minimum comes from the first row of the first frame, the
		// maximum from the last row of the last frame.
		globalFXMin = stepV.firstElement().firstElement().index2;
		globalFXMax = stepV.lastElement().lastElement().index2;
		dataYMin = globalFXMin;
		dataYMax = globalFXMax;
		zoomFXMin = dataYMin;
		zoomFXMax = dataYMax;
		getGradient().changeRange(globalZMin,globalZMax);
	}

	@Override
	protected void axesMinMax(float width, float height) {
		super.axesMinMax(width, height);

		float[] zMinMax = indexAxis.computeTicks(globalZMin,globalZMax,height,2, 
				positiveMinimumZ);
		// The Z range becomes the bounds returned by computeTicks, and the gradient follows so
		// image and legend colors agree.
		globalZMin = zoomZMin = zMinMax[0];
		globalZMax = zoomZMax = zMinMax[1];
		getGradient().changeRange(globalZMin,globalZMax);
	}


	@Override
	public void setIndex(int i) {
		super.setIndex(i);
		// Each frame is a vector of rows; the frame's index is read from its first row.
		dataset = (Vector<Data1D>) (Vector) stepV.get(indexElement);
		currentIndex = ((Data1DIndex) dataset.get(0)).index;
		indexLabel.setIndexValue(currentIndex);
		dataExploreX = Float.NaN; //Prevents problems with Data Explore
		dataExploreY = Float.NaN; //Prevents problems with Data Explore
	}

	/* 0 <= percentLocation <= 1 */
	@Override
	public void setIndexPercent(float percentLocation) {
		super.setIndexPercent(percentLocation);
		dataset = (Vector<Data1D>) (Vector) stepV.get(indexElement);
		currentIndex = ((Data1DIndex) dataset.get(0)).index;
		indexLabel.setIndexValue(currentIndex);
		dataExploreX = Float.NaN; //Prevents problems with Data Explore
		dataExploreY = Float.NaN; //Prevents problems with Data Explore
	}

	@Override
	protected void setGraphValues(GraphEditor panel ) {
		// Restored before the single forced rebuild at the end.
		doCreateImage = false;
		super.setGraphValues(panel);
		if (panel.labelID == 3) 
			indexAxis.label.setLabel(panel.currentL);
		if (panel.scaleStyleChange) setZScaleStyle(panel.zLog==true ? LOGARITHMIC : LINEAR); 
		doCreateImage = true;
		createImage(true);
	}

	@Override
	protected void setDataExplore(int x, int y) {
		Point2D.Float myPoint = panelToData(x,y);
		if (myPoint == null) {
			dataExploreX = Float.NaN;
			dataExploreY = Float.NaN;
			return;
		}
		dataExploreX = (float)myPoint.getX();
		dataExploreY = (float)myPoint.getY();

		// A point outside the data range hides the label by setting NaN.
		int xPoints = dataset.firstElement().nPoints;
		int yPoints = dataset.size();

		// search for closest data point
		if (myPoint.getX() < dataXMin || myPoint.getX() > dataXMax || myPoint.getY() < dataYMin || myPoint.getY() > dataYMax) {
			dataExploreX = Float.NaN;
			dataExploreY = Float.NaN;
			return; 
		}
		////////// compute x's closest data index  //////////
		float minimum = Float.MAX_VALUE, value;
		int minElement=-1;
		// Snaps to the nearest grid x; on a tie the first wins, since the test is strict.
		for (int j=0; j<xPoints; j++) {
			value = Math.abs(dataset.firstElement().x[j] - dataExploreX);
			if (value < minimum) {
				minimum = value;
				minElement = j;
			} //end if
		}//end for
		dataExploreX =  dataset.firstElement().x[minElement];

		////////// compute y's closest data index  //////////
		// search for index with closest center to clicked point
		minimum = Float.MAX_VALUE;
		int nearestIndexElement = -1;
		for (int j = 0; j <yPoints; j++) {  
			value = Math.abs(((Data1DIndex) dataset.get(j)).index2 - dataExploreY);
			if (value < minimum) {
				minimum = value;
				nearestIndexElement = j;
			} //end if
		}//end for  

		// The label shows the snapped coordinates and the value stored there.
		dataExploreY = ((Data1DIndex) dataset.get(nearestIndexElement)).index2;
		//get z value at point
		float dataVal = ((Data1DIndex) dataset.get(nearestIndexElement)).fx[minElement]; 
		dataExploreLabel.setLocation((x+15)/(float)getGraphPanel().getWidth(),1-y/
				(float)getGraphPanel().getHeight());
		dataExploreLabel.setName("["+dataExploreX+","+dataExploreY+"] = "+dataVal);
	}

	@Override
	protected void translate(double xTrans, double yTrans) {
		super.translate(xTrans,yTrans);
		//set so won't display when drawn
		dataExploreX = Float.NaN;
		dataExploreY = Float.NaN;
	}


	// no crosshair is drawn on color maps
	@Override
	protected void drawCrosshair(Graphics myGraphics, Graphics2D myGraphics2D, Dimension preferredDimension) {
	}

	@Override
	protected void draw(Graphics myGraphics, Graphics2D myGraphics2D) {
		super.draw(myGraphics, myGraphics2D);
		if (getGraphPanel() == null) return;
		drawDataExplore(myGraphics, myGraphics2D, getGraphPanel().getSize());
	}

	@Override
	protected void drawPlot(Graphics myGraphics, Graphics2D myGraphics2D, Dimension preferredDimension,
			float startX, float startY, float endX, float endY,
			float deltaX, float deltaY) {
		createImage(false);
		Rectangle oldClip2 = myGraphics2D.getClipBounds();
		// Clipped so a zoomed image does not paint over axes or legend.
		myGraphics2D.clipRect((int)plotArea.getX(), (int)plotArea.getY(), (int)plotArea.getWidth(), (int)plotArea.getHeight());
		//map: height = degrees of y, width = degrees of x
		Point2D.Float corner0 = dataToPanel(dataXMin,dataYMin, false);
		Point2D.Float corner1 = dataToPanel(dataXMax,dataYMax, false);
		// Stretches the image over the full data range; corner1 gives the top edge because panel y
		// grows downward.
		myGraphics2D.drawImage(map, (int)corner0.getX(), (int)corner1.getY(), 
				(int)corner1.getX()-(int)corner0.getX(), ((int)corner0.getY()-(int)corner1.getY()), null);
		myGraphics2D.setColor(Color.red);

		myGraphics2D.setClip(oldClip2);
		// The index label appears only when there is more than one frame.
		if (stepV.size() > 1) {
			indexLabel.draw(myGraphics, myGraphics2D, preferredDimension);
		}
	}

	@Override
	protected void drawZoom(Graphics myGraphics, Graphics2D myGraphics2D) {
		Rectangle oldclip = myGraphics2D.getClipBounds();
		myGraphics2D.clipRect((int)plotArea.getX(), (int)plotArea.getY(), (int)plotArea.getWidth(), (int)plotArea.getHeight());

		if (mouseUse == GraphPanel.DRAW_ZOOM) {
			setZoomArea();
			if (zoomAreaBounds != null) { //has not transgressed the axis border
				myGraphics2D.setColor(new Color(255,0,0,75));
				myGraphics2D.fill(zoomAreaBounds);
				myGraphics2D.setColor(Color.red);
				myGraphics2D.draw(zoomAreaBounds);
			}
			myGraphics2D.setColor(new Color(255,255,255,150));
			myGraphics2D.fill(zoomArea);
			myGraphics2D.setColor(Color.black);
			myGraphics2D.draw(zoomArea);
		} 
		myGraphics2D.setClip(oldclip);

	}

	@Override
	protected void drawLegend(Graphics myGraphics, Graphics2D myGraphics2D, Dimension preferredDimension) {
		Rectangle oldclip = myGraphics2D.getClipBounds();
		myGraphics2D.clipRect((int)legendArea.getX(), (int)legendArea.getY(), (int)legendArea.getWidth(), (int)legendArea.getHeight());

		Paint tempPaint = myGraphics2D.getPaint();
		//use full range, 0 to legendArea.height for color square; indexAxis contains Z_min & max
		//draw a bunch of rectangles, one for each color on the Y axis
		for (int i = (int)legendArea.getY(); i < (int)legendArea.getY()+(int)legendArea.getHeight(); i++) {
			// One 1-pixel stripe per panel row, colored by that row's Z value.
			float currData = panelToDataZ(i);
			myGraphics2D.setColor(getGradient().dataToColor(currData));
			myGraphics2D.fill(new Rectangle2D.Float((int)legendArea.getX(),i,(int)legendArea.getWidth(),1)); 
		}

		myGraphics2D.setPaint(tempPaint);
		myGraphics2D.setClip(oldclip);

		indexAxis.label.setLocation(
				(float)legendArea.getMaxX()/getGraphPanel().getWidth()+.08f, 1-
				(float)legendArea.getMaxY()/getGraphPanel().getHeight() +.04F); 
		indexAxis.draw(myGraphics, myGraphics2D, preferredDimension, 
				(Rectangle2D.Float)legendArea,zoomZMin,zoomZMax);

		myGraphics2D.draw(legendArea);

	}

	protected void drawDataExplore(Graphics myGraphics, Graphics2D myGraphics2D, Dimension preferredDimension) {
		if (Float.isNaN(dataExploreX) || Float.isNaN(dataExploreY)) return;

		// If the label would run past the right edge, its origin moves left so it ends .01 of the
		// width before the edge.
		if (dataExploreLabel.getWidth(myGraphics,preferredDimension.getSize())+
				(dataExploreLabel.originX*preferredDimension.getSize().width) > preferredDimension.getSize().width)	
			dataExploreLabel.originX = (preferredDimension.getSize().width-
					dataExploreLabel.getWidth(myGraphics,preferredDimension.getSize()))/preferredDimension.getSize().width - .01f;
		// Drawn white, then black one pixel down and right, so the text reads on light and dark
		// cells.
		dataExploreLabel.color = Color.white;
		dataExploreLabel.draw(myGraphics,myGraphics2D,preferredDimension);
		dataExploreLabel.color = Color.black;
		myGraphics2D.translate(1, 1);
		dataExploreLabel.draw(myGraphics,myGraphics2D,preferredDimension);
		myGraphics2D.translate(-1, -1);

	}

	@Override
	protected void writeNetCDFValues(NetcdfFileWriteable writer, int graphIndex, int datasetIndex, boolean writePass, String graphType, int n, boolean asciiOnly, PrintStream out) {
		super.writeNetCDFValues(writer, graphIndex, datasetIndex, writePass, "colormap", totalDatasets, asciiOnly, out);
		String graphPrefix =  "graph"+graphIndex;
		//write zAxis;
		if (!writePass) {
			// writePass is false on the define pass (see Fx.writeNetCDFValues), so these
			// attributes are added while the file is still in define mode.
			writer.addVariableAttribute(graphPrefix,"datasets",new Integer(totalDatasets));	
			writer.addVariableAttribute(graphPrefix,"Z_Label",NetCDFProc.ASCIIEncode(indexAxis.label.text));
			getGradient().writeNetCDFValues_Legacy(writer, graphPrefix);
		}
	}

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		// map is transient, so it is null after deserialization until rebuilt here.
		in.defaultReadObject();
		createImage(true);
	}

	public void setZLabel(GLabel l) {
		indexAxis.label.setLabelAttributes(l);
	}

	public GLabel getZLabel() {
		return indexAxis.label;
	}

	public int getZScaleStyle() {
		return indexAxis.getScaleStyle();
	}

	@Override
	public void setXScaleStyle(int style) {
		super.setXScaleStyle(style);
		createImage(true);
	}

	@Override
	public void setYScaleStyle(int style) {
		super.setYScaleStyle(style);
		createImage(true);
	}

	public void setZScaleStyle(int style) {
		indexAxis.setScaleStyle(style);
		createImage(true);
	}

	public void setZLabel(String label) {
		indexAxis.label.setName(label);
	}

	public Animated3D.State get3DState() {
		// Every constructor but the one taking only a name assigns state. The stored object is
		// returned, and the axis labels are written into it.
		state.xLabel=getXLabel().text;
		state.yLabel=getYLabel().text;
		return state;
	}

	public int getGraphType() {
		return 12;
	}

}
