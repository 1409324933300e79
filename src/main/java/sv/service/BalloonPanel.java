/*
 * Swing panel that drives a balloon workflow. Input comes either from a retrieved TRANSP run or
 * from an imported plasma state or GEQ file; the user then refines the equilibrium, then runs
 * balloon. Each step reserves or reuses a run number, points the status panel at a log file and
 * calls a servlet through CPPGRequest. On success it enables the next button and fires the shared
 * NetCDFEvent through the owning BalloonFrame, carrying the URL of the produced file. Long steps
 * run in SwingWorkers and post their UI changes back to the event thread.
 */
package sv.service;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingworker.SwingWorker;

import sv.cppgservlet.CPPGRequest;
import sv.graph.event.NetCDFEvent;

/**
 * BalloonPanel contains the panel for ImportPanel which lets the user choose
 * between retrieving a netCDF file or if the file exists on the local machine
 * then it will add the URL to the text field.
 */

public class BalloonPanel extends JPanel implements ActionListener {

	private JDesktopPane desktopPane;
	private String pshrS;
	private String userS;
	private String servletS;
	private String fwrServletS;

	private JLabel blankL = new JLabel("   ");

	private JLabel blank2L = new JLabel("   ");

	private JLabel blank3L = new JLabel("   ");

	public JButton refineB = new JButton("Refine Equilibrium");

	// Balloon Button
	public JButton balloonB = new JButton("Balloon");

	/**
	 * Built with this panel and the frame. Its checkInputs gates the retrieve command, and
	 * RetrieveWorker calls its retrieve to import the run through the main servlet.
	 */
	public GetTranspPanel transpPanel;

	/**
	 * Run number shared across steps. The retrieve worker or the Plasma and GEQ commands set it,
	 * and the refine and balloon workers read it to build their file paths and URLs.
	 */
	public String runNumberS;

	/**
	 * One event, with refineB as its source, is reused for every firing. Only its URL is
	 * overwritten each time, so it carries whichever URL was set last.
	 */
	public NetCDFEvent netCDFEvent;
	private BalloonFrame balloonFrame;

	public JTextField runTF;

	public JTextArea ta;

	/**
	 * Holds the latest request made on the fwr servlet; the import commands and the refine and
	 * balloon workers each reassign it.
	 */
	public CPPGRequest request;

	public StatusPanel statusPanel;

	public ImportPanel importPanel;

	//---------------------------------------------------------------------
	// Constructor
	//---------------------------------------------------------------------
	public BalloonPanel(JDesktopPane desktopPane, String pshrS, String userS,
			String servletS, String fwrServletS, BalloonFrame balloonFrame) {

		// Copy the variables that will be needed by the methods
		this.desktopPane = desktopPane;
		this.pshrS = pshrS;
		this.userS = userS;
		this.servletS = new String(servletS);
		this.fwrServletS = new String(fwrServletS);
		this.balloonFrame = balloonFrame;
		
		transpPanel = new GetTranspPanel(this, balloonFrame);
		System.out.println("BalloonPanel " + transpPanel);
		importPanel = new ImportPanel("Import File", "Plasma State", "GEQ File       ",
				this);

		// balloonPanel() creates netCDFEvent, so it must run before any command that fires the
		// event.
		JPanel workPanel = balloonPanel();
		System.out.println("BalloonPanel workPanel = " + workPanel);
		statusPanel = new StatusPanel(30);

		JPanel stackPanel = new JPanel();
		// Children are stacked top to bottom in the order they are added: retrieve, import, run
		// buttons, then status.
		stackPanel.setLayout(new BoxLayout(stackPanel, BoxLayout.Y_AXIS));
		stackPanel.add(transpPanel);
		stackPanel.add(blankL);
		stackPanel.add(importPanel);
		stackPanel.add(blank2L);
		stackPanel.add(workPanel);
		stackPanel.add(blank3L);
		stackPanel.add(statusPanel);

		add(stackPanel);

	}

	//---------------------------------------------------------------------
	// Panel to show the run status
	//---------------------------------------------------------------------
	private JPanel balloonPanel() {

		// Refine stays disabled until an Import command or a successful retrieve, and balloon
		// stays disabled until a refine returns 1. This keeps the steps in order.
		refineB.setEnabled(false);
		refineB.addActionListener(this);
		netCDFEvent = new NetCDFEvent(refineB);
		
		balloonB.setEnabled(false);
		balloonB.addActionListener(this);

		JPanel internalPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15,
				5));
		internalPanel.add(refineB);
		internalPanel.add(balloonB);
		
		JPanel runNumberPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
		// Shows the run directory prefix for this pshrS; the run number field after it is filled
		// in by code, not typed by the user.
		runNumberPanel.add(new JLabel("/p/fgweb/balloon/" + pshrS + "/"));
		runTF = new JTextField("", 6);
		runTF.setEditable(false);
		runNumberPanel.add(runTF);

		JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
		outerPanel.add(internalPanel);
		outerPanel.add(runNumberPanel);
		TitledBorder titledBorder = BorderFactory.createTitledBorder(
				BorderFactory.createRaisedBevelBorder(), "Run");
		titledBorder.setTitleColor(Color.blue);
		outerPanel.setBorder(titledBorder);

		return outerPanel;

	} // balloonPanel

	//---------------------------------------------------------------------
	// Action Listener that looks at which button is pressed and takes the
	// appropriate action.
	//---------------------------------------------------------------------
	public void actionPerformed(ActionEvent e) {

  		// Dispatch is on the action command string. If a retrieve fails checkInputs, no other
  		// branch matches its command, so nothing happens.
  		if ( (e.getActionCommand().equals("Retrieve TRANSP Run"))
  				&& ( transpPanel.checkInputs() == true )) {
  			new RetrieveWorker().execute();
  		}
		else if ( ( e.getActionCommand().equals("Import"))){
				// Import only enables refining and makes no request itself.
				refineB.setEnabled(true);
		}
		else if ( ( e.getActionCommand().equals("Refine Equilibrium"))) {
				new RefineWorker().execute();
		}
		else if ( ( e.getActionCommand().equals("Balloon"))) {
				new BalloonWorker().execute();
		}
		else if ( ( e.getActionCommand().equals("Plasma"))) {
			// This branch runs on the event thread, so these servlet calls block the UI until they
			// return. A new run number is reserved on the fwr servlet and shown, then the file
			// named in importTF is imported into that run through the main servlet. For pshrS "ab"
			// and run "7", the fired URL ends in balloon/ab/7/plasma.cdf.
			request = new CPPGRequest( fwrServletS );
			// Request a new runID
			request.initUser( userS, "balloon", pshrS );
			runNumberS = request.getNextRunID( userS, "balloon");
			runTF.setText( runNumberS );	
			CPPGRequest importPSFileRequest = new CPPGRequest( servletS );
			importPSFileRequest.importPlasmaStateFile(importPanel.importTF.getText(), 
					                        userS, pshrS, "balloon", runNumberS);	
			// The import leaves its plasma state in the new run's plasma.cdf.
			netCDFEvent.setURL( "http://files.example/fgweb/balloon/" + pshrS + "/" + 
					runNumberS + "/plasma.cdf" );
			balloonFrame.fireNetCDFEvent(netCDFEvent);
		}
		else if ( ( e.getActionCommand().equals("GEQ"))) {
			// Same sequence as the Plasma branch, but it imports a GEQ file; the fired URL still
			// names plasma.cdf in the new run directory.
			request = new CPPGRequest( fwrServletS );
			// Request a new runID
			request.initUser( userS, "balloon", pshrS );
			runNumberS = request.getNextRunID( userS, "balloon");
			runTF.setText( runNumberS );	
			CPPGRequest importGEQFileRequest = new CPPGRequest( servletS );
			importGEQFileRequest.importGEQFile(importPanel.importTF.getText(), 
					                        userS, pshrS, "balloon", runNumberS);	
			netCDFEvent.setURL( "http://files.example/fgweb/balloon/" + pshrS + "/" + 
					runNumberS + "/plasma.cdf" );
			balloonFrame.fireNetCDFEvent(netCDFEvent);
		}
		
	}

	public void fireNetcdf ( NetCDFEvent event) {
		// Passes an event straight to the owning frame, which notifies its NetCDF listeners.
		balloonFrame.fireNetCDFEvent(event);
	}

	//---------------------------------------------------------------------
	// SwingWorker class to retrieve a run
	//---------------------------------------------------------------------
	private class RetrieveWorker extends SwingWorker<Void, Void> {

		/**
		 * Reserves a run number, then has the status panel watch that run's trxpl.out under
		 * el_<user>, passing trxpl_done, before retrieve is called. Refine is enabled only if
		 * retrieve returns true. UI changes go through invokeLater because this runs off the event
		 * thread.
		 */
		protected Void doInBackground() {
			CPPGRequest request = new CPPGRequest(fwrServletS);
			request.initUser(userS, "balloon", pshrS);
			runNumberS = request.getNextRunID(userS, "balloon");
			// The lambda reads runNumberS when it runs, not when it is posted.
			SwingUtilities.invokeLater(() -> runTF.setText(runNumberS));
						
			String fileS;
			fileS = new String("/p/fgweb/balloon/el_" + userS + "/"
					+ runNumberS + "/trxpl.out");
			CPPGRequest runRequest = new CPPGRequest(fwrServletS);

			statusPanel.setRun( runRequest, fileS, "trxpl_done", true, "el_" + userS);
			SwingUtilities.invokeLater(statusPanel::commence);
			if (transpPanel.retrieve(servletS, userS, pshrS, "balloon", runNumberS) == true) {
				SwingUtilities.invokeLater(() -> refineB.setEnabled(true));
			}
			return null;
		}
	}
	
	
	//---------------------------------------------------------------------
	// SwingWorker class to refine a netCDF
	//---------------------------------------------------------------------
	private class RefineWorker extends SwingWorker<Void, Void> {

		/**
		 * Watches goequ.out in the run's el_<user> directory, then runs the solver through the
		 * main servlet. Any result other than 1 fires nothing and leaves balloon disabled.
		 */
		protected Void doInBackground() {
				request = new CPPGRequest( fwrServletS );

				String fileS = new String( "/p/fgweb/balloon/el_" + userS + 
								             "/" + runNumberS + "/goequ.out"   );
			statusPanel.setRun( request, fileS, 
				    "file descriptor", true, "el_" + userS );
			SwingUtilities.invokeLater(statusPanel::commence);
			CPPGRequest refineRequest = new CPPGRequest( servletS );
			int	valid = refineRequest.runJSolver( userS, "balloon", pshrS, runNumberS );
			
			if ( valid == 1 ) {
				// On the event thread, as are the listeners and buttons.
				SwingUtilities.invokeLater(() -> {
					netCDFEvent.setURL( "http://files.example/fgweb/balloon/" + pshrS + "/" + 
							runNumberS + "/refined.cdf" );
					balloonFrame.fireNetCDFEvent( netCDFEvent );
					balloonB.setEnabled(true);
					statusPanel.stopMonitoring();
					statusPanel.oneMore();
				});
			}
			return null;
		}

	}
	

	//---------------------------------------------------------------------
	// SwingWorker class to balloon
	//---------------------------------------------------------------------
	private class BalloonWorker extends SwingWorker<Void, Void> {

		/**
		 * Same pattern as RefineWorker. It watches <run>/<run>.log (for run 42, .../42/42.log)
		 * and, on a result of 1, fires the balloon.cdf URL.
		 */
		protected Void doInBackground() {
				request = new CPPGRequest( fwrServletS );

				String fileS = new String( "/p/fgweb/balloon/el_" + userS + 
								             "/" + runNumberS + "/" + runNumberS + ".log" );
			statusPanel.setRun( request, fileS, "file descriptor", true, "el_" + userS );
			SwingUtilities.invokeLater(statusPanel::commence);
			CPPGRequest refineRequest = new CPPGRequest( servletS );
			int	valid = refineRequest.runBalloon( userS, "balloon", pshrS, runNumberS );
			
			if ( valid == 1 ) {
				SwingUtilities.invokeLater(() -> {
					netCDFEvent.setURL( "http://files.example/fgweb/balloon/" + pshrS + "/" + 
							runNumberS + "/balloon.cdf" );
					balloonFrame.fireNetCDFEvent( netCDFEvent );
					statusPanel.stopMonitoring();
					statusPanel.oneMore();
				});
			}
			return null;
		}

	}

	
} // BalloonPanel
