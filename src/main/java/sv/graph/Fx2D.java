/*
 * Wraps a set of Data1DIndex profiles (each a curve fx over x, tagged with a float index) and
 * shows them through one inner presentation graph, which can be an Fx, Fxi, Contour, Surface or
 * ColorMap. Each to... method builds a fresh inner graph from the dataset list, copies the x, y
 * and index labels onto it, and then calls genericApply so that it shares this object's row,
 * column, labels, title and whiteboard. setGraphType picks the builder by numeric code, reads the
 * labels back for the Fxi, Contour and ColorMap codes, recomputes min/max and restores selection.
 * Reading, writing and XML delegate to the inner graph after the base Fx part.
 */
package sv.graph;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

import org.w3c.dom.Element;

import sv.graph.event.FxEventType;
import sv.graph.event.GraphKeyPressedEvent;

import ucar.nc2.NetcdfFileWriteable;

public class Fx2D extends Fx{
	private static final long serialVersionUID = -6526474318103876615L;
	/**
	 * Current presentation; it is replaced whole on each conversion, so references to an old value
	 * go stale after setGraphType.
	 */
	public Fx graph;
	/**
	 * Label for the index axis, the one that runs across profiles; the conversions copy it onto
	 * the inner graph's index or y axis.
	 */
	protected GLabel indexLabel;
	double xAxisMIN, xAxisMAX;//stored min and max values for the x axis, to be used if xAxisMinSet or xAxisMaxSet is used
	double yAxisMIN, yAxisMAX;//stored min and max values for the y axis, to be used if yAxisMinSet or yAxisMaxSet is used
	double zAxisMIN, zAxisMAX;//stored min and max values for the z axis, to be used if zAxisMinSet or zAxisMaxSet is used
	boolean xAxisMinSet=false, xAxisMaxSet=false;//booleans for saving state
	boolean yAxisMinSet=false, yAxisMaxSet=false;//booleans for saving state
	boolean zAxisMinSet=false, zAxisMaxSet=false;//booleans for saving state


	/**
	 * Deep-clones the inner graph, but the clone shares indexLabel with this object, so label
	 * edits on either show in both.
	 */
	@Override
	public Fx2D clone(){
		Fx2D another = (Fx2D)super.clone();
		another.graph = graph.clone();
		another.indexLabel = indexLabel;
		return another;
	}
	
	//***************************************************************************************************//
	//--------------------------------------Constructor/Objects Creation----------------------------------//
	//***************************************************************************************************//

	public Fx2D(String title){
		// createObjects must run before any extract step, because setIndexLabel(GLabel) writes
		// attributes into the existing indexLabel rather than replacing it.
		super(title);
		createObjects();	
	}

	/**
	 * Takes the Fxi's datasets, labels and clipping limits, then builds an Fxi presentation from
	 * them; the clipping is stored here and is passed on only when toSurface runs later.
	 */
	public Fx2D(Fxi fxi){
		super(fxi.titleLabel.text);
		createObjects();
		extractFxiData(fxi);
		extractFxiPresentation(fxi);
		extractFxiAxisClipping(fxi);
		toFxi();
	}

	/**
	 * The contour's grid is split into one profile per y value. When the contour carries contour
	 * values, the presentation is rebuilt straight from the source arrays, keeping those values
	 * and its gradient; otherwise it is rebuilt from the extracted profiles.
	 */
	public Fx2D(Contour contour){
		super(contour.titleLabel.text);
		createObjects();
		extractContourData(contour);
		extractContourPresentation(contour);
		if(contour.contourValue != null){
			toContour(contour);  //recreate this from the original contour's data
		}
		else{
			toContour();
		}
	}


	/**
	 * Sets drawIndex so the label shows the index value; only the text and attributes change
	 * later, never this object.
	 */
	private void createObjects(){
		indexLabel = new GLabel("", .17f, .96f, "Serif", "Bold", .03f, colors[0], 0f);
		indexLabel.drawIndex = true;
	}

	private void genericExtract(Fx fxin){  //note these are * not * copies, they are pointers back to the objects in the parent
		this.row = fxin.row;
		this.column = fxin.column;
		this.glabelsV = fxin.glabelsV;
		this.titleLabel = fxin.getTitleLabel();
		this.whiteboard = fxin.whiteboard;
	}

	
	/**
	 * Hands the shared presentation objects to a newly built graph, so edits to labels or the
	 * whiteboard on either side reach both.
	 */
	public void genericApply(Fx copyTo){
		copyTo.row = row;
		copyTo.column = column;
		copyTo.glabelsV = glabelsV;
		copyTo.titleLabel = this.getTitleLabel();
		copyTo.whiteboard = whiteboard;
	}

	
	/**
	 * Only copied here, so a later toSurface can pass the same axis limits and their set flags on
	 * to the Surface.
	 */
	private void extractFxiAxisClipping(Fxi fxi){
		xAxisMIN = fxi.xAxisMIN;
		xAxisMAX = fxi.xAxisMAX;
		yAxisMIN = fxi.yAxisMIN;
		yAxisMAX = fxi.yAxisMAX;
		zAxisMIN = fxi.zAxisMIN;
		zAxisMAX = fxi.zAxisMAX;
		xAxisMinSet = fxi.xAxisMinSet;
		xAxisMaxSet = fxi.xAxisMaxSet;
		yAxisMinSet = fxi.yAxisMinSet;
		yAxisMaxSet = fxi.yAxisMaxSet;
		zAxisMinSet = fxi.zAxisMinSet;
		zAxisMaxSet = fxi.zAxisMaxSet;
	}

	/**
	 * Adds the Fxi's dataset objects in order, so profile order and indices match the source.
	 */
	private void extractFxiData(Fxi fxi){
		for(int i=0;i<fxi.dataset.size();i++) addDataset(fxi.dataset.get(i));
	}

	/**
	 * Sets the labels first and genericExtract last, so the title label ends up as the Fxi's own
	 * object.
	 */
	private void extractFxiPresentation(Fxi fxi){
		setXLabel(fxi.getXLabel());
		setYLabel(fxi.getYLabel());
		setIndexLabel(fxi.getIndexLabel());
		genericExtract(fxi);
	}




	//***************************************************************************************************//
	//---------------------------------------Base Type Conversion Functions------------------------------//
	//***************************************************************************************************//


	void toFxi(){
		// Datasets with no colour are set to black on the dataset objects themselves. The Fxi gets
		// a fixed plot size of .84 by .78, the index label shown at 100 percent and no legend.
		Fxi fxi = new Fxi("");

		for(int i=0;i<dataset.size();i++){
			Data1DIndex dat = (Data1DIndex)dataset.get(i);
			if(dat.color == null) dat.setColor(Color.black);
			fxi.addDataset(dat);
		}
		graph = fxi;

		fxi.setPlotSize(.84f, .78f);
		fxi.setXLabel(getXLabel());
		fxi.setIndexLabel(getIndexLabel());
		fxi.indexLabel.drawIndex = true;
		fxi.setIndexPercent(100f);
		fxi.setYLabel(getYLabel());
		fxi.showLegend(false);
		genericApply(fxi);
	}
	
	/**
	 * Same build as toFxi(), except that the legend, outline, width and fill settings come from
	 * the caller instead of a hidden legend.
	 */
	void toFxi(boolean legendVisible, boolean legendOutline, boolean fullWidth, boolean legendFill){//copy params
		Fxi fxi = new Fxi("");

		for(int i=0;i<dataset.size();i++){
			Data1DIndex dat = (Data1DIndex)dataset.get(i);
			if(dat.color == null) dat.setColor(Color.black);
			fxi.addDataset(dat);
		}
		graph = fxi;

		fxi.setPlotSize(.84f, .78f);
		fxi.setXLabel(getXLabel());
		fxi.setIndexLabel(getIndexLabel());
		fxi.indexLabel.drawIndex = true;
		fxi.setIndexPercent(100f);
		fxi.setYLabel(getYLabel());
		
		//set params
		fxi.showLegend(legendVisible);
		fxi.showLegendOutline(legendOutline);
		fxi.setFullWidth(fullWidth);
		fxi.showLegendFill(legendFill);
		
		genericApply(fxi);
	}
	

	/**
	 * When varyColor is false, every dataset is recoloured black, even if it already had a colour;
	 * when true, colours are left as they are, including null ones.
	 */
	private void toFxi(boolean varyColor){
		Fxi fxi = new Fxi("");

		for(int i=0;i<dataset.size();i++){
			Data1DIndex dat = (Data1DIndex)dataset.get(i);
			if(!varyColor) dat.setColor(Color.black);
			fxi.addDataset(dat);
		}
		graph = fxi;

		fxi.setPlotSize(.84f, .78f);
		fxi.setXLabel(getXLabel());
		fxi.setIndexLabel(getIndexLabel());
		fxi.indexLabel.drawIndex = true;
		fxi.setIndexPercent(100f);
		fxi.setYLabel(getYLabel());
		fxi.showLegend(false);
		genericApply(fxi);
	}

	/**
	 * Each profile becomes a line named after its index, e.g. index 2.5 gives the name "2.5", and
	 * the rename stays on this object's datasets. The legend is titled with the index label, and
	 * lines are coloured on a blue-to-red gradient.
	 */
	void toFx(){
		graph = new Fx(titleLabel.text);
		for(float i=0;i<dataset.size();i+=1){
			Data1DIndex dat = (Data1DIndex)dataset.get((int)i);
			dat.setName(Float.toString(dat.index));
			graph.addDataset(dat);
		}

		graph.setXLabel(getXLabel());
		graph.setYLabel(getYLabel());
		graph.setLegendTitle(getIndexLabel().text);
		graph.showLegend(true);
		graph.setGradientColor(Color.blue, Color.red);
		genericApply(graph);
	}
	
	/**
	 * Same as toFx(), except that the legend settings come from the caller; the gradient is still
	 * set afterwards.
	 */
	void toFx(boolean legendVisible, boolean legendOutline, boolean fullWidth, boolean legendFill){//copy params
		graph = new Fx(titleLabel.text);
		for(float i=0;i<dataset.size();i+=1){
			Data1DIndex dat = (Data1DIndex)dataset.get((int)i);
			dat.setName(Float.toString(dat.index));
			graph.addDataset(dat);
		}

		graph.setXLabel(getXLabel());
		graph.setYLabel(getYLabel());
		graph.setLegendTitle(getIndexLabel().text);
		
		graph.showLegend(legendVisible);
		graph.showLegendOutline(legendOutline);
		graph.setFullWidth(fullWidth);
		graph.showLegendFill(legendFill);
		
		graph.setGradientColor(Color.blue, Color.red);
		genericApply(graph);
	}

	/**
	 * Goes through a temporary Fxi so that the Surface receives the datasets, the three labels and
	 * the stored axis clipping together.
	 */
	void toSurface(){
		Fxi fxi = new Fxi("");

		fxi.setXLabel(this.getXLabel());
		fxi.setIndexLabel(this.getIndexLabel());
		fxi.setYLabel(this.getYLabel());

		for(int i=0;i<dataset.size();i++){
			Data1DIndex data = (Data1DIndex)dataset.get(i);
			fxi.addDataset(data);
		}

		//transfer clipping info
		fxi.xAxisMIN = xAxisMIN;
		fxi.xAxisMAX = xAxisMAX;
		fxi.yAxisMIN = yAxisMIN;
		fxi.yAxisMAX = yAxisMAX;
		fxi.zAxisMIN = zAxisMIN;
		fxi.zAxisMAX = zAxisMAX;
		fxi.xAxisMinSet = xAxisMinSet;
		fxi.xAxisMaxSet = xAxisMaxSet;
		fxi.yAxisMinSet = yAxisMinSet;
		fxi.yAxisMaxSet = yAxisMaxSet;
		fxi.zAxisMinSet = zAxisMinSet;
		fxi.zAxisMaxSet = zAxisMaxSet;

		// The Surface constructor may throw ElVisMemoryException; when it does, graph keeps its
		// previous value and genericApply is skipped.
		try {
			graph = new Surface(fxi.titleLabel.text, fxi);
		} catch (ElVisMemoryException e) {
			// not even two profiles fit: the presentation stays as it was
			if (getGraphPanel() != null) getGraphPanel().noMemory();
			return;
		}
		// Panel steps run only when the graph is attached to a panel: it warns when the surface
		// fell back to limited memory mode, and the graph frame is passed so the surface can use
		// it.
		if(getGraphPanel() != null){
			if(((Surface)graph).inLimitedMemoryMode()){
				getGraphPanel().lowMemory();
			}
			((Surface)graph).setGraphFrame(getGraphPanel().scopePanel.graphFrame);
		}
		genericApply(graph);
	}
	
	/**
	 * Unlike toSurface(), this builds without the stored axis clipping and then applies the
	 * caller's legend settings to the Surface.
	 */
	void toSurface(boolean legendVisible, boolean legendOutline, boolean fullWidth, boolean legendFill){//copy params
		Fxi fxi = new Fxi("");

		fxi.setXLabel(this.getXLabel());
		fxi.setIndexLabel(this.getIndexLabel());
		fxi.setYLabel(this.getYLabel());

		for(int i=0;i<dataset.size();i++){
			Data1DIndex data = (Data1DIndex)dataset.get(i);
			fxi.addDataset(data);
		}

		graph = new Surface(fxi.titleLabel.text, fxi);
		if(getGraphPanel() != null){
			if(((Surface)graph).inLimitedMemoryMode()){
				getGraphPanel().lowMemory();
			}
			((Surface)graph).setGraphFrame(getGraphPanel().scopePanel.graphFrame);
		}
		graph.showLegend(legendVisible);
		graph.showLegendOutline(legendOutline);
		graph.setFullWidth(fullWidth);
		graph.showLegendFill(legendFill);
		genericApply(graph);
	}

	/**
	 * contour.post is indexed [x][y]; it is transposed into zs[y][x] so that each y row becomes
	 * one profile.
	 */
	private void extractContourData(Contour contour){
		float xs[] = new float[contour.x.length];
		for(int i=0;i<contour.x.length;i++) xs[i] = (float)contour.x[i];
		float ys[] = new float[contour.y.length];
		for(int i=0;i<contour.y.length;i++) ys[i] = (float)contour.y[i];

		// Example: 3 x values and 2 y values give zs of 2 rows by 3 columns, so two profiles with
		// index y[0] and y[1].
		float zs[][] = new float[ys.length][xs.length];
		for(int i=0;i<xs.length;i++)
			for(int j=0;j<ys.length;j++)
				zs[j][i] = (float)contour.post[i][j];

		for(int i=0;i<zs.length;i++)
			addDataset(new Data1DIndex("",0,xs,zs[i], ys[i]));
	}

	/**
	 * Axis roles swap here: the contour's first legend title becomes the value (y) label, and its
	 * y label becomes the index label. The y label is left unchanged when there is no legend
	 * title.
	 */
	private void extractContourPresentation(Contour contour){
		setXLabel(contour.getXLabel());
		if(contour.getLegendTitle().size() > 0) setYLabel(contour.getLegendTitle().get(0));
		setIndexLabel(contour.getYLabel());
		genericExtract(contour);
	}


	/**
	 * Needs at least one dataset, since the x grid comes from the first profile. Every profile
	 * must have at least that many fx values, because row j of zs is read from dataset j at each x
	 * position.
	 */
	void toContour(){
		float xs[] = new float[dataset.get(0).x.length];
		float temp[] = dataset.get(0).x;
		float ys[] = new float[dataset.size()];
		for(int i=0;i<ys.length;i++) ys[i] = ((Data1DIndex)(dataset.get(i))).index;

		float zs[][] = new float[ys.length][temp.length];
		for(int i=0;i<temp.length;i++)
			for(int j=0;j<ys.length;j++)
				zs[j][i] = ((Data1DIndex)(dataset.get(j))).fx[i];

		//create Contour
		if(!(graph instanceof Contour) && !(graph instanceof ColorMap)){
			// When the current graph is not a Contour or ColorMap, the new Contour keeps its own
			// default gradient.
			graph = new Contour(getTitleLabel().text, zs, temp, ys);  
		}
		else{  //copy color gradient, if we are currently a Contour or a Colormap
			ColorGradient save = ((Fxi)graph).getGradient();
			graph = new Contour(getTitleLabel().text, zs, temp, ys);
			((Fxi)graph).setGradient(save);
		}
		
		graph.setXLabel(getXLabel());
		graph.setYLabel(getIndexLabel().text);
		graph.setLegendTitle(getYLabel().text);
		genericApply(graph);
	}


	/**
	 * Same grid build as toContour(); the caller's legend settings are applied after genericApply.
	 */
	void toContour(boolean legendVisible, boolean legendOutline, boolean fullWidth, boolean legendFill){//copy params
		float xs[] = new float[dataset.get(0).x.length];
		float temp[] = dataset.get(0).x;
		float ys[] = new float[dataset.size()];
		for(int i=0;i<ys.length;i++) ys[i] = ((Data1DIndex)(dataset.get(i))).index;

		float zs[][] = new float[ys.length][temp.length];
		for(int i=0;i<temp.length;i++)
			for(int j=0;j<ys.length;j++)
				zs[j][i] = ((Data1DIndex)(dataset.get(j))).fx[i];

		if(!(graph instanceof Contour) && !(graph instanceof ColorMap)){
			graph = new Contour(getTitleLabel().text, zs, temp, ys);
		}
		else{  //copy color gradient, if we are currently a Contour or a Colormap
			ColorGradient save = ((Fxi)graph).getGradient();
			graph = new Contour(getTitleLabel().text, zs, temp, ys);
			((Fxi)graph).setGradient(save);
		}
		graph.setXLabel(getXLabel());
		graph.setYLabel(getIndexLabel().text);
		graph.setLegendTitle(getYLabel().text);
		
		genericApply(graph);
		
		//parameters
		graph.showLegend(legendVisible);
		graph.showLegendOutline(legendOutline);
		graph.setFullWidth(fullWidth);
		graph.showLegendFill(legendFill);
	}


	/**
	 * Rebuilds from the source contour's arrays and contour values instead of the profiles, and
	 * copies its gradient, so a converted contour keeps its look.
	 */
	private void toContour(Contour contour){//ala copy
		graph = new Contour(contour.getTitleLabel().text, contour.post, contour.x, contour.y, contour.contourValue);
		graph.setXLabel(getXLabel());
		graph.setYLabel(getIndexLabel().text);
		graph.setLegendTitle(getYLabel().text);
		((Fxi)graph).setGradient(contour.getGradient());
		genericApply(graph);
	}




	/**
	 * As with a contour, the ColorMap's z label becomes the value label and its y label becomes
	 * the index label.
	 */
	private void extractColorMapPresentation(ColorMap colormap){
		setXLabel(colormap.getXLabel());
		setYLabel(colormap.getZLabel());
		setIndexLabel(colormap.getYLabel());
		genericExtract(colormap);
	}



	/**
	 * Uses the same [profile][x] grid as toContour. Labels are copied as GLabel objects, with the
	 * index on the y axis and the values on the z axis.
	 */
	void toColorMap(boolean legendVisible, boolean legendOutline, boolean fullWidth, boolean legendFill){//copy params
		float xs[] = new float[dataset.get(0).x.length];
		float temp[] = dataset.get(0).x;
		float ys[] = new float[dataset.size()];
		for(int i=0;i<ys.length;i++) ys[i] = ((Data1DIndex)(dataset.get(i))).index;

		float zs[][] = new float[ys.length][temp.length];
		for(int i=0;i<temp.length;i++)
			for(int j=0;j<ys.length;j++)
				zs[j][i] = ((Data1DIndex)(dataset.get(j))).fx[i];

		//create map
		ColorMap cmap = new ColorMap(getTitleLabel().text, zs, temp, ys);
		// Labels go onto cmap before graph is replaced, so the check for a Contour or ColorMap
		// below still sees the old graph.
		cmap.setXLabel(this.getXLabel());
		cmap.setYLabel(this.getIndexLabel());
		cmap.setZLabel(this.getYLabel());
		
		
		//parameters
		cmap.showLegend(legendVisible);
		cmap.showLegendOutline(legendOutline);
		cmap.setFullWidth(fullWidth);
		cmap.showLegendFill(legendFill);
		
		//color map
		if(graph instanceof Contour || graph instanceof ColorMap){  //transfer gradient
			cmap.setGradient(((Fxi)graph).getGradient());
		}
		graph = cmap;

		genericApply(graph);
	}

	
	
	
	
	/**
	 * Same as the parameter version, without the legend settings.
	 */
	void toColorMap(){
		float xs[] = new float[dataset.get(0).x.length];
		float temp[] = dataset.get(0).x;
		float ys[] = new float[dataset.size()];
		for(int i=0;i<ys.length;i++) ys[i] = ((Data1DIndex)(dataset.get(i))).index;

		float zs[][] = new float[ys.length][temp.length];
		for(int i=0;i<temp.length;i++)
			for(int j=0;j<ys.length;j++)
				zs[j][i] = ((Data1DIndex)(dataset.get(j))).fx[i];

		//create map
		ColorMap cmap = new ColorMap(getTitleLabel().text, zs, temp, ys);
		cmap.setXLabel(this.getXLabel());
		cmap.setYLabel(this.getIndexLabel());
		cmap.setZLabel(this.getYLabel());
		
		if(graph instanceof Contour || graph instanceof ColorMap){  //transfer gradient
			cmap.setGradient(((Fxi)graph).getGradient());
		}
		graph = cmap;

		genericApply(graph);
	}

	
	
	
	
	//***************************************************************************************************//
	//---------------------------------------Other Conversion Functions----------------------------------//
	//***************************************************************************************************//

	
	//parameter version for legendVisible
	public void setGraphType(int type, boolean legendVisible, boolean legendOutline, boolean fullWidth, boolean legendFill){
		// Selection and equal-XY are saved before the build, because the new inner graph starts
		// with its own values.
		boolean selected = graph != null && graph.isSelected();
		boolean isEqualXY = false;
		if(graph != null) isEqualXY = graph.isEqualXY();
		
		// Codes are 1 Fx, 2 Fxi, 4 Surface, 5 Contour and 12 ColorMap. Code 4 here takes the plain
		// toSurface, so the stored clipping is applied and the legend arguments are not. Any other
		// code leaves graph as it was.
		switch (type){
		case 1:
			toFx(legendVisible, legendOutline, fullWidth, legendFill);
			break;
		case 2:
			toFxi(legendVisible, legendOutline, fullWidth, legendFill); break;
		case 5:
			toContour(legendVisible, legendOutline, fullWidth, legendFill); break;
		case 4:
			toSurface(); break;
		case 12:
			toColorMap(legendVisible, legendOutline, fullWidth, legendFill);
			break;
		default: 
			System.err.println("Invalid 2D Graph Type");
		}
		
		
		// The check is on the type actually built, not on the code requested, so a failed Surface
		// build still reads back from the old graph. Surface and Fx are not read back.
		switch (this.getGraphType()){  //take the presentation back from the new graph
		case 2:
			extractFxiPresentation((Fxi)graph); break;
		case 5:
			extractContourPresentation((Contour)graph); break;
		case 12:
			extractColorMapPresentation((ColorMap)graph); break;
		}

		// Ranges are recomputed on the new graph before selection is restored and listeners are
		// told.
		globalMinMax();

		graph.setSelected(selected);
		graph.setEqualXY(isEqualXY);
		
		fireFxEvent(FxEventType.PRESENTATION_CHANGE);
	}
	
//DEFAULT VERSION: no legendVisible or others used
	public void setGraphType(int type){
		// Same flow as the five-argument version, with each builder using its default legend
		// settings.
		boolean selected = graph != null && graph.isSelected();
		boolean isEqualXY = false;
		if(graph != null) isEqualXY = graph.isEqualXY();
		
		switch (type){
		case 1:toFx(); break;
		case 2:toFxi(); break;
		case 5:toContour(); break;
		case 4:toSurface(); break;
		case 12:
			toColorMap(); break;
		default: 
			System.err.println("Invalid 2D Graph Type");
		}


		switch (this.getGraphType()){  //take the presentation back from the new graph
		case 2:
			extractFxiPresentation((Fxi)graph); break;
		case 5:
			extractContourPresentation((Contour)graph); break;
		case 12:
			extractColorMapPresentation((ColorMap)graph); break;
		}

		globalMinMax();

		graph.setSelected(selected);
		graph.setEqualXY(isEqualXY);
		
		fireFxEvent(FxEventType.PRESENTATION_CHANGE);
	}

	
	//varyColor keeps the dataset colors when converting to an Fxi; a Contour is left unchanged
	public void setGraphType(int type, boolean varyColor){
		// Shares the flow of the other setGraphType overloads; only codes 2 and 5 behave
		// differently.
		boolean selected = graph != null && graph.isSelected();
		boolean isEqualXY = false;
		if(graph != null) isEqualXY = graph.isEqualXY();
		
		switch (type){
		case 1: toFx(); break;
		case 2: toFxi(varyColor); break;
		// Code 5 builds nothing, so graph stays as it is and the read-back below follows whatever
		// type it already has.
		case 5: break;
		case 4:	toSurface(); break;
		case 12:
			toColorMap(); break;
		default: 
			System.err.println("Invalid 2D Graph Type");
		}
		
		
		switch (this.getGraphType()){  //take the presentation back from the new graph
		case 2: extractFxiPresentation((Fxi)graph); break;
		case 5: extractContourPresentation((Contour)graph); break;
		case 12: extractColorMapPresentation((ColorMap)graph); break;
		}


		globalMinMax();

		graph.setSelected(selected);
		graph.setEqualXY(isEqualXY);
		
		fireFxEvent(FxEventType.PRESENTATION_CHANGE);
	}

	
	
	/**
	 * A null inner graph is skipped rather than treated as an error.
	 */
	public void globalMinMax(){
		if(graph != null)
			graph.globalMinMax();
	}


	/**
	 * Exact class names are compared, so a subclass of any of these types yields -1, as does a
	 * null graph.
	 */
	public int getGraphType(){
		if(graph == null) return -1;
		if(graph.getClass().getName().equals("sv.graph.Surface")){
			return 4;
		}
		else if(graph.getClass().getName().equals("sv.graph.Fxi")){
			return 2;
		}
		else if(graph.getClass().getName().equals("sv.graph.Contour")){
			return 5;
		}
		else if(graph.getClass().getName().equals("sv.graph.ColorMap")){
			return 12;
		}
		else if(graph.getClass().getName().equals("sv.graph.Fx")){
			return 1;
		}
		else return -1;
	}

	/**
	 * Gives the simple class name, e.g. "sv.graph.ColorMap" becomes "ColorMap"; readXML maps these
	 * names back to codes.
	 */
	public String getTypeString(){
		String full = this.graph.getClass().getName();
		return full.substring(full.lastIndexOf(".")+1, full.length());
	}


	//refreshes the graph panel to show this graph
	private void setGraph(){
		// The panel is cleared before this graph is set. The editor fields are refreshed from the
		// panel's graph only when an editor exists, and the VCR is updated before the repaint.
		GraphPanel g = this.getGraphPanel();
		if(g != null){
			g.setEmpty();
			g.setGraph(this);
			if(g.graphEditor != null) {//graphEditor can be null
				g.graphEditor.setFields(g.getGraph(), g.getGraphType(), g.scopePanel);
			}
			g.scopePanel.graphFrame.updateVCR();//gets vcr in synch w/ graph
			g.repaint();
		}
	}



	//***************************************************************************************************//
	//--------------------------------------------Read/Write Functions-----------------------------------//
	//***************************************************************************************************//

	public Exception read(DataInputStream in){
		// bytesRead restarts at zero, gains the base part's count, then adds the inner graph's
		// count. The order of reading matches writeSequential: base Fx first, then the inner
		// graph.
		bytesRead = 0;
		super.read(in);
		// Reads into the existing inner graph, which must be non-null; only the inner graph's
		// exception is returned.
		Exception e = graph.read(in);
		bytesRead += graph.bytesRead;
		setGraph();//update the panel for the graph that was read
		return e;
	}



	/**
	 * The base part is written before the inner graph, the same order read consumes.
	 */
	public void writeSequential(DataOutputStream out){
		super.writeSequential(out);
		graph.writeSequential(out);
	}

	/**
	 * Narrows the parameter to Data1DIndex; every conversion casts datasets back to Data1DIndex.
	 */
	public void addDataset(Data1DIndex dAdd){
		super.addDataset(dAdd);
	}

	protected void writeNetCDFValues(NetcdfFileWriteable dataFile, int graphCount, int dataStart, boolean writePass, String type, int dimSize, boolean asciiOnly, PrintStream out){
		// "fx2d" is passed in place of type. The attributes go on the variable named "graph" plus
		// graphCount, such as "graph3", and only when writePass is false. Presentation is stored as the
		// getGraphType code.
		super.writeNetCDFValues(dataFile, graphCount, dataStart, writePass, "fx2d", dimSize, asciiOnly, out);
		String variable = "graph"+graphCount;
		if(!writePass){
			// The index label is stored as Z_Label in encoded form, with the presentation code
			// beside it.
			dataFile.addVariableAttribute(variable, "Z_Label", NetCDFProc.ASCIIEncode(indexLabel.text));
			dataFile.addVariableAttribute(variable, "presentation", new Integer(this.getGraphType()));
		}
	}
	
	


	/**
	 * replaceAll adds CRLF after every '>', so a Contour gives three lines: the opening fx tag,
	 * the presentation element with type="Contour", and the closing tag.
	 */
	protected String toXML(){
		String ret = "";
		ret += "<fx type=\"Fx2D\">";
		ret += "   <presentation type=\""+this.getTypeString()+"\" />";
		ret = ret + "</fx>";
		ret = ret.replaceAll(">", ">\r\n");
		return ret;
	}
	
	protected void readXML(Element n){
		// Reads the type attribute of the first presentation element and converts through the
		// one-argument setGraphType. An unknown name is printed and the presentation is left
		// unchanged.
		String attr = ((Element)n.getElementsByTagName("presentation").item(0)).getAttribute("type");
		if(attr.equals("Fxi")) this.setGraphType(2);
		else if(attr.equals("Contour")) this.setGraphType(5);
		else if(attr.equals("Surface")) this.setGraphType(4);
		else if(attr.equals("Fx")) this.setGraphType(1);
		else if(attr.equals("ColorMap")) this.setGraphType(12);
		else System.out.println("Invalid Graph Type: "+attr);
	}
	
	
	
	public void setIndexLabel(String s){indexLabel.text = s;}
	/**
	 * Copies the attributes into the existing indexLabel, so any holder of that object, including
	 * a clone, sees the change.
	 */
	public void setIndexLabel(GLabel zlabel){indexLabel.setLabelAttributes(zlabel);}
	public GLabel getIndexLabel(){return indexLabel;}
	
	
	protected void handleKeyPress(GraphKeyPressedEvent e){
		int keyCode = e.getKeyEvent().getKeyCode();
		// Equals, plus and the arrow keys do nothing here and never reach the Fx handler; every
		// other key is passed up.
		switch (keyCode) {
		case KeyEvent.VK_EQUALS: 
			break;
		case KeyEvent.VK_PLUS: 
			break; 
		case KeyEvent.VK_LEFT: 
			break; 
		case KeyEvent.VK_RIGHT: 
			break; 
		case KeyEvent.VK_UP:
			break; 
		case KeyEvent.VK_DOWN:
			break; 
		default:
			super.handleKeyPress(e);
		}//end switch
	}
}
