/*
 * Internal frame that holds a balloon run panel and its history in two tabs, and relays NetCDF
 * events to registered listeners. The BalloonPanel is given this frame and calls fireNetCDFEvent
 * on it. That call delivers the event synchronously to each NetCDFEventListener added through
 * addNetCDFEventListener, on whichever thread makes the call.
 */
package sv.service;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.EventListenerList;

import sv.graph.event.NetCDFEvent;
import sv.graph.event.NetCDFEventListener;

public class BalloonFrame extends JInternalFrame {

	private static final long serialVersionUID = -5957587987698774609L;

	protected EventListenerList	listenerList = new EventListenerList();

	//---------------------------------------------------------------------
	// Constructor
	//---------------------------------------------------------------------
	public BalloonFrame( String title, JDesktopPane desktopPane ,String pshrS, 
						 String userS, String servletS, String fwrServletS ) {

		// The flags make the frame resizable and iconifiable, but not closable or maximizable.
		super(title, true, false, false, true );
		setSize( 480, 750 );
		//
		//  Create the WorkPanel whether plasma state already exists or not.
		//
		BalloonPanel balloonPanel = new BalloonPanel( desktopPane, pshrS, userS
				,servletS, fwrServletS, this );
		// History Panel
		HistoryPanel historyPanel = new HistoryPanel( "Balloon", fwrServletS, 
				userS, pshrS, balloonPanel  );
		
		// The panel is built before the history panel because HistoryPanel receives it as an
		// argument.
		JTabbedPane tabPane = new JTabbedPane(JTabbedPane.TOP);
		tabPane.addTab("Current", balloonPanel);
		tabPane.addTab("History", historyPanel);
		getContentPane().add(tabPane);
		
	}
	
	
	//---------------------------------------------------------------------
	// Additional methods to process events passed to CDFPanels
	//---------------------------------------------------------------------
	public void addNetCDFEventListener( NetCDFEventListener listener ) {
		listenerList.add( NetCDFEventListener.class, listener );
	}

	public void removeNetCDFEventListener( NetCDFEventListener listener ) {
		listenerList.remove( NetCDFEventListener.class, listener );
	}

	public void fireNetCDFEvent( NetCDFEvent event ) {
		Object[]	listeners = listenerList.getListenerList();

		// EventListenerList keeps class and listener pairs in one array, so even slots hold the
		// class and odd slots hold the listener. Stepping by two and comparing the class skips
		// listeners registered under other types.
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == NetCDFEventListener.class) {
				((NetCDFEventListener) listeners[i + 1]).netCDFEventOccurred( event );
				}
			}
	}
	
}
