/*
 * Holds the saved settings of one graph cell at a row and column, and turns them into a `<plot>`
 * XML element and back. `readXML` fills the fields from a DOM element, either at construction or
 * later. `toXML` builds the element from some of these cached fields and from the live graph,
 * editor colorscale and indexed graph found in the given `GraphFrame`. Graph events keep row,
 * column, scale styles and the equal-x/y flag current between load and save. After loading,
 * `setDataset` applies the stored line and marker flags to datasets matched by name. When the
 * external flag is set, `toXML` writes nothing.
 */
package sv.graph;

import java.awt.Color;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sv.graph.event.FxEvent;
import sv.graph.event.GraphEvent;
import sv.graph.event.GraphEventListener;
import sv.graph.event.GraphFxEvent;

// This class is a container for NetCDF plot data and its methods
class NetCDFPlotData implements GraphEventListener {
	public boolean templateMismatch=false;

    /**
     * Grid position of this plot; `toXML` passes it to `getGraphPanel` to find the live graph, so
     * it must match the panel's current place.
     */
    int		row;
    int		column;
    /**
     * Scale styles are stored as the integer codes from `Fx`, written as numbers in the axis
     * elements and parsed back with `Integer`.
     */
    int		xScaleStyle = Fx.LINEAR;
    int		yScaleStyle = Fx.LINEAR;
    int		zScaleStyle = Fx.LINEAR;
    String	titleLabelS = null;
    String	xLabelS = null;
    String	yLabelS = null;
    String	indexLabelS = null;
    /**
     * A size of -1 means no size was read from XML.
     */
    float	titleLabelSize = -1;
    float	xLabelSize = -1;
    float	yLabelSize = -1;
    float	indexLabelSize = -1;
    boolean	showLegend;
    boolean	showOutline;
    boolean	fullWidth;
    boolean	fillLegend;
      
    /**
     * `selVars1D` is a plain list of names, while `selVars2D` and `selVarsND` each head a group of
     * parallel vectors indexed the same way.
     */
    Vector<String>       selVars1D     = new Vector<String>(); 
    Vector<String>       selVars2D     = new Vector<String>();
    Vector<String>       selVarsND     = new Vector<String>();
   
    /**
     * These hold the names of the 1D axis, index and y-axis variables. They start as empty
     * strings, and `toXML` writes them even when empty.
     */
    String				axisScale1D	 = "";
    String				indexScale1D = "";
    String				yaxisScale1D = "";
    /**
     * `doTranspose2D.get(i)` belongs to `selVars2D.get(i)`. The ND vectors pair with `selVarsND`
     * by index in the same way, so `toXML` needs all of them to be the same size.
     */
    Vector<Boolean>     	doTranspose2D = new Vector<Boolean>();
    Vector<Boolean>     	doTransposeND = new Vector<Boolean>();
    Vector<Boolean>			doPlot3DND	  = new Vector<Boolean>();
    Vector<String> 		axisVarND = new Vector<String>();
    Vector<String> 		indexVarND = new Vector<String>();
    Vector<String[]> 		nameDimND = new Vector<String[]>();
    Vector<int[]> 			valDimND = new Vector<int[]>();
    /**
     * Filled from the `colorRGB` children of a selected `variableND`, one entry per color, with
     * `location[j]` pairing with `colors[j]`.
     */
    float[]				location = null;
    Color[]				colors = null;
 
    /**
     * Three parallel vectors, one entry per `Data1D` feature read. `showLineV` and `showMarkerV`
     * keep the raw attribute text for `setDataset`.
     */
    Vector<String>		datasetNameV = new Vector<String>();
    Vector<String>		showLineV = new Vector<String>();
    Vector<String>		showMarkerV = new Vector<String>();
 
    /**
     * `readXML` either sets both gradient colors or leaves both null, and `toXML` writes the
     * gradient only when both are set.
     */
    Color				gradientStart = null;
    Color				gradientEnd   = null;
    
    boolean             equalxy = false;
    
    /**
     * When true, `toXML` returns an empty string and no `<plot>` is written for this cell.
     */
    private boolean external = false;
    
    /**
     * Creates settings for a new cell at the given position, with every other field at its
     * default.
     */
    protected NetCDFPlotData(int row, int column) {
    	this.row = row;
    	this.column = column;
    }

    /**
     * Builds the settings from a saved `<plot>` element; `readXML` throws `NumberFormatException`
     * if row or column is missing or not an integer.
     */
    protected NetCDFPlotData(Element plot) {
        readXML(plot);
    }

    protected String toXML(GraphFrame currView) {
	    // Generate XML
	    
		if(external)
		{
			System.out.println("?fsdf");
			return "";
		}
		
		// Each value is appended as its own flat tag, and line breaks are added only at the end by
		// `replaceAll`.
		String xml = new String();
		xml = xml + "<plot row=\"" + row + "\" column=\"" + column + "\">";
		if(gradientStart != null && gradientEnd != null) {
			xml = xml + "   <gradient>";
	        xml = xml + "      <start r=\"" + gradientStart.getRed()
	        		  + "\" g=\"" + gradientStart.getGreen()
	        		  + "\" b=\"" + gradientStart.getBlue() + "\" />";
	        xml = xml + "      <end r=\"" + gradientEnd.getRed()
	        		  + "\" g=\"" + gradientEnd.getGreen()
	        		  + "\" b=\"" + gradientEnd.getBlue() + "\" />";
			xml = xml + "   </gradient>";
		}
		if( equalxy )
			xml = xml + "   <autoscale mode=\"equalxy\"/>";
		// All three 1D entries are always written, so a reload finds them even when their names
		// are empty.
		xml = xml + "   <variable1D type=\"axis\" name=\"" + axisScale1D + "\" />";
		xml = xml + "   <variable1D type=\"index\" name=\"" + indexScale1D + "\" />";
		xml = xml + "   <variable1D type=\"yaxis\" name=\"" + yaxisScale1D + "\" />";
		for (int i=0; i<selVars1D.size(); i++) {
		    xml = xml + "   <variable1D type=\"selected\" name=\"" + selVars1D.get(i) + "\" />";
		}
		for (int i=0; i<selVars2D.size(); i++) {
		    xml = xml + "   <variable2D type=\"selected\" name=\"" + selVars2D.get(i) + "\" transpose=\"" +
		    	doTranspose2D.get(i) + "\" />";
		}
		for (int i=0; i<selVarsND.size(); i++) {
			// `valDimND`, `nameDimND` and the other ND vectors are read at the same index `i` as
			// `selVarsND`, which keeps each variable with its own dimensions and flags.
			int[] valDim = valDimND.get(i);
			String[] nameDim = nameDimND.get(i);
		    xml = xml + "   <variableND type=\"selected\" name=\"" + selVarsND.get(i) + "\" transpose=\"" +
    			doTransposeND.get(i) + "\" axis=\"" + axisVarND.get(i) + "\"" + 
    			" index=\"" + indexVarND.get(i) + "\" plot3D=\"" + doPlot3DND.get(i) + "\">";
    			
    		for(int j=0; j<valDim.length; j++) {
    			xml = xml + "      <dimension name=\"" + nameDim[j] + "\" value=\"" + valDim[j] + "\" />";
    		}
 			// Colors come from the editor's current colorscale, not from the `colors` field, so
 			// every selected `variableND` gets the same color list.
 			Color[] colorArray = currView.graphEditor.colorscaleCh.getColorArray();
 			float[] pointArray = currView.graphEditor.colorscaleCh.getPointArray();
  			for (int j=0;j<colorArray.length;j++) {
   				if(j==0) xml += "      <colors nColors=\"" + colorArray.length + "\" />";
 				// Each channel is divided by 255 to give 0..1, as the float `Color` constructor in
 				// `readXML` expects; for example, red 128 is written as about 0.502. The location
 				// is the colorscale point divided by the fixed factor shown.
 				xml += "      <colorRGB red=\"" + (float)colorArray[j].getRed()/255f
 				+ "\" green=\"" + (float)colorArray[j].getGreen()/255f
 				+ "\" blue=\"" + (float)colorArray[j].getBlue()/255f +"\" location=\"" + pointArray[j]/.42212075f +"\" />";
  			}			
		    xml = xml + "   </variableND>";
		}

		// From here on, labels, sizes and legend flags are read from the live graph at this row
		// and column rather than from the cached label fields.
		sv.graph.Fx graph = currView.scopePanel.getGraphPanel(row, column).getGraph();
		// User-typed text goes through `esc`, so quotes or angle brackets in a title cannot break
		// the attribute.
		xml = xml + "   <feature titleLabel=\"" + esc(graph.getTitle()) + "\" />";
		xml = xml + "   <feature titleSize=\"" + graph.getTitleSize() + "\" />";
		xml = xml + "   <feature xLabel=\"" + esc(graph.getXLabelText()) + "\" />";
		xml = xml + "   <feature xLabelSize=\"" + graph.getXLabel().getSize() + "\" />";
		xml = xml + "   <feature yLabel=\"" + esc(graph.getYLabelText()) + "\" />";
		xml = xml + "   <feature yLabelSize=\"" + graph.getYLabel().getSize() + "\" />";		

        // Plot each dataset
        for ( int datai=0; datai<graph.dataset.size(); datai++) {
        	// One feature per dataset in display order. `readXML` appends these in the same order,
        	// and `setDataset` later matches them by name.
        	Data1D data = graph.dataset.elementAt( datai );
        	boolean showLine = data.showLine;
        	xml = xml + "   <feature Data1D=\"" + esc(data.name) + "\" " 
        			+   "showLine=\"" + showLine + "\" "		
        			+ "showMarker=\"" + data.showMarker + "\" />"; 
        }
		
        // For indexed graphs, we need to get labels from Fxi
        sv.graph.Fxi graphIndexed =
        	(sv.graph.Fxi)currView.scopePanel.getGraphPanel(row, column).graphIndexed;
        // Index label entries are written only when the panel currently has an indexed graph.
        if (graphIndexed != null) {
			xml = xml + "   <feature indexLabel=\"" + esc(graphIndexed.getIndexLabel().toString()) + "\" />";
			xml = xml + "   <feature indexLabelSize=\"" + graphIndexed.getIndexLabel().getSize() + "\" />";
        }
        
		xml = xml + "   <feature showLegend=\"" + graph.isLegend() + "\" />";
		xml = xml + "   <feature showOutline=\"" + graph.isLegendOutline() + "\" />";
		xml = xml + "   <feature fullWidth=\"" + graph.isFullWidth() + "\" />";
		xml = xml + "   <feature fillLegend=\"" + graph.isLegendFill() + "\" />";  

		// Axis scales come from the cached styles, which `processFxEvent` keeps up to date.
		xml = xml + "   <axis type=\"x\" scale=\"" + xScaleStyle + "\" />";
		xml = xml + "   <axis type=\"y\" scale=\"" + yScaleStyle + "\" />";
		xml = xml + "   <axis type=\"z\" scale=\"" + zScaleStyle + "\" />";
	    xml = xml + "</plot>";
	    
	    // Insert new line after every tag
	    // for easy viewing with a text editor
	    xml = xml.replaceAll(">", ">\r\n");
	    
	    return xml;
    }
    
    // user text in attribute values: the markup characters are escaped
    private static String esc(String s) {
        // `&` is replaced first so that the entities added afterwards are not escaped again; for
        // example, `a<b` becomes `a&lt;b`, not `a&amp;lt;b`.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // read colors defined in xml file
	protected Color readColor(Element plotElement, String boundary) {
		// Returns null when the tag is absent or a component is not an integer, so callers must
		// check for null.
		Color colour = null;
		// `getElementsByTagName` searches all descendants in document order, and only the first
		// match is used.
		NodeList colorNode = plotElement.getElementsByTagName(boundary);
		if (colorNode.getLength() > 0) {			
			Element colorElement = (Element) colorNode.item(0);
			String red   = colorElement.getAttribute("r");
			String green = colorElement.getAttribute("g");
			String blue  = colorElement.getAttribute("b");
			try {
				// Components outside 0..255 make the `Color` constructor throw
				// `IllegalArgumentException`, which this method does not catch.
				colour = new Color(Integer.parseInt(red), 
								   Integer.parseInt(green), 
								   Integer.parseInt(blue));
			}
			catch (NumberFormatException e) {
				System.err.println("r,g,b components of attribute " + boundary + " are " +
								   "not formatted properly");
			}
		}
		return colour;
	}
    
    /**
     * Rebuilds state from a `<plot>` element. The selected-variable vectors are cleared first, and
     * then each kind of child is scanned across all descendants.
     */
    public void  readXML(Element plotElement) {

        external = false;
        
    	selVars1D.clear(); 
    	selVars2D.clear();
		selVarsND.clear();
		doTranspose2D.clear();
		doTransposeND.clear();
		doPlot3DND.clear();
		axisVarND.clear();
		indexVarND.clear();
		nameDimND.clear();
		valDimND.clear();
     	
    	// A missing attribute gives an empty string, and `parseInt` then throws
    	// `NumberFormatException`, so row and column are required.
    	row = Integer.parseInt( plotElement.getAttribute("row") );
		column = Integer.parseInt( plotElement.getAttribute("column") );
		
		NodeList variable1Ds = plotElement.getElementsByTagName("variable1D");
				
		for(int i=0; i<variable1Ds.getLength(); i++) {
		   Element variable1D = (Element)variable1Ds.item(i);
		   // A type other than the four handled is ignored, and a later axis, index or yaxis entry
		   // overwrites an earlier one.
		   if( variable1D.getAttribute("type").equals("selected") ) {
		       selVars1D.add(variable1D.getAttribute("name"));
		   } else if( variable1D.getAttribute("type").equals("axis") ) {
		       axisScale1D = variable1D.getAttribute("name");
		   }  else if( variable1D.getAttribute("type").equals("index") ) {
		       indexScale1D = variable1D.getAttribute("name");
		   }  else if( variable1D.getAttribute("type").equals("yaxis") ) {
		       yaxisScale1D = variable1D.getAttribute("name");
		   }
		}
		
		NodeList variable2Ds = plotElement.getElementsByTagName("variable2D");
		
		for(int i=0; i<variable2Ds.getLength(); i++) {
		   Element variable2D = (Element)variable2Ds.item(i);
		   if( variable2D.getAttribute("type").equals("selected") ) {
		       selVars2D.add(variable2D.getAttribute("name"));
			   String useTranspose = variable2D.getAttribute("transpose");
			   // `Boolean` of a string is true only for "true" in any case, so "yes" or a missing
			   // attribute gives false.
			   doTranspose2D.add(new Boolean(useTranspose));
		   } 
		}

		NodeList variableNDs = plotElement.getElementsByTagName("variableND");
		
		for(int i=0; i<variableNDs.getLength(); i++) {
		   Element variableND = (Element)variableNDs.item(i);
		   if( variableND.getAttribute("type").equals("selected") ) {
		       selVarsND.add(variableND.getAttribute("name"));
			   String useTranspose = variableND.getAttribute("transpose");
			   doTransposeND.add(new Boolean(useTranspose));
			   String usePlot3D = variableND.getAttribute("plot3D");
			   doPlot3DND.add(new Boolean(usePlot3D));
			   NodeList dims = variableND.getElementsByTagName("dimension");
			   // The dimension arrays are sized to the number of `dimension` children of this
			   // `variableND` and filled in document order.
			   int[] valDim = new int[dims.getLength()];
			   String[] nameDim = new String[dims.getLength()];
			   for(int j=0; j<dims.getLength(); j++) {
				   Element dim = (Element)dims.item(j);
				   nameDim[j] = dim.getAttribute("name");
				   // A `dimension` without a numeric value throws `NumberFormatException` and
				   // stops the rest of the read.
				   valDim[j] = Integer.parseInt( dim.getAttribute("value") );
			   }
			   nameDimND.add(nameDim);
			   valDimND.add(valDim);
			   NodeList colorSelect = variableND.getElementsByTagName("colorRGB");
			   float[] red = new float[colorSelect.getLength()];
			   float[] green = new float[colorSelect.getLength()];
			   float[] blue = new float[colorSelect.getLength()];
			   // `colors` and `location` are replaced for every selected `variableND`, so after
			   // the loop they hold the last one's list.
			   colors = new Color[colorSelect.getLength()];
			   location = new float[colorSelect.getLength()];
			   for(int j=0; j<colorSelect.getLength(); j++) {
				   Element colorRGB = (Element)colorSelect.item(j);
				   red[j] = Float.parseFloat(colorRGB.getAttribute("red"));
				   green[j] = Float.parseFloat(colorRGB.getAttribute("green"));
				   blue[j] = Float.parseFloat(colorRGB.getAttribute("blue"));
				   location[j] = Float.parseFloat(colorRGB.getAttribute("location"));
				   // The float `Color` constructor needs each channel in 0..1 and throws
				   // `IllegalArgumentException` otherwise; `toXML` writes values in that range.
				   colors[j] = new Color(red[j], green[j], blue[j]);
			   }
			   axisVarND.add(variableND.getAttribute("axis"));
			   indexVarND.add(variableND.getAttribute("index"));
		   } 
		}

		NodeList features = plotElement.getElementsByTagName("feature");
		
		for(int i=0; i<features.getLength(); i++) {
		   Element figures = (Element)features.item(i);
		   // Each feature element is matched on its first recognized attribute in this order,
		   // which fits `toXML` writing exactly one such attribute per element.
		   if( figures.hasAttribute("titleLabel") )
			   titleLabelS = figures.getAttribute("titleLabel");
		   else if( figures.hasAttribute("xLabel") )
			   xLabelS = figures.getAttribute("xLabel");
		   else if( figures.hasAttribute("yLabel") )
			   yLabelS = figures.getAttribute("yLabel");
		   else if( figures.hasAttribute("indexLabel") )
			   indexLabelS = figures.getAttribute("indexLabel");
		   else if( figures.hasAttribute("titleSize") ) {
			   String fontS = figures.getAttribute("titleSize");
			   // The size text must parse as a float, such as "12.0", or `NumberFormatException`
			   // is thrown.
			   titleLabelSize = new Float(fontS).floatValue();
		   }
		   else if( figures.hasAttribute("xLabelSize") ) {
			   String fontS = figures.getAttribute("xLabelSize");
			   xLabelSize = new Float(fontS).floatValue();
		   }
		   else if( figures.hasAttribute("yLabelSize") ) {
			   String fontS = figures.getAttribute("yLabelSize");
			   yLabelSize = new Float(fontS).floatValue();
		   }
		   else if( figures.hasAttribute("indexLabelSize") ) {
			   String fontS = figures.getAttribute("indexLabelSize");
			   indexLabelSize = new Float(fontS).floatValue();
		   }
		   else if( figures.hasAttribute("showLegend") ) {
			   String legendS = figures.getAttribute("showLegend");
			   showLegend = new Boolean(legendS).booleanValue();
		   }
		   else if( figures.hasAttribute("showOutline") ) {
			   String outlineS = figures.getAttribute("showOutline");
			   showOutline = new Boolean(outlineS).booleanValue();
		   }
		   else if( figures.hasAttribute("fullWidth") ) {
			   String widthS = figures.getAttribute("fullWidth");
			   fullWidth = new Boolean(widthS).booleanValue();
		   }
		   else if( figures.hasAttribute("fillLegend") ) {
			   String fillS = figures.getAttribute("fillLegend");
			   fillLegend = new Boolean(fillS).booleanValue();
		   }
		   else if( figures.hasAttribute("Data1D") ) {
			   String nameS = figures.getAttribute("Data1D");
			   // The three vectors get one entry each, which keeps them aligned for `setDataset`.
			   datasetNameV.add( nameS );
			   String showLineS = figures.getAttribute("showLine");
			   showLineV.add( showLineS );
			   String showMarkerS = figures.getAttribute("showMarker");
			   showMarkerV.add( showMarkerS );
		   }
		}
		
		// Scale styles
		NodeList axis = plotElement.getElementsByTagName("axis");
		if (axis != null) {
			for (int i = 0; i < axis.getLength(); i++) {
				Element figure = (Element)axis.item(i);
				// An axis with no scale attribute falls back to LINEAR, the same as the field defaults.
				int scale = Fx.LINEAR;
				if (figure.hasAttribute("scale")) {
					String scaleS = figure.getAttribute("scale");
					// `scale` stays `LINEAR` unless the attribute is present, and a non-numeric
					// value throws `NumberFormatException`.
					scale = new Integer(scaleS).intValue();
				}
				if (figure.hasAttribute("type")) {
					String typeS = figure.getAttribute("type");
					if (typeS.equals("x")) {
						xScaleStyle = scale;
					} else if (typeS.equals("y")) {
						yScaleStyle = scale;
					} else if (typeS.equals("z")) {
						zScaleStyle = scale;
					}
				}
			}
		}
		
		// gradient
		NodeList gradientNode = plotElement.getElementsByTagName("gradient");
		// If either color is missing or unreadable, both are reset to null, so a half-defined
		// gradient is dropped.
		if(gradientNode.getLength() > 0) {
			Element gradientElement = (Element) gradientNode.item(0);
			gradientStart = readColor(gradientElement, "start");
			gradientEnd = readColor(gradientElement, "end");
			if (gradientStart == null || gradientEnd ==null) {
				System.err.println("Start and end colors not specified for the gradient");
				gradientStart = null;
				gradientEnd = null;
			}
		}
		
		NodeList autoscaleNode = plotElement.getElementsByTagName("autoscale");
		if( autoscaleNode.getLength() > 0 ) {
		   Element autoscaleE = (Element)autoscaleNode.item(0);
		   // Only sets `equalxy` to true; a plot without an autoscale element leaves the flag as
		   // it was.
		   if( autoscaleE.getAttribute("mode").equalsIgnoreCase("equalxy") ) {
			   equalxy = true;
		   }
		}
    }
    
    /**
     * Finds the first stored entry whose name equals the dataset's name and applies its line and
     * marker text. With no match, the dataset is left unchanged.
     */
    public void setDataset(Data1D data) {
        for(int ds=0; ds<datasetNameV.size(); ds++) {
        	String dsName = datasetNameV.get(ds);
        	if( dsName.equals(data.name) ) {
        		data.drawLine( showLineV.get(ds) );
        		data.drawMarker( showMarkerV.get(ds) );
        		return;
        	}
        }
    }
    
    /**
     * The event source must be a `GraphPanel`; any other source makes the cast throw
     * `ClassCastException`.
     */
    public void graphEventOccurred(GraphEvent graphE) {
    	// Process a GraphEvent
    	GraphPanel gp = (GraphPanel)graphE.getSource();
    	switch (graphE.getType()) {
    	    case LOCATION_CHANGE:
        		// this will update the row,column numbers when a graphpanel is moved
    	    	row = gp.getRow();
    	    	column = gp.getColumn();
    	    	break;
    	    case FXEVENT:
    	    	processFxEvent((GraphFxEvent)graphE);
    	    	break;
		default:
			break;
    	}
    }
    
    protected void processFxEvent(GraphFxEvent graphE) {
    	// Process a FxEvent
    	FxEvent fxE = graphE.getEvent();
    	// The `Fx` that raised the event supplies the scale styles cached below.
    	Fx fxobject = (Fx)fxE.getSource();	    	
    	switch (fxE.getType()) {
    		case AUTOSCALE :
    			equalxy = false;
    			break;
    		case SCALE_EQUAL_XY :
    			equalxy = true;
    			break;
    		case SCALESTYLE_CHANGE :
    			// Cache scale types
    			xScaleStyle = fxobject.getXScaleStyle();
    			yScaleStyle = fxobject.getYScaleStyle();
    			break;
    		default:
    			break;
    	}
    }

	public void setExternal(boolean external) {
		this.external = external;
	}

	public boolean isExternal() {
		return external;
	}
    
}
