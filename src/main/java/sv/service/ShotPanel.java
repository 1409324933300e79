/*
 * Builds the panel where a user picks an EFIT source and a shot, fetches that shot's EFIT times
 * from a servlet into a one-column table, and plots the selected times. Get Times runs on the
 * event thread and fills the table and efitDir. Retrieve starts a background worker that reads the
 * selection, efitDir and the public run fields, and starts log monitoring. The worker then asks
 * the servlet to plot and fires one NetCDFEvent per time to the owning frame.
 */
package sv.service;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingworker.SwingWorker;

import sv.cppgservlet.CPPGRequest;
import sv.graph.DataExchange;
import sv.graph.event.NetCDFEvent;

public class ShotPanel extends JPanel 
  implements ActionListener
{
      private JDesktopPane desktopPane;
      public String userS;
      private String servletS;
      private String fwrServletS;
      private JComboBox sourceListCB;
      public JButton timesB, plotInputB, retrieveB;
      public String runNumberS;
      public NetCDFEvent netCDFEvent;
      private LmhdFrame lmhdFrame;
      public JTextField runTF, shotTF;
      public JTextArea ta;
      public CPPGRequest request;
      public StatusPanel statusPanel;
      public JTable timesT;
      public String efitDir;
      JTextField fileTF;
      /**
       * Column names shared by every times table model; its single entry makes each model one
       * column wide.
       */
      public String times[] = {"Times"};
      
      public ShotPanel(ActionListener a, LmhdFrame parent, String ss, String fs)
      {
    	// The buttons are created before makeShotPanel because that method registers this panel as
    	// the listener on timesB and lays it out.
    	timesB = new JButton("Get Times");
    	plotInputB = new JButton("Plot Input");
        servletS = ss;
        fwrServletS = fs;
        lmhdFrame = parent;
        add(makeShotPanel());
      }
      
      private JPanel makeShotPanel()
      {
          JLabel shotL = new JLabel("   Shot");
          shotTF = new JTextField("", 6);
          JLabel peqInL = new JLabel("Source");
          sourceListCB = new JComboBox();
          sourceListCB.addItem("NSTX EFIT");
          sourceListCB.setEnabled(true);
          sourceListCB.setEditable(false);
          sourceListCB.setSelectedIndex(0);

          JPanel grp1 = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5 ));
          timesB.addActionListener(this);
          
          grp1.add(peqInL); grp1.add(sourceListCB);
          grp1.add(shotL); grp1.add(shotTF);
          grp1.add(timesB);
                
          // Ten blank rows give the table its starting height before any times are fetched; only
          // the vector's size is used.
          Vector timesV = new Vector(10);
          for (int i = 0; i < 10; i++) {
        	  timesV.add("");
          }
          JPanel grp2 = createTimesPanel(timesV);
                
          JPanel grp3 = new JPanel();
          grp3.setLayout(new BoxLayout(grp3, BoxLayout.Y_AXIS));
          grp3.add(grp1); grp3.add(grp2);
          
          return grp3;    	  
      }
      
      private JPanel createTimesPanel(Vector timesV) {
          Object[][] rowData = new Object[timesV.size()][1];
          TimesTableModel model = new TimesTableModel(rowData, times);
          
          timesT = new JTable(model);
          timesT.setPreferredScrollableViewportSize(new Dimension(90, 180));
          timesT.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
          timesT.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
          timesT.setShowGrid(true);
          timesT.setShowHorizontalLines(true);
          timesT.setShowVerticalLines(true);
          // With the header removed, the EFIT Times label stands in for the column title.
          timesT.setTableHeader(null);

          timesT.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

          JScrollPane timesPane = new JScrollPane(timesT);
          timesPane.setPreferredSize(new Dimension(93, 150));
          
          JPanel grp = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5 ));
          JLabel tL = new JLabel("EFIT Times");
          retrieveB = new JButton("Retrieve");
          retrieveB.addActionListener(this);
          grp.add(tL); grp.add(timesPane); grp.add(retrieveB);
      	
          return grp;
      }

      class TimesTableModel extends DefaultTableModel {
  	    public TimesTableModel(Object data[][], Object names[]) {
  	 	  super(data, names);
  	    }      		
  	    
  	    /**
  	     * Every cell is editable, so a user can also type or change a time by hand before
  	     * plotting.
  	     */
  	    public boolean isCellEditable(int rowIndex, int colIndex) {
  	 	   return true;
  	    }
  	    
      }
      
      /**
       * Dispatches on the action command, which for these buttons is their label text, so renaming
       * a button label breaks the match.
       */
      public void actionPerformed(ActionEvent e) {
    	  
          //  Plot has been requested.  Call back end servlet to create plot.  
    	  //  Each selected time is turned into a NetCDFEvent, which is
    	  //  then fired.
    	  
          if(e.getActionCommand().equals("Retrieve"))          
          {
        	  PlotWorker plotWorker = new PlotWorker();
        	  plotWorker.execute();
          }

          //  Get Times has been requested.  

          if(e.getActionCommand().equals("Get Times"))
          {
        	  DataExchange dx = new CPPGRequest(servletS).getEfitTimes(shotTF.getText());
        	  //  The first n-1 elements in the DX are the times.  The last is the directory
        	  //  containing the EFIT data
        	  int size = dx.textV.size() - 1;
        	  Object[][] rowData = new Object[size][1];
              TimesTableModel model = new TimesTableModel(rowData, times);
              
              // A fresh model replaces the old one so the row count matches the new times exactly.
              timesT.setModel(model);         	  
              
              for (int i = 0; i < size; i++) {
            	  
                  String iTime = dx.textV.elementAt(i);
                  timesT.setValueAt(iTime, i, 0);        		  
        	  } 
              efitDir = new String(dx.textV.elementAt(size));
              System.out.println("efitDir = " + efitDir);
              
          }
                  return;
      }
      
      /**
       * Forwards an event to the owning frame; PlotWorker calls the frame directly instead.
       */
      public void fireNetCDF(NetCDFEvent ncdfe) {
          lmhdFrame.fireNetCDFEvent(ncdfe);    	  
      }

      /**
       * Runs off the event thread so the servlet calls do not freeze the panel.
       */
      private class PlotWorker extends SwingWorker<Void, Void> {

          @Override
          protected Void doInBackground() {
          	int[] selectedRows = timesT.getSelectedRows();
          	if (selectedRows.length == 0) {
          		JOptionPane.showMessageDialog(desktopPane, "Please select 1 or more times to plot.");
          		return null;
          	}
          	// userS, runNumberS and statusPanel are public fields not assigned in this class, so
          	// they must be set before Retrieve is pressed. The status panel polls plot.log through
          	// this request, deleting any old log first, until the line Input_Plots_Done appears.
          	request = new CPPGRequest(fwrServletS);
        	// With userS abc and runNumberS r1 the log is
        	// /p/fgweb/w3_html/lmhd/el_abc/r1/plot.log.
        	String monFile = new String("/p/fgweb/w3_html/lmhd/el_" + userS + "/" + runNumberS + "/" + "plot.log");
          	statusPanel.setRun(request, monFile, "Input_Plots_Done", true, "el_" + userS); 
          	statusPanel.commence();
              Vector selectedTimesV = new Vector();
              for (int i = 0; i < selectedRows.length; i++) {
            	  selectedTimesV.add((String)(timesT.getValueAt(selectedRows[i], 0)));
                  System.out.println("  value " + selectedTimesV.elementAt(i));            	  
              }
              // The request field is replaced here, so it ends up pointing at the plotting servlet
              // rather than the monitoring one; efitDir from the last Get Times is passed along.
              request = new CPPGRequest(servletS);
              request.plotPestInput(userS, "lmhd", runNumberS, efitDir, shotTF.getText(), 
            		                selectedTimesV);  		
              // Each selected time gets its own event whose URL ends in el_user/run/time.cdf, so
              // time 0.5 for user abc and run r1 ends in el_abc/r1/0.5.cdf; retrieveB is the event
              // source.
              for (int i = 0; i < selectedTimesV.size(); i++) {
            	  String timeS = (String)selectedTimesV.elementAt(i);
            	  String webDir = new String("http://w3.lab.example/fgweb/lmhd/el_" + userS + "/" + runNumberS + "/" +
            			                     timeS + ".cdf");
            	  System.out.println("netCDFEvent: " + webDir);
            	  netCDFEvent = new NetCDFEvent(retrieveB); 
            	  netCDFEvent.setURL(webDir);
            	  lmhdFrame.fireNetCDFEvent(netCDFEvent);
            	  
              }
          	return null;
          }
      }
}
