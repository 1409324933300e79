/*
 * Swing panel with a bold, read-only text area that asks whether to download a newer release of
 * the program named in Launcher.programName.
 */
package sv.service;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

class QueryPanel extends JPanel{
	

	private static final long serialVersionUID = -443054861304029301L;
	JTextArea ta; 
	
	QueryPanel(){
		super();
		ta=new JTextArea();
		add(ta);
        ta.setText("   There is a new release of "+Launcher.programName+" available!   \n"+
        		   "   Would you like to download it now?");
		ta.setEditable(false);
		Font font = new Font("Serif", Font.BOLD, 12);
		ta.setFont(font);  
		setBorder(BorderFactory.createEtchedBorder());
	}

}
