/*
 * Keeps many y(x) datasets grouped into steps by their index value and shows one step at a time.
 * addDataset puts each dataset into the step whose first dataset has an equal index, or makes a
 * new step in ascending index order. It also gives each profile name its own colour and recomputes
 * the global ranges. Navigation methods move indexElement and currentIndex together, and drawing,
 * crosshair and image export read the step at indexElement. writeNetCDF and writeSequential emit
 * every dataset in step order, and read rebuilds the steps by replaying addDataset. toSurface
 * turns the steps into a separate graph with closed profiles.
 */
package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Graph of y(x) datasets that are stepped through by an index value.
 */

public class Fxi extends Fx {
	private static final long serialVersionUID = -9160357631425790421L;
	/**
	 * Index value of the selected step; Float.MAX_VALUE until a dataset is added or a step is
	 * chosen.
	 */
	float currentIndex;
	/**
	 * Position of the currently plotted y(x) in stepV
	 */
	public int indexElement = 0;
	/**
	 * The largest index element reached so far.
	 */
	public int maxIndexElement = 0;
	/**
	 * Shows the current index value; drawPlot draws it after the plot, and writeNetCDF saves it
	 * with label id -1.
	 */
	public GLabel indexLabel;
	GZAxis zAxis;
	int zNumberStyle;
	/**
	 * Minimum index of all displayed elements, for displaying the slider bar.
	 */
	public float globalIndexMin;
	/**
	 * Maximum index of all displayed elements, for displaying the slider bar.
	 */
	public float globalIndexMax;
	/**
	 * Minimum positive value of index for log scale
	 */
	public float positiveMinimumIndex;
	/**
	 * Stores a vector of sets of y(x) ordered by index value.
	 * Each y(x) is stored as a vector of Data1DIndex datasets.
	 */
	public Vector<Vector<Data1DIndex>> stepV = new Vector<Vector<Data1DIndex>>();

	/**
	 * Distinct dataset names in the order first seen; a name's position is its colour number and
	 * is what the editor's selectedDataset refers to.
	 */
	public Vector<String> profileNameV = new Vector<String>();
	/**
	 * Grows together with profileNameV, so it is the colour number for the next new name; beautify
	 * checks it for a single profile.
	 */
	private int nProfile = 0;
	/**
	 * Counts add calls, not distinct datasets; written as the dataset count by writeSequential and
	 * returned by writeNetCDF.
	 */
	public int totalDatasets = 0;
	
	/**
	 * Clip limits stored by the set*Clip methods; each value counts only when its matching *Set
	 * flag below is true.
	 */
	public double xAxisMIN, xAxisMAX, yAxisMIN, yAxisMAX, zAxisMIN, zAxisMAX;
	
	public boolean xAxisMinSet=false, xAxisMaxSet=false, yAxisMinSet=false, yAxisMaxSet=false, zAxisMinSet=false, zAxisMaxSet=false;
	
	/**
	 * Optional; when present its range follows the index range, and setGraphValues recolours every
	 * dataset from it.
	 */
	public ColorGradient gradient = null;
	
	
	/**
	 * Every dataset is cloned into fresh step vectors, so the copy holds none of this graph's step
	 * vectors. Needs at least one step, since get(indexElement) throws on an empty stepV.
	 */
	public Fxi clone() {
		Fxi cl = (Fxi)super.clone();
		cl.stepV = new Vector<Vector<Data1DIndex>>();
		for(Vector<Data1DIndex> dv : stepV){
			Vector<Data1DIndex> dv_cl = new Vector<Data1DIndex>();
			for(Data1DIndex d:dv){
				dv_cl.add( d.clone());
			}
			cl.stepV.add(dv_cl);
		}
		
		System.out.println("Size "+cl.stepV.size()+" index "+indexElement);
		// The cast through raw Vector is needed because Vector<Data1DIndex> cannot be assigned to
		// Vector<Data1D>; the copy then draws from its own step at indexElement.
		cl.dataset = (Vector<Data1D>) (Vector) cl.stepV.get(indexElement);
		if(gradient!=null)
			cl.gradient = new ColorGradient(gradient);
		return cl;
	}
	
	/**
	 * Starts with no steps; currentIndex holds Float.MAX_VALUE until the first dataset or
	 * selection sets a real index.
	 */
	public Fxi(String n) {
		super(n);
		indexLabel = new GLabel("", 0.17F, 0.96F, "Serif", "Bold", 0.03F,
				colors[0], 0);
		indexLabel.setType(5);
		currentIndex=Float.MAX_VALUE;
		indexElement = 0;
		zAxis = new GZAxis();

	}

	/**
	 * After each call indexElement points at the last, highest-index step, not always the step the
	 * new dataset joined. Example: adding profile "a" at indexes 2, 1, 3 gives steps [1],[2],[3].
	 * Adding profile "b" at index 2 then appends it to step [2] with colour number 1, and
	 * indexElement stays 2.
	 */
	public void addDataset(Data1DIndex dD1D) {
		// Once setIndexPercent has made dataset one of the steps, the grouping below fills it.
		boolean stepped = false;
		// The comparison is by identity, because dataset can be the very step vector that
		// setIndexPercent selected.
		for (Vector<Data1DIndex> dv : stepV) stepped |= dv == (Vector) dataset;
		if (!stepped) dataset.addElement(dD1D);
		// Lets the graph hear about later changes to this dataset.
		dD1D.addDataEventListener(this);

		boolean oldProfile=false;
		boolean newProfile=false;
		System.out.println("Fxi::addDataset "+dD1D.name+" "+dD1D.index);
		// Refreshed before globalMinMax at the end reads this dataset's extents.
		dD1D.minMax();
		int nn=0;
		// A known name takes colour number nn, its position in profileNameV; names are stored
		// once, so at most one entry matches.
		for ( String profileName : profileNameV) {
			if(profileName.equals(dD1D.name)){
				oldProfile = true;
				dD1D.setColor(getColorByNumber(nn));
			}
				
			nn++;			
		}
		// nProfile equals profileNameV.size() before the add, so the new name's colour number
		// matches its position.
		if(!oldProfile){ // New profile
			profileNameV.addElement( dD1D.name);
			// Give color to profile
			dD1D.setColor(getColorByNumber(nProfile));
			nProfile++;
		}
		
		// Check if we have the index
		for ( Vector<Data1DIndex> dv : stepV) {
			Data1DIndex dv1 = dv.firstElement();
			if (dD1D.index == dv1.index) {
				dv.addElement(dD1D);
				newProfile=true;
				break;
			}
		}
		// Create a new index
		if(!newProfile){
			Vector v1 = new Vector();
			v1.addElement(dD1D);
			// A larger index than the last step's is appended; otherwise it goes before the first
			// step with a larger index. Example: steps 1,3 and new index 2 gives a loop hit at
			// i=1, then 1,2,3. Equal indexes were already matched above.
			if(stepV.size() == 0 || dD1D.index > stepV.lastElement().firstElement().index )
				stepV.addElement(v1);
			else{ // We add the dataset in order of index
				for(int i=0; i<stepV.size();++i ){
					Data1DIndex d = stepV.get(i).firstElement();
					if(dD1D.index < d.index){
						stepV.insertElementAt(v1,i);
						break;
					}
				}
			}			
		}			
		
		// currentIndex takes the new dataset's index while indexElement moves to the last step;
		// the navigation methods later set both from the same step.
		currentIndex = dD1D.index;
		indexElement = stepV.size() - 1;
		if (indexElement > maxIndexElement) {
			maxIndexElement = indexElement;
		}
		totalDatasets ++;
			
		// Number styles use the global ranges held at this point; globalMinMax just below then
		// includes the new dataset.
		xAxis.computeNumberStyle(globalXMin, globalXMax);
		yAxis.computeNumberStyle(globalFXMin, globalFXMax);
		
		globalMinMax();	
		// With one step, min equals max and the gradient keeps its previous range.
		if(gradient!=null && getGradientMax()!=getGradientMin())
			gradient.changeRange(getGradientMin(), getGradientMax());
	}

	/**
	 * Same step grouping as addDataset, but dataset is always appended to, and colours already on
	 * the dataset are kept. It never calls globalMinMax, so the global ranges and the gradient
	 * range stay as they were until that is called.
	 */
	public void addDatasetColorMap(Data1DIndex dD1D) {
		dataset.addElement(dD1D);
		dD1D.addDataEventListener(this);

		boolean oldProfile=false;
		boolean newProfile=false;
		dD1D.minMax();
		int nn=0;
		for ( String profileName : profileNameV) {
			if(profileName.equals(dD1D.name)){
				oldProfile = true;
				// A null colour means none was set, so the profile colour fills it in.
				if(dD1D.getColor() == null)
					dD1D.setColor(getColorByNumber(nn));
				break;
			}
				
			nn++;			
		}
		if(!oldProfile){ // New profile
			profileNameV.addElement( dD1D.name);
			// Give color to profile
			if(dD1D.getColor() == null)
				dD1D.setColor(getColorByNumber(nProfile));
			nProfile++;
		}
		
		// Check if we have the index
		for ( Vector<Data1DIndex> dv : stepV) {
			Data1DIndex dv1 = dv.firstElement();
			if (dD1D.index == dv1.index) {
				dv.addElement(dD1D);
				newProfile=true;
				break;
			}
		}
		// Create a new index
		if(!newProfile){
			Vector v1 = new Vector();
			v1.addElement(dD1D);
			if(stepV.size() == 0 || dD1D.index > stepV.lastElement().firstElement().index )
				stepV.addElement(v1);
			else{ // We add the dataset in order of index
				for(int i=0; i<stepV.size();++i ){
					Data1DIndex d = stepV.get(i).firstElement();
					if(dD1D.index < d.index){
						stepV.insertElementAt(v1,i);
						break;
					}
				}
			}			
		}			
		
		currentIndex = dD1D.index;
		indexElement = stepV.size() - 1;
		if (indexElement > maxIndexElement) {
			maxIndexElement = indexElement;
		}
		totalDatasets ++;
			
		xAxis.computeNumberStyle(globalXMin, globalXMax);
		yAxis.computeNumberStyle(globalFXMin, globalFXMax);
	}
	
	/**
	 * Also turns on drawIndex for the label.
	 */
	public void setIndexLabel(String s) {
		indexLabel.setName(s);
		indexLabel.drawIndex = true;
	}

	protected void setIndexLabel(GLabel gl) {
		indexLabel.setLabelAttributes(gl);
	}

	protected void setZNumberStyle(int zNumberStyle) {
		this.zNumberStyle = zNumberStyle;
	}

	public int getZNumberStyle() {
		return this.zNumberStyle;
	}

	protected GLabel getIndexLabel() {
		return indexLabel;
	}

	/**
	 * With exactly one profile the legend is hidden and the plot resized; with any other count
	 * nothing changes.
	 */
	public void beautify(){
		if(nProfile == 1){
			showLegend(false);
			setPlotSize(0.84f,0.78f);			
		}
	}
	/**
	 * Selects a step by position without a range check (elementAt throws outside 0..size-1). It
	 * leaves dataset and the label as they were, unlike setIndexPercent.
	 */
	protected void setIndex(int ii) {
		// Nothing to select without data in the graph.
		if (stepV.size() == 0) {
			return;
		}
		indexElement = ii;
		currentIndex = stepV.elementAt(indexElement).firstElement().index;
	}
	/**
	 * percent is a fraction rounded to the nearest step: 5 steps and 0.6 give (int)(4*0.6+0.5)=2,
	 * while 0.7 gives 3. Values outside 0..1 are clamped to the first or last step.
	 */
	protected void setIndexPercent(float percent) {
		if (stepV.size() == 0) {
			return;
		}
		indexElement = (int) ((stepV.size() - 1) * percent + .5);
		if (indexElement >= stepV.size()) {
			indexElement = Math.min(indexElement, stepV.size() - 1);
		}
		if (indexElement < 0)
			indexElement = 0;
		currentIndex = stepV.elementAt(indexElement).firstElement().index;
		// dataset becomes the step vector itself, not a copy, which is why addDataset tests for
		// identity.
		this.dataset = (Vector<Data1D>) (Vector) stepV.get(indexElement);
		currentIndex = ((Data1DIndex) this.dataset.get(0)).index;
		indexLabel.setIndexValue(currentIndex);
	}

	// This method will set the current index to the nearest index number.
	protected void setIndexValue(float currentIndexValue) {
		float minDistance = Float.MAX_VALUE;
		Data1DIndex data = null;
		indexElement = 0;
		int i = 0;
		for ( Vector<Data1DIndex> dv : stepV) {
			Data1DIndex dv1 = dv.firstElement();
			float distance = Math.abs(currentIndexValue - dv1.index);
			if (distance < minDistance) {
				minDistance = distance;
				data = dv1;
				indexElement = i;
			}
			++i;
		}
		if (data == null)
			return;
		currentIndex = data.index;
		indexLabel.setIndexValue(currentIndex);
	}

	/**
	 * Maps a step position to 0..99. Example: 5 steps and i=2 give (int)(100*0.5+0.5)=50. The last
	 * step is pinned to 99, which also covers a single step before the division by zero could
	 * happen.
	 */
	protected int getIndexPercent(int i) {
		if (stepV.size() == 0) {
			return 0;
		}
		if (i == stepV.size() - 1) {
			return 99;
		}
		return (int) (100.0 * (i / (float) (stepV.size() - 1)) + .5);
	}

	// Return as range 0 to 99;
	protected int getIndexValue(float value) {
		if (stepV.size() == 0) {
			return 0;
		}
		if (value < globalIndexMin) {
			return 0;
		} else if (value > globalIndexMax) {
			return 99;
		}
		return (int) ((value - globalIndexMin) / (globalIndexMax - globalIndexMin) * 99.0f);
	}

	protected void setGraphValues(GraphEditor xe) {
		super.setGraphValues(xe);
		if (xe.labelID == 3)
			indexLabel.setLabel(xe.currentL);
		// Apply the editor's attributes to every dataset of the selected profile
		if( profileNameV == null) return;
		for ( Vector<Data1DIndex> dv : stepV) {
			for (Data1DIndex dD1D : dv) {
				if (dD1D.name != null) {
					// selectedDataset is a position in profileNameV. Every dataset with that
					// profile name, in every step, gets the editor's style; a label edit selects
					// no profile.
					if (xe.selectedDataset < profileNameV.size()
							&& dD1D.name.equals(profileNameV.get(xe.selectedDataset))) {
						dD1D.drawLine(xe.showLines);
						dD1D.drawMarker(xe.showPoints);
						dD1D.setColor(xe.color);
						dD1D.setThickness(xe.thickness);
						dD1D.setStyle(xe.style);
					}
				}
			}
		}
		
		// Runs after the per-profile loop, so a gradient overrides the colour the editor just gave
		// the selected profile; every dataset is coloured by its index.
		if(gradient!=null && xe.colorScaleColors!=null && xe.colorScalePoints!=null){
			gradient.changeGradient(xe.colorScalePoints, xe.colorScaleColors);
			gradient.changeRange(getGradientMin(), getGradientMax());
			
			for(Vector<Data1DIndex> dv : stepV){
				for(Data1DIndex dD1D : dv){
					dD1D.setColor(gradient.dataToColor(getRepresentativeDataValue(dD1D)));
				}
			}
		}
	}

	/**
	 * Applies to every dataset in every step, not only the shown step.
	 */
	public void showLines(boolean b) {
		showLines = b;
		Vector<Data1DIndex> v2;
		Data1DIndex dD1D;
		for (Enumeration<Vector<Data1DIndex>> f = stepV.elements(); f.hasMoreElements();) {
			v2 = f.nextElement();
			for (Enumeration<Data1DIndex> h = v2.elements(); h.hasMoreElements();) {
				dD1D = h.nextElement();
				dD1D.drawLine(showLines);
			}
		}
	}

	public void showMarkers(boolean b) {
		showMarkers = b;
		Vector<Data1DIndex> v2;
		Data1DIndex dD1D;
		for (Enumeration<Vector<Data1DIndex>> f = stepV.elements(); f.hasMoreElements();) {
			v2 = f.nextElement();
			for (Enumeration<Data1DIndex> h = v2.elements(); h.hasMoreElements();) {
				dD1D = h.nextElement();
				dD1D.drawMarker(showMarkers);
			}
		}
	}

	/**
	 * Like endIndex, incrementIndex and decrementIndex, this returns 0 and changes nothing when
	 * there are no steps. It does not touch dataset or indexLabel.
	 */
	protected int beginIndex() {
		if (stepV.size() == 0) {
			return 0;
		}
		indexElement = 0;
		currentIndex = stepV.firstElement().firstElement().index;
		return indexElement;
	}

	protected int endIndex() {
		if (stepV.size() == 0) {
			return 0;
		}
		indexElement = stepV.size() - 1;
		currentIndex = stepV.lastElement().firstElement().index;
		return indexElement;
	}

	/**
	 * Wraps around: with 3 steps, position 2 goes to 0.
	 */
	protected int incrementIndex() {
		if (stepV.size() == 0) {
			return 0;
		}
		if (indexElement + 1 <= stepV.size() - 1) {
			indexElement++;
		} else {
			indexElement = 0;
		}
		currentIndex = stepV.elementAt(indexElement).firstElement().index;
		return indexElement;
	}

	/**
	 * Wraps around: position 0 goes to the last step.
	 */
	protected int decrementIndex() {
		if (stepV.size() == 0) {
			return 0;
		}
		if (indexElement > 0) {
			indexElement--;
		} else {
			indexElement = stepV.size() - 1;
		}
		currentIndex = stepV.elementAt(indexElement).firstElement().index;
		return indexElement;
	}

	/**
	 * Exact float match against each step's first dataset; returns that dataset, or null if no
	 * step has this index.
	 */
	protected Data1DIndex getData(float indexValue) {
		Vector<Data1DIndex> dv;
		for (int i = 0; i < stepV.size(); ++i) {
			dv = stepV.elementAt(i);
			Data1DIndex dD1D = dv.firstElement();
			if (dD1D.index == indexValue)
				return dD1D;
		}
		return null;
	}

	// Copies the graph settings, without the datasets, into a new Fxi.
	protected Fxi definitionFxi() {
		Fxi gI = new Fxi("");
		gI.name = this.name;
		gI.row = this.row;
		gI.column = this.column;
		gI.plotOriginX = this.plotOriginX;
		gI.plotOriginY = this.plotOriginY;
		gI.plotWidth = this.plotWidth;
		gI.plotHeight = this.plotHeight;
		gI.xAxis = xAxis;
		gI.yAxis = yAxis;
		gI.titleLabel = this.titleLabel;
		gI.showLegendB = this.showLegendB;
		for (Enumeration<GLabel> e = glabelsV.elements(); e.hasMoreElements();)
			gI.addLabel(e.nextElement());
		gI.currentIndex = this.currentIndex;
		gI.indexElement = this.indexElement;
		gI.indexLabel = this.indexLabel;
			gI.xAxisMIN = xAxisMIN;
			gI.xAxisMAX = xAxisMAX;
			gI.yAxisMIN = yAxisMIN;
			gI.yAxisMAX = yAxisMAX;
			gI.zAxisMIN = zAxisMIN;
			gI.zAxisMAX = zAxisMAX;
			gI.xAxisMinSet = xAxisMinSet;
			gI.xAxisMaxSet = xAxisMaxSet;
			gI.yAxisMinSet = yAxisMinSet;
			gI.yAxisMaxSet = yAxisMaxSet;
			gI.zAxisMinSet = zAxisMinSet;
			gI.zAxisMaxSet = zAxisMaxSet;
		return gI;
	}

	/**
	 * Hands over the same dataset objects, so both graphs share them and gI becomes their
	 * listener. gI's addDataset recolours them by gI's profile order and moves gI.indexElement to
	 * its last step.
	 */
	protected void definitionDatasets(Fxi gI) {
		Vector<Data1DIndex> dv;
		for (Iterator<Vector<Data1DIndex>> f = stepV.iterator(); f.hasNext();) { // Cycle through every index
			dv = f.next();
			for(Iterator<Data1DIndex> g = dv.iterator(); g.hasNext();){
				Data1DIndex dD1D = g.next();
				gI.addDataset( dD1D);
			}
		}		
		gI.globalMinMax();

	}

	/**
	 * Every extent starts at an infinity so the first dataset sets it; with no steps they stay
	 * infinite. positiveMinimumIndex counts only indexes above 0.
	 */
	public void globalMinMax() {
		globalXMin = Float.POSITIVE_INFINITY;
		globalFXMin = Float.POSITIVE_INFINITY;
		globalXMax = Float.NEGATIVE_INFINITY;
		globalFXMax = Float.NEGATIVE_INFINITY;
		globalIndexMax = Float.NEGATIVE_INFINITY;
		globalIndexMin = Float.POSITIVE_INFINITY;
		positiveMinimumFX = Float.POSITIVE_INFINITY;
		positiveMinimumIndex = Float.POSITIVE_INFINITY;
		positiveMinimumX = Float.POSITIVE_INFINITY;

		for ( Vector<Data1DIndex> dv2 : stepV) {
			for (Data1DIndex d2 : dv2) {
				if (d2.getXMin() < globalXMin)
					globalXMin = d2.getXMin();
				if (d2.getPositiveMinimumX() < positiveMinimumX)
					positiveMinimumX = d2.getPositiveMinimumX();
				if (d2.getXMax() > globalXMax)
					globalXMax = d2.getXMax();
				if (d2.getFxMin() < globalFXMin)
					globalFXMin = d2.getFxMin();
				if (d2.getPositiveMinimumFX() < positiveMinimumFX)
					positiveMinimumFX = d2.getPositiveMinimumFX();
				if (d2.getFxMax() > globalFXMax)
					globalFXMax = d2.getFxMax();
				if (d2.index < positiveMinimumIndex && d2.index > 0.0)
					positiveMinimumIndex = d2.index;

			}
			// addDataset keeps stepV in ascending index order, so the first and last steps hold
			// the index extremes.
			globalIndexMin = stepV.firstElement().firstElement().index;
			globalIndexMax = stepV.lastElement().firstElement().index;
		}
		dataXMin = globalXMin;
		dataXMax = globalXMax;
		dataYMin = globalFXMin;
		dataYMax = globalFXMax;

		// plotArea is null until a layout sets it, so a 512 by 384 area is used instead.
		if (plotArea != null) {
			axesMinMax((float) plotArea.getWidth(), (float) plotArea.getHeight());
		} else {
			axesMinMax(512, 384);
		}
	}

	/**
	 * Recomputes only the x extents; unlike globalMinMax it leaves the axes alone.
	 */
	protected void XMinMax() {
		globalXMin = Float.POSITIVE_INFINITY;
		positiveMinimumX = Float.POSITIVE_INFINITY;
		globalXMax = Float.NEGATIVE_INFINITY;
		for ( Vector<Data1DIndex> dv2 : stepV) {
			for ( Data1DIndex d2 : dv2) {
				if (d2.getXMin() < globalXMin)
					globalXMin = d2.getXMin();
				if (d2.getPositiveMinimumX() < positiveMinimumX)
					positiveMinimumX = d2.getPositiveMinimumX();
				if (d2.getXMax() > globalXMax)
					globalXMax = d2.getXMax();
			}
		}
		dataXMin = globalXMin;
		dataXMax = globalXMax;
	}	

	/**
	 * The y maximum gets 5% headroom: min 0 and max 10 give 10.5, which dataYMax also takes;
	 * globalMinMax adds no headroom.
	 */
	protected void YMinMax() {
		globalFXMin = Float.POSITIVE_INFINITY;
		positiveMinimumFX = Float.POSITIVE_INFINITY;
		globalFXMax = Float.NEGATIVE_INFINITY;

		for ( Vector<Data1DIndex> dv2 :  stepV) {
			for ( Data1DIndex dD1D2 : dv2) {
				if (dD1D2.getFxMin() < globalFXMin)
					globalFXMin = dD1D2.getFxMin();
				if (dD1D2.getPositiveMinimumFX() < positiveMinimumFX)
					positiveMinimumFX = dD1D2.getPositiveMinimumFX();
				if (dD1D2.getFxMax() > globalFXMax)
					globalFXMax = dD1D2.getFxMax();
			}
		}
		globalFXMax = globalFXMax + 0.05f * (globalFXMax - globalFXMin);
		dataYMin = globalFXMin;
		dataYMax = globalFXMax;

	}


	/**
	 * Writes datasets, then the whiteboard, then labels only when writePass is false, and last the
	 * graph values under type "fxi".
	 */
	protected int writeNetCDF(NetcdfFileWriteable ncfile, int graphCount, int dataStart,boolean writePass, Dimension dim, boolean asciiOnly, PrintStream out) {
		System.out.println("Fxi::writeNetCDF");
		int iii=0;
			for(Iterator<Vector<Data1DIndex>> f = stepV.iterator(); f.hasNext();){ // Cycle through every index
				Vector<Data1DIndex> dv = f.next();
				for(Data1DIndex dD1D : dv){
					// Datasets are numbered consecutively from dataStart in step order. The
					// returned count lets the caller continue the numbering.
					dD1D.writeNetCDF(ncfile,dataStart+iii,writePass,dim, asciiOnly, out);
					iii++;
				}
			}
		whiteboard.writeNetCDF(ncfile, writePass, dim, graphCount, asciiOnly, out);
		
		if (!writePass) { // Do not write label info if saving off.
			// save labels and set the label id.
			for (int i = 0; i < glabelsV.size(); i++) {
				GLabel gl = glabelsV.elementAt(i);
				gl.writeNetCDF(ncfile, graphCount, i, dim);
			}
			// Id -1 keeps the index label apart from glabelsV, whose ids are 0 upward.
			indexLabel.writeNetCDF(ncfile, graphCount, -1, dim);
		}
		writeNetCDFValues(ncfile, graphCount,dataStart, writePass, "fxi", totalDatasets, asciiOnly, out);
		return totalDatasets;
	}

	/**
	 * Type code 3 is written for Fxt instances and 2 otherwise. Any exception is printed, not
	 * thrown, so the caller gets no signal and the stream keeps whatever was written before the
	 * failure.
	 */
	protected void writeSequential(DataOutputStream dataOut) {
		try {
			dataOut.writeInt(this instanceof Fxt ? 3 : 2);
			writeGraphElements(dataOut);
			dataOut.writeInt(totalDatasets);
			indexLabel.writeSequential(dataOut);
			for ( Enumeration<Vector<Data1DIndex>> f = stepV.elements(); f.hasMoreElements();) {
				Vector<Data1DIndex> v2 = (Vector)f.nextElement();
				for (Enumeration<Data1DIndex> h = v2.elements(); h.hasMoreElements();) {
					Data1DIndex dD1D = h.nextElement();
					dD1D.writeSequential(dataOut);
				}
			}
			writeGraphRange(dataOut);

		} catch (Exception e) {
			System.out.println("Could not write Fxi to stream.  " + e);
		}
	}

	/**
	 * Reads graph elements, the index label, the datasets and the range in the order
	 * writeSequential writes them. addDataset rebuilds the steps, totalDatasets and profile
	 * colours, replacing whatever colour each dataset held. Only the exception from the last
	 * dataset read is returned.
	 */
	protected Exception read(DataInputStream d) {
		int numberOfDatasets = readGraphElements(d);
		Data1DIndex dD1D;
		indexLabel = new GLabel();
		bytesRead += indexLabel.read(d);
		Exception e = null;
		for (int i = 0; i < numberOfDatasets; ++i) {
			dD1D = new Data1DIndex();
			e = dD1D.read(d);
			bytesRead += dD1D.bytesRead;
			addDataset(dD1D);
		}
		readGraphRange(d);
		globalMinMax();
		return e;
	}

	/**
	 * Each step's first dataset is widened with end points at globalFXMin, so every profile closes
	 * down to the floor. Flat profiles are added just before the first index and just after the
	 * last. Needs a non-empty stepV. px and py are sized from the first step's point count, so
	 * later steps must have no more points than that. All datasets share the name "surface", so
	 * they form one profile with one colour.
	 */
	protected Fxi toSurface() {
		Fxi surfaceFx = new Fxi(name);
		
		surfaceFx.xAxisMIN = xAxisMIN;
		surfaceFx.xAxisMAX = xAxisMAX;
		surfaceFx.yAxisMIN = yAxisMIN;
		surfaceFx.yAxisMAX = yAxisMAX;
		surfaceFx.zAxisMIN = zAxisMIN;
		surfaceFx.zAxisMAX = zAxisMAX;
		surfaceFx.xAxisMinSet = xAxisMinSet;
		surfaceFx.xAxisMaxSet = xAxisMaxSet;
		surfaceFx.yAxisMinSet = yAxisMinSet;
		surfaceFx.yAxisMaxSet = yAxisMaxSet;
		surfaceFx.zAxisMinSet = zAxisMinSet;
		surfaceFx.zAxisMaxSet = zAxisMaxSet;

		Data1DIndex initial = this.stepV.firstElement().firstElement();
		float[] px = new float[initial.nPoints+2];
		float[] py = new float[initial.nPoints+2];
		px[0] = initial.x[0];
		px[initial.nPoints+1] = initial.x[initial.nPoints-1];
		py[0] = globalFXMin;
		py[initial.nPoints+1] = globalFXMin;
		
		for (int p = 0; p < initial.nPoints; p++) {
			px[p + 1] = initial.x[p];
			py[p + 1] = globalFXMin;
		}
		
		// Flat closing profile just before the first index
		float ii = 0;
		// Scaling keeps the extra profile below the first index: 10 becomes 9.999 and -10 becomes
		// -10.001; 0 cannot be scaled, so it becomes -0.00001.
		if (initial.index == 0)
			ii = -.00001f;
		else if (initial.index < 0)
			ii = 1.0001f * initial.index;
		else
			ii = .9999f * initial.index;

		surfaceFx.addDataset(new Data1DIndex("surface", initial.nPoints+2, px, py, ii));

		surfaceFx.titleLabel = this.titleLabel;
		surfaceFx.indexLabel = this.indexLabel;

		surfaceFx.xAxis = this.xAxis;
		surfaceFx.yAxis = this.yAxis;
		for (int i = 0; i < stepV.size(); i++) {
			// add zero points polynomial fit fx
			Vector<Data1DIndex> dv = stepV.elementAt(i);
			Data1DIndex d = dv.firstElement();
			px[0] = d.x[0];
			px[d.nPoints + 1] = d.x[d.nPoints - 1];
			py[0] = py[d.nPoints + 1] = globalFXMin;
			for (int pp = 0; pp < d.nPoints; pp++) {
				px[pp + 1] = d.x[pp];
				py[pp + 1] = d.fx[pp];
			}
			surfaceFx.addDataset(new Data1DIndex("surface", d.nPoints+2, px, py, d.index));
		}
		
		initial = this.stepV.lastElement().firstElement();
		px[0] = initial.x[0];
		px[initial.nPoints+1] = initial.x[initial.nPoints-1];
		py[0] = globalFXMin;
		py[initial.nPoints+1] = globalFXMin;
		
		for (int p = 0; p < initial.nPoints; p++) {
			px[p + 1] = initial.x[p];
			py[p + 1] = globalFXMin;
		}
		
		// Flat closing profile just after the last index
		ii = 0;
		// The mirror of the leading case: 10 becomes 10.001, -10 becomes -9.999, and 0 becomes
		// 0.00001.
		if (initial.index == 0)
			ii = .00001f;
		else if (initial.index < 0)
			ii = .9999f * initial.index;
		else
			ii = 1.0001f * initial.index;

		surfaceFx.addDataset(new Data1DIndex("surface", initial.nPoints+2, px, py, ii));
		
		surfaceFx.globalMinMax();
		return surfaceFx;

	}
	
	/**
	 * Returns the position within the shown step of the dataset with the smallest
	 * shortestYDistance; 0 when there are no steps. An indexElement past the end falls back to the
	 * last step.
	 */
	public int getIndexOfClosestDataset(double xCrosshair[]) {
		double minYdist = Double.MAX_VALUE;
		
		Vector<Data1DIndex> curDataset = null;
		if(stepV.size()>0){
			curDataset = (indexElement>=stepV.size()) ? stepV.lastElement() : stepV.elementAt(indexElement);
		}
		Data1D d;
		
		int idx = 0;
		
		if(curDataset!=null)
			for(int i=0;i<curDataset.size();i++) {
				d = (Data1D)curDataset.elementAt(i);
				double ydist = d.shortestYDistance(xCrosshair);
				if (ydist < minYdist) {
					idx=i;
					minYdist = ydist;
				}
			}
		return idx;
	}
	
	/**
	 * i is a position in the step at indexElement; unlike getCurrentDataset there is no fallback
	 * when indexElement is out of range.
	 */
	public Data1D getDatasetByIndex(int i){
		return (Data1D)stepV.elementAt(indexElement).elementAt(i);
	}
	
	
	/**
	 * In crosshair mode each dataset of the shown step gets the graphics and crosshair position;
	 * in any other mode each dataset's crosshair is turned off.
	 */
	protected void drawCrosshair(Graphics g, Graphics2D g2, java.awt.Dimension d) {
		if (mouseUse == GraphPanel.DRAW_CROSSHAIR) {
			drawCrosshairXValue(g, g2, d);
		}
				
		Vector<Data1DIndex> curSet = null;
		
		if(indexElement>=stepV.size()){
			if(stepV.size()>0)
				curSet = stepV.lastElement();
		}else{
			if(stepV.size()>0)
				curSet = stepV.elementAt(indexElement);
		}
		Data1DIndex data = null;
		
		if(curSet!=null){
			for(Enumeration e = curSet.elements();e.hasMoreElements();)
			{
				data=(Data1DIndex)e.nextElement();
				if (mouseUse == GraphPanel.DRAW_CROSSHAIR) {
					data.setGraphics(g);
					data.showCrosshair(true);
					data.setCrosshair(xCrosshair, zoom, yAxis.granularity);
				}
				else
					data.showCrosshair(false);
			}
		}
	}

	protected void drawPlot(Graphics gRect, Graphics2D g1, java.awt.Dimension d,
			float pixPlotMinX, float pixPlotMaxX, float pixPlotMinY,
			float pixPlotMaxY, float currentW, float currentH) {

		// Graph Modifications for Panning, Scaling, and Zooming
		Rectangle clipRect = g1.getClipBounds();
		g1.clipRect((int) plotArea.getX(), (int) plotArea.getY(), (int) plotArea.getWidth(),
				(int) plotArea.getHeight());
		AffineTransform saveAT = g1.getTransform();
		// dataPan is converted to pixels by the ratio of plotArea size to currentW and currentH; y
		// is negated to match the flipped axis below.
		int transX = (int) (dataPan[0] * plotArea.getWidth() / currentW);
		int transY = (int) (-dataPan[1] * plotArea.getHeight() / currentH);
		g1.translate(plotArea.getX() + plotArea.getWidth() / 2.0, plotArea
				.getY() + plotArea.getHeight() - plotArea.getHeight() / 2.0);
		g1.translate(-transX, -transY);
		g1.scale(zoom[0], -zoom[1]);
		// Keep the line width constant under zoom
		float zoomedStroke = Math.max(0.01f, 1.0f / (float) zoom[0]);
		// At zoom 4 the stroke is 0.25, which scales back to one pixel; the 0.01 floor applies
		// beyond zoom 100.
		g1.setStroke(new BasicStroke(zoomedStroke));

		// Graph Data
		// Need to highlight whiteboard datasets before they are drawn
		Vector<Data1DIndex> curSet = getCurrentDataset();
		
		Data1DIndex data = null;
		if(curSet!=null)
			for(Enumeration e = curSet.elements();e.hasMoreElements();)
			{
				data=(Data1DIndex)e.nextElement();
				
				whiteboard.drawIndexedHighlight(g1, d,(Rectangle2D.Float)plotArea, pixPlotMinX, pixPlotMaxX, pixPlotMinY, pixPlotMaxY,this);
				data.draw(g1,(Rectangle2D.Float)plotArea,pixPlotMinX,pixPlotMaxX,pixPlotMinY,pixPlotMaxY,this.xAxis.getScaleStyle(),this.yAxis.getScaleStyle());
			}

		// Transform and clip are restored before the label, so it is drawn unpanned, unzoomed and
		// unclipped.
		g1.setTransform(saveAT);
		// Restore the clip
		g1.setClip(clipRect);

		// Change stroke back to thin line
		float strokeThickness = 1f;
		g1.setStroke(new BasicStroke(strokeThickness));

		// Draw the index label
		indexLabel.draw(gRect, g1, d);

	}
	
	/**
	 * Writes one JPEG per step: it paints the panel onto a white image and saves it, then asks the
	 * graph frame to advance. The number in the file name comes from indexElement when the image
	 * is written, not from the loop counter. Example: "run.jpg" at step 7 becomes run0007.jpg.
	 * IOExceptions are swallowed.
	 */
	public void saveAsImage(){
		   JFileChooser fc = new JFileChooser();
		   fc.setFileFilter(ElvisFileFilter.JPG);
		   fc.setDialogTitle("Save As Images");

		   int returnVal = fc.showSaveDialog(getGraphPanel().scopePanel.graphFrame);

		   if (returnVal == JFileChooser.APPROVE_OPTION) {
		      File baseFile = fc.getSelectedFile();
		      for(int i = 0;i<stepV.size();i++){
		    	  	java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(getGraphPanel().getWidth(), getGraphPanel().getHeight(),
	                BufferedImage.TYPE_INT_RGB);
	            java.awt.Graphics g = bi.createGraphics();
	            g.setColor(Color.white);
	            g.fillRect(0, 0, getGraphPanel().getWidth(), getGraphPanel().getHeight());
	            getGraphPanel().paint(g);
	               
		    	  	try{
		    	  		String path = baseFile.getParent();
		    	  		String name = baseFile.getName(); 
		    	  		if(name.lastIndexOf('.')!=-1){
		    	  			name = name.substring(0,name.lastIndexOf('.'));
		    	  		}
		    	  		
		    	  		String idxStr  = "0000"+indexElement;
		    	  		idxStr = idxStr.substring(idxStr.length()-4);
		    	  		
		    	  		File f = new File(path,name+idxStr+".jpg");
		    			System.out.println("Writing Image "+i+": "+f.getName()+"...");
		    	  		ImageIO.write(bi,"jpg",f);
		    	  	}catch(IOException e){}
		    	  	
		    	  	getGraphPanel().scopePanel.graphFrame.incrementIndex();
		      }
		   }
	}
	
	/**
	 * Returns the live step vector at indexElement, the last step if indexElement is past the end,
	 * and null when there are no steps.
	 */
	public Vector<Data1DIndex> getCurrentDataset(){
		Vector<Data1DIndex> curSet = null;
		if(indexElement >= stepV.size()){
			if(stepV.size()>0)	curSet = stepV.lastElement();
		}
		else {
			if(stepV.size()>0)	curSet = stepV.elementAt(indexElement);
		}

		return curSet;
	}
	

	// The gradient spans the index range, since each dataset is coloured by its index.
	protected float getGradientMin(){
		return globalIndexMin;
	}
	protected float getGradientMax(){
		return globalIndexMax;
	}
	/**
	 * The value given to the gradient for a dataset; the index, to match the index range used
	 * above.
	 */
	protected float getRepresentativeDataValue(Data1DIndex d){
		return d.index;
	}

	@Override
	public ColorGradient getGradient() {
		return this.gradient;
	}

	/**
	 * The graph keeps its own ColorGradient built from the argument and fits it to the current
	 * index range.
	 */
	@Override
	public void setGradient(ColorGradient gradient) {
		this.gradient = new ColorGradient(gradient);
		this.gradient.changeRange(getGradientMin(), getGradientMax());
	}

	/**
	 * Each of these setters stores a limit and marks it set; definitionFxi and toSurface carry
	 * both to the new graph.
	 */
	public void setXMinClip(double min){
		xAxisMIN = min;
		xAxisMinSet = true;
	}
	public void setXMaxClip(double max){
		xAxisMAX = max;
		xAxisMaxSet = true;
	}
	public void setYMinClip(double min){
		yAxisMIN = min;
		yAxisMinSet = true;
	}
	public void setYMaxClip(double max){
		yAxisMAX = max;
		yAxisMaxSet = true;
	}
	public void setZMinClip(double min){
		zAxisMIN = min;
		zAxisMinSet = true;
	}
	public void setZMaxClip(double max){
		zAxisMAX = max;
		zAxisMaxSet = true;
	}
}
