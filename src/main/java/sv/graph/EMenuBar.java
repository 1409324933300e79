/*
 * Builds the main window's menu bar for an ElVis instance. The constructor creates the menus,
 * buttons and items, registers the passed ElVis as the action listener of every menu item and
 * button, and places them on the bar. Each JMenuItem is built without an explicit action command,
 * so the listener receives the item's label text as its command; renaming a label changes what the
 * listener sees. The static ElVis.application flag is read only during construction and decides
 * whether the file, grid editing and layout entries are added at all. Items that adjust later
 * takes back off their menus are held in fields so they stay reachable after construction.
 */
package sv.graph;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Fields hold the File, Desktop and Window menus plus the items adjust removes; the Graph, Options
 * and Help menus and most of their items stay local to the constructor.
 */
public class EMenuBar extends JMenuBar {

	// menus
	private static final long serialVersionUID = 7958570219794271678L;
    /**
     * File, Desktop and Window are fields rather than locals because adjust removes entries from
     * them after the constructor has filled them.
     */
    JMenu File = new JMenu("File");
	JMenuItem loadURL  = new JMenuItem("Browse URL");
	JMenuItem monitorSwim  = new JMenuItem("Monitor SWIM");

    /**
     * These Desktop items get their listeners in the constructor and are added there in a fixed
     * order that differs from the order they are declared in.
     */
    JMenu Desktop = new JMenu("Desktop");
    JMenuItem rplot = new JMenuItem("rplot...");
    JMenuItem cstate = new JMenuItem("cstate...");
    JMenuItem fbm = new JMenuItem("get_fbm...");
    JMenuItem transp = new JMenuItem("transp...");
    JMenuItem functionFactory = new JMenuItem("NUBEAM FGen...");
	JMenuItem numpy = new JMenuItem("NumPy/Sage...");
	JMenuItem localNumpy = new JMenuItem("NumPy/Sage (local)...");
    JMenuItem balloon = new JMenuItem("balloon...");
    JMenuItem pest = new JMenuItem("pest...");
    JMenuItem lmhd = new JMenuItem("Linear MHD...");

	
	// Load File... menu
	JMenu loadSubMenu;
	// Clear... menu
    JMenu clearSubMenu;
	// Delete... menu
    JMenu deleteSubMenu;
	// Layout... menu
    JMenu layoutSubMenu;
	
    // layout values
    public static final String FILMSTRIP_LAYOUT_TOP = "Top";
    /**
     * The filmstrip items are built with these labels as their text and no explicit command, so
     * the command a listener receives for them equals one of these constants.
     */
    public static final String FILMSTRIP_LAYOUT_BOTTOM = "Bottom";
    public static final String FILMSTRIP_LAYOUT_LEFT = "Left";
    public static final String FILMSTRIP_LAYOUT_RIGHT = "Right";
    /**
     * Equal to the literal label of the Grid Layout item, so that item's command matches this
     * constant; changing one without the other breaks the match.
     */
    public static final String GRID_LAYOUT = "Grid Layout";
    
    JMenu Window = new JMenu("Window");
    JMenuItem fxtofxi = new JMenuItem("Fx -> Fxi");
	JMenuItem collectorOn  = new JMenuItem("Start Collecting");
	JMenuItem collectorOff  = new JMenuItem("Stop Collecting");
    
	/**
	 * Always assigned in the constructor, but placed on the Clear and Delete submenus only when
	 * ElVis.application is set.
	 */
	JMenuItem clearCell, clearRow, clearColumn, clearAll, deleteRow, deleteColumn;
	
	//**************************************************************************************************
    // Constructor
    //**************************************************************************************************	
	
	public EMenuBar(ElVis vis) {
		
		// create menu items -----------------------------------------------

		JMenu Graph = new JMenu("Graph");
		JMenu Options = new JMenu("Options");
		JMenu Help = new JMenu("Help   ");
		// Disabled menus with blank labels cannot be selected, so each one only adds a gap between
		// groups on the bar.
		JMenu Spacer = new JMenu("  "), Spacer2 = new JMenu("  "), Spacer3 = new JMenu("  ");   // one per gap
        Spacer.setEnabled(false);
        Spacer2.setEnabled(false);
        Spacer3.setEnabled(false);
		
		// No action command is set, so the command delivered to vis is the button text itself; the
		// button also receives the shared ElVis.frameManager.
		NButton resize = new NButton("<----|---->");
        resize.addActionListener(vis);
        resize.setFrameManager(ElVis.frameManager);        
        resize.setToolTipText("Shrink/Enlarge Graphs");

		JButton biggerLabels = new JButton("+T");
        biggerLabels.addActionListener(vis);
		// The explicit command lets the listener see Bigger Labels rather than the short +T text
		// shown on the button.
		biggerLabels.setActionCommand("Bigger Labels");
        biggerLabels.setToolTipText("Bigger Labels");
		
		// Like resize, this button is handed the shared ElVis.frameManager, and its command is set
		// explicitly to QuickLook.
		PButton quicklook = new PButton("QuickLook");
        quicklook.addActionListener(vis);
		quicklook.setActionCommand("QuickLook");
		quicklook.setFrameManager(ElVis.frameManager);
        quicklook.setToolTipText("Display full size graph while holding down button.  Can also press MB2 in graph for a quick look");
				
		JButton smallerLabels = new JButton("-T");
        smallerLabels.addActionListener(vis);
		smallerLabels.setActionCommand("Smaller Labels");
        smallerLabels.setToolTipText("Smaller Labels");
		
		JButton resetLabels = new JButton("Reset Labels");
        resetLabels.addActionListener(vis);
		resetLabels.setActionCommand("Reset Label Height");
        resetLabels.setToolTipText("Original Size Labels");
		

		// add JMenus to menuBar
		this.add(File);
		this.add(Desktop);
		this.add(Window);
		this.add(Graph);
		this.add(Options);
		this.add(Help);
		this.add(Spacer);
		this.add(resize);
		this.add(Spacer2);
        	this.add(biggerLabels);
        	this.add(smallerLabels);
	
		this.add(resetLabels);
        this.add(Spacer3);
		this.add(quicklook);
 		
		// load File menu
		// Load File... menu with SubMenu
		JMenuItem netCdfFile = new JMenuItem("netCDF file");
		netCdfFile.addActionListener(vis);
		JMenuItem markupFile = new JMenuItem("ElVis Mark-Up Language file");
		markupFile.addActionListener(vis);
		JMenuItem gnuplotFile = new JMenuItem("gnuplot file");
		gnuplotFile.addActionListener(vis);
		JMenuItem imageSequence = new JMenuItem("Image sequence");
		imageSequence.addActionListener(vis);
		JMenuItem graphWindowFile = new JMenuItem("GraphWindow file");
		graphWindowFile.addActionListener(vis);
		JMenuItem xyFile = new JMenuItem("xy file");
		xyFile.addActionListener(vis);
		JMenuItem netCdfSequence = new JMenuItem("netCDF sequence");
		netCdfSequence.addActionListener(vis);
		
		// The load submenu is always built, but it is attached to File only in application mode.
		loadSubMenu = new JMenu("Load File...");

        loadSubMenu.add(netCdfFile);
        loadSubMenu.add(markupFile);
        loadSubMenu.add(gnuplotFile);
        loadSubMenu.add(imageSequence);
        loadSubMenu.add(graphWindowFile);
		loadSubMenu.add(xyFile);
		loadSubMenu.add(netCdfSequence);		
        // loadURL and monitorSwim are fields, so only their listeners are attached here; they are
        // placed on File further down.
        loadURL.addActionListener(vis);
        monitorSwim.addActionListener(vis);

		JMenuItem saveAll  = new JMenuItem("Save All");
		saveAll.addActionListener(vis);
		JMenuItem print  = new JMenuItem("Print");
		print.addActionListener(vis);		
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(vis);

		
		// Window and Desktop menu values
        JMenuItem newGraphFrame = new JMenuItem("New GraphFrame");
		newGraphFrame.addActionListener(vis);
		
		JMenuItem maxiFill  = new JMenuItem("Maximize & Fill");
		maxiFill.addActionListener(vis);
		
		JMenuItem fitScopePanel = new JMenuItem("Fit Scope Panel");
		fitScopePanel.addActionListener(vis);
		JMenuItem resetScopePanel = new JMenuItem("Reset Scope Panel");
		resetScopePanel.addActionListener(vis);		
		
		JMenuItem fitGraph = new JMenuItem("Fit Graph");
		fitGraph.addActionListener(vis);
		JMenuItem fillGraphs = new JMenuItem("Fill Graphs");
		fillGraphs.addActionListener(vis);
		JMenuItem addRow = new JMenuItem("Add Row");
		addRow.addActionListener(vis);
		JMenuItem addColumn = new JMenuItem("Add Column");
		addColumn.addActionListener(vis);		 	
		collectorOn.addActionListener(vis);		
		collectorOff.addActionListener(vis);		
		
		JMenuItem duplicate = new JMenuItem("Duplicate");
		duplicate.addActionListener(vis);		
		fxtofxi.addActionListener(vis);		

		JMenuItem netcdfPanel = new JMenuItem("Show NetCDF Panel");
		netcdfPanel.addActionListener(vis);
		JMenuItem save  = new JMenuItem("Save");
		save.addActionListener(vis);
		JMenuItem tile  = new JMenuItem("Tile");
		tile.addActionListener(vis);
		JMenuItem hide  = new JMenuItem("Hide");
		hide.addActionListener(vis);
		JMenuItem show  = new JMenuItem("Show");
		show.addActionListener(vis);
		JMenuItem close  = new JMenuItem("Close All");
		close.addActionListener(vis);
		
		rplot.addActionListener(vis);
		cstate.addActionListener(vis);		
		fbm.addActionListener(vis);		
		transp.addActionListener(vis);		
		functionFactory.addActionListener(vis);		
        numpy.addActionListener(vis);
        localNumpy.addActionListener(vis);
        balloon.addActionListener(vis);
        pest.addActionListener(vis);
        lmhd.addActionListener(vis);
		
		// Graph menu values
        JMenuItem selectAll = new JMenuItem("Select All");
		selectAll.addActionListener(vis);
		JMenuItem unselectAll = new JMenuItem("Unselect All");
		unselectAll.addActionListener(vis);
		
		// autoscale SubMenu
		JMenu autoScale = new JMenu("Autoscale");
		// The two-argument constructor sets a mnemonic key, X, Y and A here, so each item can be
		// picked by key while the Autoscale submenu is open.
		JMenuItem autoScaleX = new JMenuItem("Autoscale X", KeyEvent.VK_X);
		autoScaleX.addActionListener(vis);
		autoScale.add(autoScaleX);
		JMenuItem autoScaleY = new JMenuItem("Autoscale Y", KeyEvent.VK_Y);
		autoScaleY.addActionListener(vis);	
		autoScale.add(autoScaleY);
		JMenuItem autoScaleXY = new JMenuItem("Autoscale X-Y", KeyEvent.VK_A);
		autoScaleXY.addActionListener(vis);
		autoScale.add(autoScaleXY);
		JMenuItem equalXY = new JMenuItem("Equal X-Y");
		equalXY.addActionListener(vis);
		autoScale.add(equalXY);		
		
		
		JMenuItem applyScaleAll = new JMenuItem("Apply Scale All");
		applyScaleAll.addActionListener(vis);
		
		JMenuItem legendOnOff = new JMenuItem("Legend On/Off");
		legendOnOff.addActionListener(vis);

		JMenuItem openWhiteBoard = new JMenuItem("Whiteboard...");
		openWhiteBoard.addActionListener(vis);
		
        JMenuItem editor = new JMenuItem("Editor...");
		editor.addActionListener(vis);
		
		JMenuItem nstxTree = new JMenuItem("NSTX Web Tools");
		nstxTree.addActionListener(vis);
		

        // Help menu values
        JMenuItem content = new JMenuItem("Content");
		content.addActionListener(vis);
		JMenuItem about = new JMenuItem("About");
		about.addActionListener(vis);
		JMenuItem whatsNew = new JMenuItem("What's new");
		whatsNew.addActionListener(vis);		
        JMenuItem elvis = new JMenuItem("Elvis Website");
		elvis.addActionListener(vis);
        
        // Options menu values
		JMenuItem lookAndFeel = new JMenuItem("Look and Feel");
		lookAndFeel.addActionListener(vis);
        
		// application-only submenus
		clearSubMenu = new JMenu("Clear"); // SubMenu
		deleteSubMenu = new JMenu("Delete"); // SubMenu
		layoutSubMenu = new JMenu("Layout"); // SubMenu		


		// Clear SubMenu items
		clearCell = new JMenuItem("Clear Cell");
		clearCell.addActionListener(vis);
		clearRow = new JMenuItem("Clear Row");
		clearRow.addActionListener(vis);
		clearColumn = new JMenuItem("Clear Column");
		clearColumn.addActionListener(vis);
		clearAll = new JMenuItem("Clear All");
		clearAll.addActionListener(vis);		
		// Delete SubMenu items
		deleteRow = new JMenuItem("Delete Row");
		deleteRow.addActionListener(vis);
		deleteColumn = new JMenuItem("Delete Column");
		deleteColumn.addActionListener(vis);	
		// Layout SubMenu items
		JMenuItem gridLayout = new JMenuItem("Grid Layout");
		gridLayout.addActionListener(vis);

		// Filmstrip SubMenu
		JMenu filmstripLayout = new JMenu("Filmstrip Layout");
		JMenuItem filmstripTopLayout = new JMenuItem(FILMSTRIP_LAYOUT_TOP);
		filmstripTopLayout.addActionListener(vis);
		JMenuItem filmstripBottomLayout = new JMenuItem(FILMSTRIP_LAYOUT_BOTTOM);
		filmstripBottomLayout.addActionListener(vis);
		JMenuItem filmstripLeftLayout = new JMenuItem(FILMSTRIP_LAYOUT_LEFT);
		filmstripLeftLayout.addActionListener(vis);
		JMenuItem filmstripRightLayout = new JMenuItem(FILMSTRIP_LAYOUT_RIGHT);
		filmstripRightLayout.addActionListener(vis);

		
		// add JMenuItems ----------------------------------------------
		// add to File and Desktop menus
		File.add(this.loadURL);
		Desktop.add(tile);
		Desktop.add(hide);
		Desktop.add(show);
		
		// add to File menu
	    if (ElVis.application) {
	    	File.add(this.loadSubMenu);
	    }
        File.add(this.monitorSwim);        
	    if (ElVis.application) {
		    File.add(saveAll);
		    File.add(print);
		    File.add(exit);
		    Desktop.add(close);
	    }	
	    
	    // add to desktop menu
	    Desktop.add(editor);
        Desktop.add(openWhiteBoard);
        // The separator splits Tile, Hide, Show, Close All, Editor and Whiteboard from the tool
        // launchers that follow.
        Desktop.add(new JSeparator());
        Desktop.add(this.cstate);
        Desktop.add(this.fbm);        
	    Desktop.add(this.functionFactory);
	    Desktop.add(this.lmhd);
	    Desktop.add(nstxTree);	    
	    Desktop.add(this.rplot);	    
	    Desktop.add(this.transp);	 
	    Desktop.add(this.numpy);
	    Desktop.add(this.localNumpy);
	    Desktop.add(this.balloon);
	    Desktop.add(this.pest);

		// Window menu
		Window.add(newGraphFrame);		
		Window.add(maxiFill);
		Window.add(fitGraph);
		Window.add(fillGraphs);
		Window.add(fitScopePanel);
		Window.add(resetScopePanel);
		Window.add(duplicate);
		Window.add(this.fxtofxi);
		
		// Adding and saving rows and columns, the NetCDF panel, the collector items and the Clear,
		// Delete and Layout submenus appear only in application mode.
		if (ElVis.application) {
	        Window.add(addRow);
	        Window.add(addColumn);     
	        Window.add(netcdfPanel);                
			Window.add(this.collectorOn);
			Window.add(this.collectorOff);
	        Window.add(save);
	        
	        // build Clear, Delete and Layout submenus
    		clearSubMenu.setMnemonic(KeyEvent.VK_C);
        	deleteSubMenu.setMnemonic(KeyEvent.VK_D);
        	layoutSubMenu.setMnemonic(KeyEvent.VK_L);
			clearSubMenu.add(this.clearCell);
			clearSubMenu.add(this.clearRow);
			clearSubMenu.add(this.clearColumn);
			clearSubMenu.add(this.clearAll);        
        	deleteSubMenu.add(this.deleteRow);
        	deleteSubMenu.add(this.deleteColumn);
        	layoutSubMenu.add(gridLayout);        
			filmstripLayout.add(filmstripTopLayout);
			filmstripLayout.add(filmstripBottomLayout);
			filmstripLayout.add(filmstripLeftLayout);
			filmstripLayout.add(filmstripRightLayout);        	        	
        	// The filmstrip choices form a nested submenu placed after Grid Layout inside Layout.
        	layoutSubMenu.add(filmstripLayout);	        
	        Window.add(this.clearSubMenu);
	        Window.add(this.deleteSubMenu);
	        Window.add(this.layoutSubMenu);
		}

        Graph.add(selectAll);
		Graph.add(unselectAll);
		Graph.add(autoScale);	
		Graph.add(applyScaleAll);
		Graph.add(legendOnOff);
		
		Options.add(lookAndFeel);		
        
		Help.add(content);
		Help.add(about);
		Help.add(whatsNew);
        Help.add(elvis);
	}
	
	/**
	 * Takes the load submenu, URL browsing, several Desktop launchers, Fx -> Fxi and the collector
	 * items back off their menus; the same entries are removed whatever string is passed. Each
	 * removal targets the menu the constructor added that item to, so moving an item to another
	 * menu needs the matching change here.
	 */
	public void adjust(String application) {
		File.remove(loadSubMenu);
		File.remove(loadURL);
		Desktop.remove(rplot);
		Desktop.remove(cstate);
		Desktop.remove(fbm);
		Desktop.remove(transp);
		Desktop.remove(balloon);
		Desktop.remove(pest);
		Window.remove(fxtofxi);
		Window.remove(collectorOn);
		Window.remove(collectorOff);
	}
}
