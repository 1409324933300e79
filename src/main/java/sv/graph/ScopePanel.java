/*
 * Arranges graph panels in a TableLayout grid of nRows by nColumns cells, with each cell's size
 * held in the layout's row and column arrays. Almost every resize path (absolute setters, fit,
 * fill, scale, total size) works out a pixel delta and hands it to setRowHeight or setColumnWidth,
 * which update the layout, every panel in that row or column, and the preferred size of both this
 * panel and its parent scroll pane. restructureTable changes the grid shape, copies the counts
 * into graphFrame, and re-places panels in row-major order through adjustPanels before relayout.
 * Selection, label and value helpers scan graphPanelV, and the Scrollable methods make the
 * viewport scroll one pixel per unit.
 */
package sv.graph;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/*
 * Main NSTX plot panel
 */
public class ScopePanel extends GraphContainer implements Scrollable  {

	private static final long serialVersionUID = 4823527268544060157L;
	/**
	 * Kept in step with the layout's row and column arrays by every add, delete and restructure
	 * method; RplotThread polls nRows until it reaches 9 before it re-lays the grid and prints.
	 */
	int nRows, nColumns;    // number of rows/columns in main panel
    JScrollPane	parentScrollPane;
    /**
     * Order matters: adjustPanels walks this vector and gives the panel at index i the cell row
     * i/nColumns, column i%nColumns.
     */
    public Vector<GraphPanel>	graphPanelV = new Vector<GraphPanel>();  // vector of graph panels (row & column parameters provide layout)
    TableLayout	layout;                 // table layout main panel
    public GraphFrame graphFrame;
    /**
     * RplotThread sets this to false before it builds its PDF.
     */
    public boolean onePDFFile = true;
        
    /**
     * With a value of 1, getScrollableUnitIncrement always works out to one pixel in either
     * direction.
     */
    private int maxUnitIncrement = 1;   // used for scrollable
    private Cursor cursorSResize, cursorEResize;
    /**
     * restructureTable clears both wild-card flags; restructureTableColumns and
     * restructureTableRows then set one of them, so that call order must be kept.
     */
    private boolean wildCardRows=false;  // true if window resize causes rows to change
    private boolean wildCardColumns=false;  // true if window resize causes columns to change
    /**
     * A value of -1 means the count follows the number of panels rather than being fixed.
     */
    private int fixedRows=-1;  // if not wildCardRow, then record fixed number
    private int fixedColumns=-1;  // if not wildCardColumn, then record fixed number
    
    // columSize and rowSize are the initial pixel sizes of each cell
    public 
    ScopePanel(
    		int nRows_,
    		int nColumns_,
    		int columSize, 
    		int rowSize, 
    		JScrollPane scrollPane,
            GraphFrame graphFrame)
    {
        // Every column starts at columSize pixels and every row at rowSize; no panels are added
        // here, so cells stay empty until adjustPanels places them.
        double value[];

        this.parentScrollPane=scrollPane;
        this.graphFrame = graphFrame;

        // set row and columns
        nRows = nRows_;
        nColumns = nColumns_;
        
        // create layout, number of rows and columns
        layout = new TableLayout();

        // set column widths		
        value = new double[nColumns];
        for (int i = 0; i < nColumns; i++)
            value[i] = columSize;
        layout.setColumn(value);

        // set row heights
        value = new double[nRows];
        for (int i = 0; i < nRows; i++)
            value[i] = rowSize;
        layout.setRow(value);

        // set the layout manager
        this.setLayout(layout);

        // set the mouse cursor types
        cursorSResize = new Cursor(Cursor.S_RESIZE_CURSOR);
        cursorEResize = new Cursor(Cursor.E_RESIZE_CURSOR);
    } // constructor
    
    protected 
    void addRow(int row) {
        nRows++;
        // The new row takes the height of row 0, not of its neighbour, so uneven grids gain a row
        // sized like the top one.
        layout.insertRow(row, layout.getRow(0));       // copy height of top row
        doLayout();
        repaint();
    } // addRow()
    
    protected 
    void addColumn(int column) {
        nColumns++;
        // The new column takes the width of column 0, whatever the width of the columns around the
        // insertion point.
        layout.insertColumn(column, layout.getColumn(0));       // copy width of first column
        doLayout();
        repaint();
    } // addColumn()
    
    public void
    deleteRow(int row) {
        // The count is lowered before the layout row is removed; panels still holding that row
        // index are not moved here.
        nRows--;
        layout.deleteRow(row);
        doLayout();
        repaint();
    } // deleteRow()
    
    public void
    deleteColumn(int column) {
        nColumns--;
        layout.deleteColumn(column);
        doLayout();
        repaint();
    } // deleteColumn()

    // extend the height of a row and adjust preferred size of panel to fit
    // row: row to change, pixels: amount, up or down to change row height
    public void
    setRowHeight(int row, int pixels) {
        // Deltas that would leave the row at 5 pixels or less are ignored entirely, so no size,
        // panel or cursor changes in that case.
        double oldHeight = layout.getRow(row), newHeight = oldHeight + pixels;
        
        if (newHeight > 5.0) {
            // Starting from the delta gives the new total: rows of 100 and 100 with pixels=20 give
            // 220 before the row itself is updated.
            double totHeight = (double)pixels;
            for (int i=0; i<nRows; i++)
                totHeight += layout.getRow(i);

            double totWidth = (double)0;
            for (int i=0; i<nColumns; i++)
                totWidth += layout.getColumn(i);

            // vertical change requires adjustment to overall preferred size
            Dimension prefSize = new Dimension((int)totWidth, (int)totHeight);
            // Both the scroll pane and this panel get the new total so the viewport's scroll range
            // grows or shrinks with the grid.
            parentScrollPane.setPreferredSize(prefSize);
            this.setPreferredSize(prefSize);
            
            // Each panel in the row stores the new height, which adjustPanels later reads back as
            // the row size.
            for (GraphPanel gp : graphPanelV)
                if (gp.getRow() == row)
                    gp.setHeight((int)newHeight);

            // adjust the layout
            layout.setRow(row, newHeight);
            layout.layoutContainer(this);
            parentScrollPane.setViewportView(this);
            this.setCursor(cursorSResize);
        } // if
    } // setRowHeight()
        
    // adjust width of a column
    public void
    setColumnWidth(int column, int pixels) {
        // Same 5-pixel floor as setRowHeight: a too-small width leaves everything unchanged.
        double oldWidth = layout.getColumn(column), newWidth = oldWidth + pixels;
        
        if (newWidth > 5.0) {
            double totHeight = (double)0;
            for (int i=0; i<nRows; i++)
                totHeight += layout.getRow(i);

            // Starting from the delta gives the new total width: columns 300 and 300 with
            // pixels=-50 give 550.
            double totWidth = (double)pixels;
            for (int i=0; i<nColumns; i++)
                totWidth += layout.getColumn(i);

            // horizontal change requires adjustment to overall preferred size
            Dimension prefSize = new Dimension((int)totWidth, (int)totHeight);
            parentScrollPane.setPreferredSize(prefSize);
            this.setPreferredSize(prefSize);
            
            for (GraphPanel gp : graphPanelV)
                if (gp.getColumn() == column)
                    gp.setWidth((int)newWidth);

            // adjust the layout
            layout.setColumn(column, newWidth);
            layout.layoutContainer(this);
            parentScrollPane.setViewportView(this);
            this.setCursor(cursorEResize);
        } // if
    } // setColumnWidth()
    
    public void
    setTotalSize(Dimension totSize) {
        
        // Integer division drops the remainder: a height of 1000 over 3 rows gives 333 per row, a
        // total of 999; zero rows or columns throws ArithmeticException.
        int rowHeight = totSize.height/nRows;
        int columnWidth = totSize.width/nColumns;
        
        for (int i=0; i<nRows; i++)
            setRowHeightAbs(i, rowHeight);
        
        for (int i=0; i<nColumns; i++)
            setColumnWidthAbs(i, columnWidth);
    } // setTotalSize()

    public void
    setRowHeightAbs(int row, int height) {
        // Turns an absolute height into a delta for setRowHeight, truncating any fractional part
        // of the current size; a target of 5 or less is still ignored.
        setRowHeight(row, (int)(height - layout.getRow(row)));
    } // setRowHeightAbs()
    
    public void
    setColumnWidthAbs(int column, int width) {
        // Turns an absolute width into a delta for setColumnWidth, with the same truncation and
        // 5-pixel floor.
        setColumnWidth(column, (int)(width - layout.getColumn(column)));
    } // setColumnWidthAbs()

    public void
    relayout() { // after messing with row heights and column widths, call this
        
        // Only recomputes preferred sizes from the current layout arrays and lays out again; no
        // cell size changes here.
        double totHeight = (double)0;
        for (int i=0; i<nRows; i++)
            totHeight += layout.getRow(i);

        double totWidth = (double)0;
        for (int i=0; i<nColumns; i++)
            totWidth += layout.getColumn(i);

        // horizontal change requires adjustment to overall preferred size
        Dimension prefSize = new Dimension((int)totWidth, (int)totHeight);
        parentScrollPane.setPreferredSize(prefSize);
        this.setPreferredSize(prefSize);
        
        layout.layoutContainer(this);
        parentScrollPane.setViewportView(this);
    } // relayout()
    
    // must be called after window resize
    public Dimension
    sizeToFit(Dimension windowSize) { // return preferred size
        
        Dimension panelSize = this.getSize();
        System.out.println("ScopePanel::sizeToFit - source: "+panelSize);
        
        // One factor for both axes keeps the aspect ratio: a 1000-wide window, 3 columns and an
        // 800-wide panel give (1000-3-2)/800, about 1.244, and the smaller of the width and height
        // ratios wins.
        double
        sizeFactor = Math.min(
            (windowSize.getWidth()-(double)nColumns-2)/panelSize.getWidth(),
            (windowSize.getHeight()-(double)nRows-2)/panelSize.getHeight());

        for (int i=0; i<nRows; i++) {
            double newHeight = layout.getRow(i);
            // Each row moves by its own scaled delta, truncated to int, so rounding can leave the
            // grid a few pixels off the exact factor.
            setRowHeight(i, (int)(newHeight*sizeFactor-newHeight));
        }
        
        for (int i=0; i<nColumns; i++) {
            double newWidth = layout.getColumn(i);
            setColumnWidth(i, (int)(newWidth*sizeFactor-newWidth));
        }
        
        double rowHeight = layout.getRow(0);
        double columnWidth = layout.getColumn(0);
        
        // Built from the first row and column times the counts, so it matches the true total only
        // when all cells share one size.
        Dimension
        newPanelSize = new Dimension((int)(nColumns*columnWidth),(int)(nRows*rowHeight));
        
        System.out.println("   ScopePanel resized: "+newPanelSize);
        this.setPreferredSize(newPanelSize);
        this.setMaximumSize(newPanelSize);
        return newPanelSize;
    } // sizeToFit()
    
    public void
    resetCellSize() {
        // Puts every cell back to the GraphPanel default size, one row and column at a time
        // through the delta setters.
        for(int i=0;i<nRows;i++) 
            setRowHeightAbs(i,GraphPanel.GRAPH_HEIGHT);
        for(int i=0;i<nColumns;i++) 
            setColumnWidthAbs(i,GraphPanel.GRAPH_WIDTH);
    } // resetCellSize()
    
    // ========================================================================
    public void fitGraphs() {
        // resize graphs to fit in el-Vis frame, selection does not change
        int width=   
                getRootPane().getContentPane().getWidth();
        int height=  
                getRootPane().getContentPane().getHeight();
        int vmin=5,hmin=5;

        // Scroll bars only appear once there is more than one row or column, so the 14-pixel
        // margins are added only then.
        if(nRows>1) vmin+=14; // add vertical margin for vertical scroll bar
        if(nColumns>1) hmin+=14; // add horizontal margin for horizontal scroll bar 
        // The side panel's width is added to vmin, which is taken off the width, so cells do not
        // sit under that panel.
        if(graphFrame.netCDFPanel!=null) vmin+=graphFrame.netCDFPanel.mainPanel.getWidth();
        int reducedWidth=width-vmin;
        int reducedHeight=height-hmin;

        // Every row gets the full reduced height and every column the full reduced width, so one
        // cell fills the view and the rest are reached by scrolling.
        for(int i=0;i<nRows;i++) 
            setRowHeightAbs(i,reducedHeight);
        for(int i=0;i<nColumns;i++) 
            setColumnWidthAbs(i,reducedWidth);
        
        int srow=0,scol=0;
        GraphPanel panelSelected=null;
        for (GraphPanel gp : graphPanelV) {
            if(gp.getGraph()!=null) {
                    if(gp.getGraph().selected) {
                    srow=gp.getRow();
                    scol=gp.getColumn();
                    panelSelected=gp;
                    break;
                }
            }
        }

        // Scrolls to the first selected graph found; with a uniform grid the offset is its column
        // and row times the selected panel's size.
        if(panelSelected!=null) {
            parentScrollPane.getViewport().setViewPosition(
                    new Point(scol*panelSelected.getWidth(),srow*panelSelected.getHeight()));
        }
    } // fitGraphs()
    
    public void maximumFit() {
        // Set window size to size of desktop   
        Dimension desktopSize = graphFrame.getDesktopPane().getSize();
        // Saves the current size and location so restore can put the frame back later.
        graphFrame.restoreD=graphFrame.getSize();
        graphFrame.restoreP=graphFrame.getLocation();
        graphFrame.setSize(desktopSize);
        graphFrame.setLocation(0,0);
    } // maximumFit()
    
    public void restore() {
        // Set window size to restored size @ restored location   
        if(graphFrame.restoreD==null || graphFrame.restoreP==null) {
            graphFrame.restoreD=graphFrame.getSize();
            graphFrame.restoreP=graphFrame.getLocation();
        }
        graphFrame.setSize(graphFrame.restoreD);
        graphFrame.setLocation(graphFrame.restoreP);
    } // restore()

    public void 
    fillGraphs() {
        // resize graphs to fit in el-Vis frame, selection does not change
        
        int width=512;
        int height=384;
        if(getRootPane()!=null && getRootPane().getContentPane()!=null) {
            width=getRootPane().getContentPane().getWidth();
            height=getRootPane().getContentPane().getHeight();
        }

        int hmin=5;
        int vmin=5;

        int reducedWidth=width-hmin;
        int reducedHeight=height-vmin;

        // For a 1005 by 773 content pane, a 2 by 2 grid and no side panel, cells come out 500 wide
        // and 384 high.
        if(graphFrame.netCDFPanel!=null) {
            reducedWidth-=20+graphFrame.netCDFPanel.mainPanel.getWidth();
        }
        
        int hSize=reducedHeight/nRows;
        for(int i=0;i<nRows;i++) 
            setRowHeightAbs(i,hSize);
        
        int wSize=reducedWidth/nColumns;
        for(int i=0;i<nColumns;i++) 
            setColumnWidthAbs(i,wSize);
        
    } // fillGraphs()

    public void 
    fillGraphs(int side) {
        // fill graph cell, side=0 means window fill is to match gxe window
    	
        // resize graphs to fit in el-Vis frame, selection does not change
        
        int width=512;
        int height=384;
        if(getRootPane()!=null && getRootPane().getContentPane()!=null) {
            width=getRootPane().getContentPane().getWidth();
            height=getRootPane().getContentPane().getHeight();
        }

        int reducedWidth=width;
        int reducedHeight=height;
        System.out.println("ScopePanel::fillGraphs "+reducedWidth);

        // The side panel's width and 20 more pixels are taken off only when side is 0; any other
        // side uses the full content width.
        if(graphFrame.netCDFPanel!=null && side==0) {
            reducedWidth-=20+graphFrame.netCDFPanel.mainPanel.getWidth();
        }
        
        // leave a small margin in each dimension
        int hSize=(reducedHeight-5)/nRows;
        for(int i=0;i<nRows;i++) 
            setRowHeightAbs(i,hSize);
        
        int wSize=(reducedWidth-15)/nColumns;
        System.out.println("  ScopePanel::fillGraphs "+reducedWidth);
        for(int i=0;i<nColumns;i++) 
            setColumnWidthAbs(i,wSize);
    } // fillGraphs()

    public void 
    sizeGraphs(double sizeFactor) {
        double scale;
        // Growth uses the factor directly but shrinking uses half of it: 0.5 gives 1.5 times, -0.5
        // gives 0.75 times, and -2 gives 0, which the 5-pixel floor then ignores.
        if(sizeFactor>=0)
            scale=sizeFactor+1;
        else
            scale=1+(2.0*sizeFactor)/4.0;
        for(int i=0;i<nRows;i++) 
            setRowHeightAbs(i,(int)(scale*layout.getRow(i)));
        for(int i=0;i<nColumns;i++) 
            setColumnWidthAbs(i,(int)(scale*layout.getColumn(i)));
    } // sizeGraphs()
    
    public GraphPanel
    getFirstSelected() {
        // Returns the first panel in vector order whose graph is selected; panels without a graph
        // are passed over.
        for (GraphPanel gp : graphPanelV) if(gp.getGraph()!=null)
            if(gp.getGraph().selected) return(gp);
        return(null);
    } // getFirstSelected()

    public void
    selectFirst() {  // if no selection, assume first is desired
        GraphPanel gp = graphPanelV.firstElement();
        int i=0;
        // Panels of graph type 9 are stepped over so the first panel of any other type gets the
        // selection.
        while (gp.getGraphType() == 9) {
            gp =graphPanelV.get(++i);
        }
        gp.setSelected(true);
        gp.repaint();
    } // selectFirst()
    
    public void
    selectGraph(int gRow, int gColumn) {
        // Selects each panel at that cell without clearing other selections, so several graphs can
        // end up selected.
        for (GraphPanel gp : graphPanelV) if(gp!=null) 
            if(gp.getRow()==gRow && gp.getColumn()==gColumn) {
                gp.setSelected(true);
                gp.repaint();
            }
    } // selectGraph
    
    public boolean
    allSelected() {
        for (GraphPanel gp : graphPanelV) if(gp!=null) 
            if(!gp.getGraph().selected)
                return(false);
        return(true);
    } // allSelected()
    
    public GraphPanel
    deleteGraph(int gRow, int gColumn) {
        // The panel is only erased and marked empty; it keeps its cell and its place in
        // graphPanelV.
        for (GraphPanel gp : graphPanelV) if(gp!=null) 
            if(gp.getRow()==gRow && gp.getColumn()==gColumn) {
                gp.erase();
                gp.setEmpty();
                return(gp);
            }
        return(null);
    } // deleteGraph

    public GraphPanel
    getGraphPanel(int gRow, int gColumn) {
        for (GraphPanel gp : graphPanelV) if(gp!=null) 
            if(gp.getRow()==gRow && gp.getColumn()==gColumn) {
                return(gp);
            }
        return(null);
    } // getGraphPanel

    
    public void
    scaleLabels(float factor) {
        for (GraphPanel gp : graphPanelV) {
            if(gp.getGraph()!=null) {
                gp.getGraph().scaleLabels(factor);
                // Exact class-name matches are used, so a subclass of Fxi, Fxt or Fx2D gets no
                // index-label scaling.
                if(gp.getGraph().getClass().getName().equals("sv.graph.Fxi"))
                    ((Fxi)gp.getGraph()).indexLabel.scaleHeight(factor);
                else if(gp.getGraph().getClass().getName().equals("sv.graph.Fxt"))
                    ((Fxt)gp.getGraph()).indexLabel.scaleHeight(factor);
                else if(gp.getGraph().getClass().getName().equals("sv.graph.Fx2D"))
                    ((Fx2D)gp.getGraph()).indexLabel.scaleHeight(factor);
                gp.repaint();
            }
        }
    }

    public void
    resetLabelHeight() {
    	
        for (GraphPanel gp : graphPanelV) {
            if(gp.getGraph()!=null) {
            	
                gp.getGraph().resetLabelHeight();
                
                // Same exact-name test as scaleLabels; only those three classes have their index
                // label reset.
                if(gp.getGraph().getClass().getName().equals("sv.graph.Fxi"))
                    ((Fxi)gp.getGraph()).indexLabel.resetHeight();
                else if(gp.getGraph().getClass().getName().equals("sv.graph.Fxt"))
                    ((Fxt)gp.getGraph()).indexLabel.resetHeight();
                else if(gp.getGraph().getClass().getName().equals("sv.graph.Fx2D"))
                    ((Fx2D)gp.getGraph()).indexLabel.resetHeight();
                
                gp.repaint();
            }
        }
    } // resetLabelHeight()

    public void
    setGraphValues(GraphEditor graphEditor) {
        Fx fx=null;
        for (GraphPanel gp : graphPanelV) {
            if(gp==null) continue;
            else fx=null;
            // An indexed graph takes precedence, then a time-indexed one, then type 4 handled as a
            // Surface, then any other selected graph.
            if(gp.graphIndexed!=null) {
                if(gp.graphIndexed.selected) {
                   gp.graphIndexed.setGraphValues(graphEditor);
                   fx = gp.graphIndexed;
                }
            }
            else if(gp.graphTimeIndexed!=null) {
                System.out.println("Graph Indexed");
                if(gp.graphTimeIndexed.selected) {
                   gp.graphTimeIndexed.setGraphValues(graphEditor);
                   fx = gp.graphTimeIndexed;
                }
            }
            else if(gp.getGraphType()==4) {
                if(gp.isSelected()) {
                    Surface surface = (Surface)gp.getGraph();
                    surface.setGraphValues(graphEditor);
                    fx = surface;
                }
            }
            else if(gp.getGraph()!=null && gp.getGraph().selected) {
                gp.getGraph().setGraphValues(graphEditor);
                fx = gp.getGraph();
            }
            if(fx!=null) {
	            // One dialog is shown for each selected graph that had negative values dropped for
	            // a log scale.
	            if(fx.excludesValues()) 
                    JOptionPane.showInternalMessageDialog(fx.getGraphPanel(),
                        "Negative data values had to be excluded from this graph",
                        "ElVis log graph warning",JOptionPane.WARNING_MESSAGE,null);
	        }
        }
    } // setGraphValues()
    
    public Object
    getSelectedGraph() {
        for (GraphPanel gp : graphPanelV) {
            if(gp.getGraph().selected) 
                return(gp.getGraph());
        }
        return(null);
    } // getSelectedGraph()
    
    public int
    getSelectedType() {
        for (GraphPanel gp : graphPanelV) {
            if(gp.isSelected()) 
                return(gp.getGraphType());
        }
        // -1 means no panel reports itself selected.
        return(-1);
    } // getSelectedType()

    public void
    setGraphPanelVector(Vector gpV) {
        // Only the reference changes; grid positions and container children follow only after
        // adjustPanels or restructureTable runs.
        graphPanelV=gpV;
    }
    
    // ===== Scrollable interface ===============================================
    //
    public Dimension
    getPreferredScrollableViewportSize() {
        // The viewport asks for the grid's full preferred size, which the resize methods keep
        // current.
        return(getPreferredSize());
    } // getPreferredScrollableViewportSize()
    
    public int
    getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // needed for scrollable interface implementation
        int currentPosition = 0;
        if (orientation == SwingConstants.HORIZONTAL)
            currentPosition = visibleRect.x;
        else
            currentPosition = visibleRect.y;
        
        if (direction < 0) {
            // Steps back to the previous multiple of maxUnitIncrement, or one whole unit if
            // already on one.
            int newPosition = currentPosition - (currentPosition / maxUnitIncrement) * maxUnitIncrement;
            return (newPosition == 0) ? maxUnitIncrement : newPosition;
        }
        else
            return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement - currentPosition;
    } // getScrollableUnitIncrement()
    
    public int
    getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // One block is the visible extent minus one unit, so a small strip stays in view after
        // paging.
        if (orientation == SwingConstants.HORIZONTAL)
            return visibleRect.width - maxUnitIncrement;
        else
            return visibleRect.height - maxUnitIncrement;
    } // getScrollableBlockIncrement()
    
    public boolean
    getScrollableTracksViewportWidth() {
        // Returning false keeps cells at their own size and lets the scroll pane show scroll bars
        // instead of squeezing them.
        return false;
    } // getScrollableTracksViewportWidth()
    
    public boolean
    getScrollableTracksViewportHeight() {
        return false;
    }
    // ===== Scrollable interface ==============================================
    
    public void
    printComponent(Graphics g) {
        System.out.println("ScopePanel::printComponent");
        // go through panel vector and print it all
         for (GraphPanel gp : graphPanelV) {
            if(gp.getGraph()!=null) {
                // Moving the origin to each panel and back after it lets each panel print in its
                // own coordinates at its place on the page; panels with no graph are left out.
                g.translate(gp.getX(), gp.getY());
                gp.printComponent(g);
                g.translate(-gp.getX(), -gp.getY());
            }
        }
    } // printComponent()

    public void 
    setSurfaceSkipping(boolean doSkipping) {
        // set skipping for surface and stack graphs
        for (GraphPanel gp : graphPanelV) {
            // instanceof is used, so subclasses of Surface and StackGraph are included as well.
            if(gp.getGraph() instanceof Surface)
                ((Surface)gp.getGraph()).setSkipping(doSkipping);
            else if(gp.getGraph() instanceof StackGraph)
                ((StackGraph)gp.getGraph()).setSkipping(doSkipping);                
        }
    } // setSurfaceSkipping()

    public void
    restructureTable( int nRows_, int nColumns_) {
        // Keeps the current size of the first row and first column for every cell of the new grid.
        restructureTable( nRows_, nColumns_, layout.getRow(0), layout.getColumn(0));
    }
    
    public void
    restructureTable( int nRows_, int nColumns_, double rowSize, double columnSize) {
        // need to readjust nRows, nColumns, row array, columns array, panels
        nRows = nRows_;
        // graphFrame keeps its own copy of the counts, updated here alongside this panel's.
        graphFrame.nRows = nRows_;
        nColumns = nColumns_;
        graphFrame.nColumns = nColumns_;
        double value[] = new double[nRows];
        for (int i = 0; i < nRows; i++)
            value[i] = rowSize;
        layout.setRow(value);
        value = new double[nColumns];
        for (int i = 0; i < nColumns; i++)
            value[i] = columnSize;
        layout.setColumn(value);
        
        // adjustPanels can overwrite the uniform sizes just set with each panel's stored height
        // and width, before relayout sets the preferred size from them.
        adjustPanels();
        relayout();
        wildCardRows=false;
        wildCardColumns=false;
        fixedRows=nRows_;
        fixedColumns=nColumns_;
    } // restructureTable()

    public void
    restructureTableColumns( int nRows_) {
        int total,nColumns=graphPanelV.size();
    	// Rounds up: 7 panels over 3 rows gives 7/3=2 columns, 6 cells are too few, so 3 columns
    	// are used.
    	nColumns = nColumns/nRows_;
        total=nRows_*nColumns;
        
        if(total<graphPanelV.size()) nColumns++;
        restructureTable( nRows_, nColumns, layout.getRow(0), layout.getColumn(0));
        // Set after restructureTable, which clears both flags.
        wildCardColumns=true; // number of columns can change from serialized load
        fixedRows=nRows_;
        fixedColumns=-1;
    } // restructureTableColumns()
    
    public void
    restructureTableRows( int nColumns_) {
        int total,nRows=graphPanelV.size();
        // Rounds up the same way: 7 panels over 2 columns gives 3 rows, 6 cells are too few, so 4
        // rows are used.
        nRows = nRows/nColumns_;
        total=nRows*nColumns_;

        if(total<graphPanelV.size()) nRows++;
        restructureTable( nRows, nColumns_, layout.getRow(0), layout.getColumn(0));
        wildCardRows=true; // number of rows can change from serialized load
        fixedColumns=nColumns_;
        fixedRows=-1;
    } // restructureTableRows()

    public void
    adjustPanels() {
        int row=0,column=0;
        for (GraphPanel gp : graphPanelV) {
            // Fills row-major: with 3 columns the fifth panel (index 4) lands in row 1, column 1.
            gp.setRow(row);
            gp.setColumn(column);
            if (gp.getGraph()!=null){
                gp.getGraph().setLocation(row,column);
                gp.getGraph().globalMinMax(); // set graph to normalize
            }
            // A row's size ends up as the height of the last panel placed in it, and a column's as
            // the width of the last panel in it.
            layout.setRow(row,gp.getHeight());
            layout.setColumn(column, gp.getWidth());
            
            // Removing before adding replaces the panel's old constraints so it moves to its new
            // cell.
            remove(gp);
            add(gp,new TableLayoutConstraints(column,row,column,row,TableLayout.FULL, TableLayout.FULL)); 
            if(++column==nColumns) { column=0; row++; }
        }
    } // adjustPanels

    public boolean
    variableRows() {
        return(wildCardRows);
    } // variable rows

    public boolean
    variableColumns() {
        return(wildCardColumns);
    } // variable columns

    public int
    fixedRows() {
        return(fixedRows);
    } // fixed rows

    public int
    fixedColumns() {
        return(fixedColumns);
    } // fixed columns

    public List<GraphPanel>
    graphPanels() {
        // A read-only view of the vector current at the time of the call; after
        // setGraphPanelVector an earlier view still shows the old vector.
        return(Collections.unmodifiableList(graphPanelV));
    } // graphPanels

    public void
    showLegendOutline(boolean val) {
        // Applies the setting to every panel's graph; RplotThread turns it off before printing.
        for (GraphPanel gp : graphPanelV) {
            gp.getGraph().showLegendOutline(val);
        }
    }

    public void
    enforceMinLabelHeight(boolean val) {
        for (GraphPanel gp : graphPanelV) {
            gp.getGraph().enforceMinLabelHeight(val);
        }
    }

} // ScopePanel
