package sv.service;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.DefaultEditorKit;

import sv.cppgservlet.CPPGRequest;

/**
 * Polls a log file through the servlet every three seconds until a given exit line appears; the
 * polling thread ends when the internal frame holding the panel is closed.
 */
public class StatusPanel extends JPanel implements Runnable {
    public  JTextArea            ta;
    public  CPPGRequest request;
    public  CPPGRequest remoteReq;
    public  Thread               init;

    private boolean  alive = true;
    private boolean  deleteAtStart = false;

    private String   monitorFile = null;
    private String   exitLine;
    private String   username;
    private String   sourceS;
    private boolean  getRemote = false;
    

    public StatusPanel(int columns) {
		// Polling starts in the constructor. The daemon flag keeps this thread from holding the
		// JVM open.
		init = new Thread(this);
		init.setDaemon(true);
  
		ta = new JTextArea(50, columns);
		ta.setLineWrap(false);
		ta.setEditable(false);
		ta.addMouseListener (new MouseAdapter () {
            public void mousePressed (MouseEvent e) {
            	if (e.getButton() == MouseEvent.BUTTON3) {
		            JPopupMenu menu = new JPopupMenu ();
		            JMenuItem cut = new JMenuItem (new DefaultEditorKit.CutAction ());
		            cut.setText ("Cut");
		            menu.add (cut);
		            JMenuItem copy = new JMenuItem (new DefaultEditorKit.CopyAction ());
		            copy.setText ("Copy");
		            menu.add (copy);
		            JMenuItem paste = new JMenuItem (new DefaultEditorKit.PasteAction ());
		            paste.setText ("Paste");
		            menu.add (paste);
		            menu.show (e.getComponent (), e.getX (), e.getY ());
            	}
          	}
        });

		this.setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(ta);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(new Dimension(415, 10 * columns));
		this.add(scrollPane, BorderLayout.CENTER);
		TitledBorder statusBorder = BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Status");
        statusBorder.setTitleColor(Color.blue);
        setBorder(statusBorder);

        //  Start monitoring via the run method
        init.start();
    }
    
    /**
     * Sets exitLine at the same time as monitorFile. The loop only reads exitLine once monitorFile
     * is non-null.
     */
    public void setRun(CPPGRequest r, String f, String elS, boolean deleteOutInputs, String userS) {
    	request = r;
    	monitorFile = new String(f);
    	username = new String(userS);
    	getRemote = false;
    	System.out.println("StatusPanel::setRun monFile = " + f);
    	//  Use a line to signal that this run has terminated.  The line is a literal.
    	exitLine = new String(elS);
    	deleteAtStart = deleteOutInputs;
    	if (deleteAtStart) {
    		request.deleteFile(username, monitorFile);
    	}
    }
    /**
     * Call after setRun, because the copy request reuses that servlet. The username passed on must
     * be at least three characters long.
     */
    public void setRemoteSource(String sS) {
    	sourceS = new String(sS);
    	// remoteReq exists before getRemote lets the polling thread use it.
    	remoteReq = new CPPGRequest(request.getServlet());
    	getRemote = true;
    	
    }

    public void run() {
	  //  Every three seconds get the current file through the back end servlet
	  //  and show it
	  for (;;) {
		// A closed frame is not shown again, so its panel stops polling for good.
		JInternalFrame frame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, this);
		if (frame != null && frame.isClosed()) return;
        if (alive && monitorFile != null) {
        	String statusSoFar;
	    	if (getRemote) {
	    		remoteReq.copyRemoteFile(sourceS, monitorFile, username.substring(3));
	    	}
	    	statusSoFar = request.getFile(monitorFile).stringValue();
	    	// An empty reply leaves the previous text on screen.
	    	if (statusSoFar.length() > 0)
	    	{
	    		ta.setText(statusSoFar);
	    		// Moving the caret to the end scrolls to the newest output.
	    		ta.setCaretPosition(ta.getText().length());
	    	}
	    	
	    	try {
                Thread.sleep(3000);
	    	} catch (Exception e) {
                    System.out.println("Woke up early");
	    	}
	    	//  Exit line signals that job has terminated
	    	if (ta.getText().contains(exitLine)) {
	    		setEnabled(false);
	    		alive = false;
	    	}
        } else {
        	try {
        		Thread.sleep(3000);
	    	} catch (Exception e) {
	    		System.out.println("Woke up early");
			}
        }
	  }	
}

    /**
     * Restarts polling after setRun or after an exit line was seen.
     */
    public void commence() {
   		ta.setText("Starting to monitor " + monitorFile + " ...");
   		ta.setCaretPosition(ta.getText().length());
   		alive = true;
   		return;
    }
    
    public void stopMonitoring() {
    	alive = false;
    	return;
    }
    
    /**
     * Does a single fetch outside the polling loop, for example to show the final state.
     */
    public void oneMore() {
    	String statusSoFar;
   		statusSoFar = request.getFile(monitorFile).stringValue();
    	if (statusSoFar.length() > 0)
    	{
    		ta.setText(statusSoFar);
    		ta.setCaretPosition(ta.getText().length());
    	}

    }
}
