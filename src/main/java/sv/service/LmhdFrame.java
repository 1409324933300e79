/*
 * Hosts an LMHD run panel and its run history as "Current" and "History" tabs of an internal
 * frame, and passes each NetCDFEvent to the listeners registered on the frame. The panel is given
 * this frame and the history panel is given the panel, so both are built before the tabs are
 * added.
 */
package sv.service;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.EventListenerList;

import sv.graph.ElVis;
import sv.graph.event.NetCDFEvent;
import sv.graph.event.NetCDFEventListener;

public class LmhdFrame extends JInternalFrame {
	private static final long serialVersionUID = -5957587987698774609L;
	protected EventListenerList listenerList = new EventListenerList();
    
	public LmhdFrame(String str, JDesktopPane desktop, String dirS, String pshrS,
			String servletS, String usernameS, ElVis ev) {
		// The frame can be resized and iconified, but not closed or maximized.
		super(str, true, false, false, true);
		setSize(480, 850);

		LmhdPanel lmhdPanel = new LmhdPanel(desktop, dirS, pshrS, servletS, usernameS,this, ev);
		CodeHistoryPanel lmhdHistoryPanel = new CodeHistoryPanel("LMHD", servletS, usernameS, pshrS, dirS, lmhdPanel);


		JTabbedPane eqdskTab = new JTabbedPane(JTabbedPane.TOP);
		eqdskTab.addTab("Current", lmhdPanel);
		eqdskTab.addTab("History", lmhdHistoryPanel);
		getContentPane().add(eqdskTab);
	}
	
    public void addNetCDFEventListener(NetCDFEventListener listener) {
        listenerList.add(NetCDFEventListener.class, listener);
    }

    public void removeNetCDFEventListener(NetCDFEventListener listener) {
        listenerList.remove(NetCDFEventListener.class, listener);
    }
    
	public void fireNetCDFEvent(NetCDFEvent vnfe) {
        // getListenerList returns class and listener pairs in the order they were added, so even
        // indexes hold the class and i+1 holds its listener.
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i+=2) {
            if (listeners[i]==NetCDFEventListener.class) {
                ((NetCDFEventListener)listeners[i+1]).netCDFEventOccurred(vnfe);
            }
        }
    }	
	

}
