/*
 * Frame that shows the changelog page in a WebPanel with Yes and No buttons, asking whether to
 * update. display creates the window on the event thread through ChRunnable. It then polls from
 * the calling thread every 100 ms until a button sets ret, disposes the window and returns 0 for
 * Yes or 1 for No. If display were called on the event thread, the frame would never be created
 * and the loop would never end.
 */
package sv.service;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Simple window for displaying the changelog. 
 * Also allows user to either perform or skip update
 */
public class ChangelogWindow extends javax.swing.JFrame implements ActionListener
{
    static final long serialVersionUID = -13498719413L;
  	public  WebPanel	pf;
  	
  	JFrame jf;
  	
	QueryPanel qp;
	boolean keepRunning = true;
	/**
	 * Stays -1 until a button is pressed; ChRunnable.getRet reports it to the polling loop.
	 */
	int ret = -1;
	
	ChangelogWindow Chwindow; // A frame.

    private javax.swing.JButton noButton;
    private javax.swing.JButton yesButton;

    public ChangelogWindow() {
        try {
            initComponents();
        } catch (Exception e) {}
    }
    
    public static int display() {
    	ChRunnable disp = new ChRunnable();
        EventQueue.invokeLater(disp);
        
        // Interrupts are caught and ignored, so the loop keeps waiting.
        while (disp.getRet()==-1) {
        	try {Thread.sleep(100);} catch (InterruptedException e){}
        }
        
        disp.destroy();
        // Read after dispose, which does not reset ret, so the chosen value is returned.
        return disp.getRet();
     }
        
    /**
     * Maps the button label to the value that display returns.
     */
    public void actionPerformed ( ActionEvent event ) {
        keepRunning = false;
       	if ( event.getActionCommand().equals("Yes")) {
             ret = 0;
        } 
        else if ( event.getActionCommand().equals("No")) {  
           	ret = 1;
        }
    }

    private void initComponents() throws Exception {
        // A malformed address is read as a page that cannot be loaded: WebPanel says so and the
        // buttons are still shown.
        URL page = null;
        try { page = new URL(Launcher.downloadPath + Launcher.changeLog); } catch (MalformedURLException e) {}
        pf = new WebPanel( page, "title", true, true, true, true);
    
        qp = new QueryPanel( );
        yesButton = new javax.swing.JButton();
        noButton = new javax.swing.JButton();

        yesButton.addActionListener(this);
        noButton.addActionListener(this);

        // Closing the window ends the JVM, so display never returns a value in that case.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
       
        yesButton.setText("Yes");
        noButton.setText("No");

        qp.add( new JLabel("   "));  
        qp.add(yesButton);
        qp.add(noButton);
        
        JPanel jp = new JPanel ( new FlowLayout(FlowLayout.CENTER, 5, 5 ) );
        jp.add( qp );
        jp.add(pf);
        
        getContentPane().add(jp);
        setPreferredSize( new java.awt.Dimension( 650, 650) );
        // pack sizes the frame from the 650 by 650 preferred size set just before it.
        setTitle("New Version of ElVis");
        pack();

    }

    // Main method provided for stand alone test. 
    public static void main ( String [] argv ) {

    	System.out.println("Running ChangelogWindow:  " + display());

    }

}
