/*
 * Swing panel that collects input for a PEST run, either a shot with chosen EFIT times or a GEQ
 * file, and issues run and plot requests through CPPGRequest. Button clicks arrive in
 * actionPerformed: Import and Get Times run on the calling thread, while Run and Plot Input hand
 * off to SwingWorkers. Run ids come from the fwr servlet; file, time and run requests go to the
 * main servlet. runNumberS, efitDir and the times table are shared between these actions, so Get
 * Times or Import must come before Run. Each output NetCDF URL is passed to the owning PestFrame
 * through one reused event object.
 */
package sv.service;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingworker.SwingWorker;

import sv.cppgservlet.CPPGRequest;
import sv.graph.DataExchange;
import sv.graph.event.NetCDFEvent;

public class PestPanel extends JPanel implements ActionListener {

    private JDesktopPane desktopPane;
    /**
     * Used as a path segment, as in /p/fgweb/pest/<pshrS>/<run>, in output URLs, and as an
     * argument to the servlet requests.
     */
    private String pshrS;
    private String userS;
    private String servletS;
    private String fwrServletS;
    private JLabel blankL = new JLabel("   ");  // blank lines for readibility
    private JLabel blank2L = new JLabel("   ");
    private JLabel blank3L = new JLabel("   ");
    private JComboBox sourceListCB;
    private JButton importB=new JButton("Import");
    public JButton timesB=new JButton("Get Times");
    public JButton plotInputB=new JButton("Plot Input");
    public JButton runB=new JButton("Run");
    /**
     * Set by Import, Get Times and the shot-mode Run and Plot paths; the GEQ-mode Run and Plot
     * paths reuse whatever value is already here.
     */
    public String runNumberS;
    /**
     * One event instance, with plotInputB as its source, serves every output; its URL is reset
     * before each fire.
     */
    public NetCDFEvent netCDFEvent;
    private PestFrame pestFrame;
    public JTextField runTF;
    public JTextField shotTF;
    public JTextArea ta;
    public CPPGRequest request;
    public StatusPanel statusPanel;
    private JList list;
    private Vector timesV=new Vector();
    private JTable  timesT;
    /**
     * Taken from the last entry returned by Get Times and passed to the shot-mode Run and Plot
     * requests.
     */
    private String efitDir;
    
    public PestPanel(
    	     JDesktopPane desktopPane, String pshrS, String userS, String servlet, String fwrServlet, PestFrame pestFrame) 
    {
        
        super();
        this.desktopPane = desktopPane;
        this.pshrS=pshrS;
        this.userS=userS;
        this.servletS=new String(servlet);
        this.fwrServletS=new String(fwrServlet);
        this.pestFrame=pestFrame;
        
        // makeShotPanel creates shotTF, fileTF, pane and timesT, which actionPerformed, the
        // workers and load all read.
        JPanel shotSection=makeShotPanel();
        JPanel runSection=makeRunPanel();
  		statusPanel = new StatusPanel(30);
        
        JPanel panel=new JPanel();  // panel for all sections
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(shotSection);
        panel.add(blankL);
        panel.add(blank2L);
        panel.add(runSection);
        panel.add(blank3L);
        panel.add(statusPanel);
        add(panel);
    }
    
    private JPanel makeShotPanel() {
        
        JLabel shotLabel=new JLabel("   Shot");
        shotTF=new JTextField("",6);
        JLabel sourceLabel=new JLabel("Source");
        sourceListCB=new JComboBox();
        sourceListCB.addItem("NSTX EFIT");
        sourceListCB.setEnabled(true);
        sourceListCB.setEditable(false);
        sourceListCB.setSelectedIndex(0);
        
        JPanel comp=new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
        timesB.addActionListener(this);
        comp.add(sourceLabel);
        comp.add(sourceListCB);
        comp.add(shotLabel);
        comp.add(shotTF);
        comp.add(timesB);
        
// create a list of times and arrange to view in a scrolling pane        
        
        Vector newvector=new Vector(10);
        for(int i=0; i<10; i++) {
            newvector.add("");
        }
		// Ten empty rows act as a placeholder until Get Times installs a model sized to the real
		// time list.
		JPanel timesPanel=makeTimesPanel(newvector);
        
// combine shot panel comp and times panel
		JPanel th=new JPanel();
		th.setLayout(new BoxLayout(th, BoxLayout.Y_AXIS));
		th.add(comp);
		th.add(timesPanel);

        JLabel fileLabel = new JLabel("GEQ File");
        fileTF = new JTextField("", 20);
        importB.addActionListener(this);
        JPanel importPanel=new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
        importPanel.add(fileLabel);
        importPanel.add(fileTF);
        importPanel.add(importB);

        pane = new JTabbedPane(JTabbedPane.TOP);
        pane.addTab("Shot", null, th, null);
        pane.addTab("GEQ File", null, importPanel, null);

        JPanel shotPanel=new JPanel();
        shotPanel.setLayout(new BoxLayout(shotPanel, BoxLayout.Y_AXIS));
        shotPanel.add(pane);
       	plotInputB.addActionListener(this);
	   	netCDFEvent=new NetCDFEvent(plotInputB);
        shotPanel.add(plotInputB);
        
        TitledBorder shotBorder=BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(),"Input");
        shotBorder.setTitleColor(Color.blue);
        shotPanel.setBorder(shotBorder);
   		return shotPanel;
    	
    }
    
    /**
     * Tab index 0 is "Shot" and 1 is "GEQ File"; both workers branch on this index.
     */
    JTabbedPane pane;
    JTextField fileTF;
    
    private JPanel makeTimesPanel(Vector times) {
        
        // The cells start as null, so the placeholder table shows blank rows.
        Object [][] data=new Object[times.size()][1];
    	String []columnNames={"Times"};
    	TimesTableModel ttm=new TimesTableModel(data, columnNames);
        timesT=new JTable(ttm);
    	timesT.setPreferredScrollableViewportSize(new Dimension(90,180));
		timesT.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		timesT.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		timesT.setShowGrid(true);
		timesT.setShowHorizontalLines(true);
		timesT.setShowVerticalLines(true);
        timesT.setTableHeader(null);
    	timesT.getSelectionModel().setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane scrollPane=new JScrollPane(timesT);
		scrollPane.setPreferredSize( new Dimension (93, 150));
		JPanel timesPanel=new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
		timesPanel.add(new JLabel("EFIT Times"));
		timesPanel.add(scrollPane);
    	return timesPanel;
    }
    
    /**
     * Both branches return true, so every cell is editable and a user can overwrite a fetched time
     * before running.
     */
    class TimesTableModel extends DefaultTableModel {
    	public TimesTableModel(Object[][] data, Object[] columns) {
    		 super(data, columns);
    	}
    
    	@SuppressWarnings({ "rawtypes", "unchecked" })
		public boolean isCellEditable(int rowIndex, int columnIndex) {
    		  if (columnIndex == 0) {
    			  return true;
    		  } else {
    			  return true;
    		  }
    	}
    }
    
    private JPanel makeRunPanel() {
        
        JPanel runPanel=new JPanel();
        runPanel.setLayout(new BoxLayout(runPanel, BoxLayout.Y_AXIS));
		
// run button
        runB.setEnabled(false);
        runB.addActionListener(this);
		JPanel runButtonP=new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
		runButtonP.add(runB);

// run id        
		JPanel runIDP=new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
		// The label shows the run directory prefix; the read-only runTF beside it shows the run id
		// that was allocated last.
		JLabel runIDL=new JLabel("/p/fgweb/pest/"+pshrS+"/");
		runTF=new JTextField("",6);
		runTF.setEditable(false);
		runIDP.add(runIDL);
		runIDP.add(runTF);
        
// add components to main panel
		runPanel.add(runButtonP);
		runPanel.add(runIDP);
        
// set border and return
        TitledBorder runBorder=BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(),"Run");
        runBorder.setTitleColor(Color.blue);
        runPanel.setBorder(runBorder);
        
        return runPanel;
    
    }
    
    public void actionPerformed(ActionEvent event) {
         
		
		// Dispatch uses the action command, which for these buttons is their label text, so
		// relabelling a button would stop its branch from matching.
		if(event.getActionCommand().equals("Run")) {
     		PestWorker pestWorker=new PestWorker();
    		pestWorker.execute();
    	}
		
		else if(event.getActionCommand().equals("Plot Input")) {
			System.out.println(pane.getSelectedIndex());
     		PlotWorker plotWorker=new PlotWorker(); 
    		plotWorker.execute();
    	}

		else if(event.getActionCommand().equals("Import")) {
			
			// An empty name stops the import before a run id is allocated.
			String text = fileTF.getText();
			if (text.length() == 0) {
				JOptionPane.showMessageDialog(desktopPane, "Please enter a GEQ filename to import.");
				return;
			}
			// A fresh run id is allocated first because the file is copied into
			// /p/fgweb/pest/<pshrS>/<run id>.
			request=new CPPGRequest(fwrServletS);
			request.initUser(userS,"pest",pshrS);
			runNumberS=request.getNextRunID(userS,"pest");
			runTF.setText(runNumberS);
			
			request=new CPPGRequest(servletS);
		    String importStatus = request.copyFile(text,"/p/fgweb/pest/"+pshrS+"/"+runNumberS, pshrS);
		    System.out.println(importStatus);
		    // Only the exact status "copy file" enables Run; any other reply leaves it disabled.
		    if (importStatus.equals("copy file")) {
		 		runB.setEnabled(true);
		    }
		}
		
		else if (event.getActionCommand().equals("Get Times")) {
//			get unique run number
			CPPGRequest request=new CPPGRequest(fwrServletS);
			request.initUser(userS,"pest",pshrS);
			runNumberS=request.getNextRunID(userS,"pest");
			runTF.setText(runNumberS);
			
//		    retrieve EFIT times; the last entry is the EFIT directory
			request=new CPPGRequest(servletS);
	    	// The reply lists the times and ends with the EFIT directory, so it must hold at least
	    	// one entry.
	    	DataExchange efitTimes=request.getEfitTimes(shotTF.getText());
			// The table gets one row fewer than the reply has entries; for example, four entries
			// give three time rows, and the fourth entry becomes efitDir.
			Object [][] data=new Object[efitTimes.textV.size()-1][1];
	    	String []columnNames={"Times"};
	    	TimesTableModel ttm=new TimesTableModel(data, columnNames);
	    	// Installing a new model drops both the placeholder rows and any earlier selection.
	    	timesT.setModel(ttm);
		    for (int i=0; i<efitTimes.textV.size()-1; i++) {
		    	String time=efitTimes.textV.elementAt(i);
		    	timesT.setValueAt(time, i, 0);
		    }
	    	efitDir=new String(efitTimes.textV.elementAt(efitTimes.textV.size()-1));
	    	System.out.println("efitDir = "+efitDir);
		    runB.setEnabled(true);
		}
    }
    
    /**
     * Runs PEST for the active tab off the event thread and announces an EIGVEC NetCDF output for
     * each result.
     */
    private class PestWorker extends SwingWorker<Void, Void> {
    protected Void doInBackground() {

//    	set up to handle shot panel results
    	if (pane.getSelectedIndex()==0) {
    		
			int []rows=timesT.getSelectedRows();
			if (rows.length==0) {
	    		JOptionPane.showMessageDialog(desktopPane, "Please select 1 or more times to run.");
	    		return null;
			}
			
			Vector times=new Vector();
			for (int i=0; i<rows.length; i++) {
				System.out.println("selected "+rows[i]);
				// The cast assumes each table cell holds a String, which holds for values set by
				// Get Times or typed into the cell.
				times.add((String)timesT.getValueAt(rows[i],0));
				System.out.println("  value "+times.elementAt(i));
			}  
			
//			get conventional run id and create servlet object to call pest scripts				
			CPPGRequest request =new CPPGRequest(fwrServletS);
			request.initUser(userS,"pest",pshrS);
			runNumberS=request.getNextRunID(userS,"pest");
			runTF.setText(runNumberS);
			// The log is watched in the new run's directory.
			String logFile=new String("/p/fgweb/pest/el_"+userS+"/"+runNumberS+"/"+"pest.log");
			// The status panel watches pest.log in the run directory until the marker "Pest_Done"
			// appears.
			statusPanel.setRun(request, logFile,"Pest_Done",true,"el_"+userS);
			statusPanel.commence();
			
			CPPGRequest plotRequest=new CPPGRequest(servletS);
			
			plotRequest.runPest(userS, "pest", pshrS, runNumberS, efitDir, shotTF.getText(), times);
			// One event fires for each selected time; a time of 0.300 gives a URL ending in
			// <run>/EIGVEC0.300.cdf.
			for (int i=0; i<times.size(); i++) {
				String time=(String)times.elementAt(i);
				String output=new String("http://w3.lab.example/fgweb/pest/"+
					pshrS+"/"+runNumberS+"/EIGVEC"+time+".cdf");
				System.out.println(output);
				netCDFEvent.setURL(output);
				fireNetCDF(netCDFEvent);
			 }		
		}
    	 
    	else if (pane.getSelectedIndex()==1 ) {
    		
    		String text = fileTF.getText();
			if (text.length() == 0) {
				JOptionPane.showMessageDialog(desktopPane, "Please enter a GEQ file to plot.");
				return null;
			}
			
			request =new CPPGRequest(fwrServletS);
			String logFile=new String("/p/fgweb/pest/el_"+userS+"/"+runNumberS+"/"+"pest.log");
			statusPanel.setRun(request, logFile,"Pest_Done",true,"el_"+userS);
			statusPanel.commence();

			// Keeps only the part after the last slash: "/a/b/g123.geq" gives "g123.geq", and text
			// with no slash is kept whole because lastIndexOf returns -1.
			String basename=text.substring(text.lastIndexOf("/")+1);
				
			request=new CPPGRequest(servletS);
    		request.runPestGEQ(userS, "pest", pshrS, runNumberS, basename);
    		String output=new String("http://w3.lab.example/fgweb/pest/"+
    				pshrS+"/"+runNumberS+"/EIGVEC.cdf");
			System.out.println(output);
			netCDFEvent.setURL(output);
			fireNetCDF(netCDFEvent);
    	}
    	 
    	return null;
    }
    }
    
    /**
     * Follows the same steps as PestWorker but asks for input plots, watches plot.log under
     * w3_html for "Input_Plots_Done", and names outputs without the EIGVEC prefix.
     */
    private class PlotWorker extends SwingWorker<Void, Void> {
    protected Void doInBackground() {
//    	set up to handle shot panel results
    	if (pane.getSelectedIndex()==0) {
			int []rows=timesT.getSelectedRows();
			if (rows.length==0) {
	    		JOptionPane.showMessageDialog(desktopPane, "Please select 1 or more times to plot.");
	    		return null;
			}
				
			Vector times=new Vector();
			for (int i=0; i<rows.length; i++) {
				times.add((String)timesT.getValueAt(rows[i],0));
				System.out.println("  value "+times.elementAt(i));
			}   
			
			request=new CPPGRequest(fwrServletS);
			request.initUser(userS,"pest",pshrS);
			runNumberS=request.getNextRunID(userS,"pest");
			runTF.setText(runNumberS);
			String logFile=new String("/p/fgweb/w3_html/pest/el_"+userS+"/"+runNumberS+"/"+"plot.log");
			statusPanel.setRun(request, logFile,"Input_Plots_Done",true,"el_"+userS);
			statusPanel.commence();
				
			request=new CPPGRequest(servletS);
			request.plotPestInput(userS, "pest", runNumberS, efitDir, shotTF.getText(), times);
			for (int i=0; i<times.size(); i++) {
			    String time=(String)times.elementAt(i);
			    // For a time of 0.300 the URL ends in <run>/0.300.cdf.
			    String output=new String("http://w3.lab.example/fgweb/pest/"+
			    		pshrS+"/"+runNumberS+"/"+time+".cdf");
System.out.println(output);
			    netCDFEvent.setURL(output);
			    fireNetCDF(netCDFEvent);
			  }
			}

    		
    	else if (pane.getSelectedIndex()==1 ) {
		    
    		String text = fileTF.getText();
			if (text.length() == 0) {
				JOptionPane.showMessageDialog(desktopPane, "Please enter a GEQ file to plot.");
				return null;
			}
				
			// As in the GEQ branch of PestWorker, runNumberS is reused from the earlier Import.
			request=new CPPGRequest(fwrServletS);
			String logFile=new String("/p/fgweb/w3_html/pest/el_"+userS+"/"+runNumberS+"/"+"plot.log");
			statusPanel.setRun(request, logFile,"Input_Plots_Done",true,"el_"+userS);
			statusPanel.commence();

			String basename=text.substring(text.lastIndexOf("/")+1);
System.out.println("basename = "+basename);
				
			request=new CPPGRequest(servletS);
		    request.plotPestInputGEQ(userS, "pest", pshrS, runNumberS, basename);
		    // The output is named after the GEQ file, for example g123.geq.cdf.
		    String output=new String("http://w3.lab.example/fgweb/pest/"+pshrS+"/"+runNumberS+"/"+basename+".cdf");
System.out.println("netcdf URL is "+output);
		    netCDFEvent.setURL(output);
			fireNetCDF(netCDFEvent);
		  }
		  
    	 return null;
    }
    }
    /**
     * Puts a past run's parameters back (History > Load): a GEQ file name, or a shot whose times
     * are fetched again (a new run id) with the run's times selected.
     */
    public void load(String[] p) {
    	// Fewer than three values mean a GEQ-file run, with the file name in p[0]; otherwise p[0]
    	// is the shot and p[2] holds the times.
    	if (p.length < 3) {
    		pane.setSelectedIndex(1);
    		fileTF.setText(p[0]);
    		return;
    	}
    	pane.setSelectedIndex(0);
    	shotTF.setText(p[0]);
    	// doClick fires the Get Times branch synchronously, so the table is already rebuilt when
    	// the selection loop below runs.
    	timesB.doClick();
    	// Wrapping both sides in underscores matches whole times only: with p[2] "0.250_0.300" the
    	// string becomes "_0.250_0.300_", so row "0.300" is selected but row "0.25" is not.
    	String times = "_" + p[2] + "_";
    	for (int i=0; i<timesT.getRowCount(); i++)
    		if (times.contains("_" + timesT.getValueAt(i,0) + "_")) timesT.addRowSelectionInterval(i,i);
    }
    /**
     * Hands the event to the owning PestFrame, which passes it to its listeners.
     */
    public void fireNetCDF(NetCDFEvent netCDFEvent) {
    	pestFrame.fireNetCDFEvent(netCDFEvent);
   }
}
