/*
 * Shows a Pest run panel and its run history as "Current" and "History" tabs of a 480 by 790
 * internal frame, and passes each NetCDFEvent to the listeners registered on the frame. PestPanel
 * is given this frame, and PestHistoryPanel is given the PestPanel, whose fireNetCDF it calls when
 * View is pressed.
 */
package sv.service;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.EventListenerList;

import sv.graph.event.NetCDFEvent;
import sv.graph.event.NetCDFEventListener;

public class PestFrame extends JInternalFrame {
	private static final long serialVersionUID = -5957587987698774609L;
	protected EventListenerList listenerList = new EventListenerList();
    
	public PestFrame(String str, JDesktopPane desktop, String pshrS, String usernameS, String dirS, String servletS) {
		super(str, true, false, false, true);
		setSize(480, 790);

		PestPanel pestPanel = new PestPanel(desktop, pshrS, usernameS, dirS, servletS, this);
		// Building the history panel loads the run list from the server at once, because its
		// constructor calls update.
		PestHistoryPanel pestHistoryPanel = new PestHistoryPanel("Pest", servletS, 
				usernameS, pshrS, pestPanel);

		JTabbedPane eqdskTab = new JTabbedPane(JTabbedPane.TOP);
		eqdskTab.addTab("Current", pestPanel);
		eqdskTab.addTab("History", pestHistoryPanel);

		getContentPane().add(eqdskTab);
	}
	
    public void addNetCDFEventListener(NetCDFEventListener listener) {
        listenerList.add(NetCDFEventListener.class, listener);
    }

    public void removeNetCDFEventListener(NetCDFEventListener listener) {
        listenerList.remove(NetCDFEventListener.class, listener);
    }
    
	public void fireNetCDFEvent(NetCDFEvent vnfe) {
        // Listeners are stored as class and listener pairs, so the loop steps by two and casts the
        // entry after each matching class.
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i+=2) {
            if (listeners[i]==NetCDFEventListener.class) {
                ((NetCDFEventListener)listeners[i+1]).netCDFEventOccurred(vnfe);
            }
        }
    }	
	
}
