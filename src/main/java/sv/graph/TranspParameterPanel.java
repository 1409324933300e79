/*
 * Builds the Swing form that runs a TRANSP data-preparation session for one shot. Each button
 * press becomes Python command text sent through the CLPanel interpreter. The steps run in a set
 * order: entering a shot lists its EFIT trees, "Setup Shot Data" loads the shot with a namelist
 * template or an edited namelist, "Prepare Data" builds a time slice or time range and writes the
 * namelist, and "Run TRANSP" saves the comment, starts the run and begins polling. Buttons are
 * enabled step by step to keep that order, and focusing the shot field resets them. Fields such as
 * tryS, tr_disk, eqTS and firstTime carry state between steps, and TranspRunWorker and
 * checkForTransp share runID and plotTimeS to plot the finished run in a new rplot frame and save
 * it as a PDF.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingworker.SwingWorker;

import sv.cppgservlet.CPPGRequest;

/*************************************************************
 * Initialize Transp Parameters                              *
 *                                                           * 
 *************************************************************/
public class TranspParameterPanel extends JPanel implements ActionListener, FocusListener, ChangeListener, ItemListener
{
	private static final long serialVersionUID = -5761499567849994346L;
    /**
     * Inputs read when commands are built: tokTF holds the device name and is disabled, shotTF
     * fires "New Shot" on Enter, and directoryTF shows the data-prep directory relative to
     * ${TR_DISK}, which later steps read back for file paths.
     */
    public JTextField shotTF, tokTF, timeTF, startTF, stopTF, eqSourceTF, edgeNDTF, directoryTF;
    /**
     * stryTF and ttryTF are read-only and filled by getTry; time-slice runs use stryTF's try and
     * time-dependent runs use ttryTF's, while plotTF is editable only while "Time Dependent" is
     * selected.
     */
    public JTextField deltaTimeTF, stryTF, ttryTF, plotTF;
    /**
     * efit1TF and efit2TF show "Y" or "N" for EFIT01 and EFIT02 availability; zeffTF is enabled
     * only for the flat Zeff choice, and its text is sent unquoted as XZEFFI.
     */
    public JTextField gsErrorTF, efit1TF, efit2TF, zeffTF;
    /**
     * Disabled until Prepare Data succeeds; "Run TRANSP" will not start while this area is empty.
     */
    public JTextArea commentArea;
    /**
     * Desktop pane that receives the namelist editor frame opened by "Edit Namelist".
     */
    private JDesktopPane parent;
    private JComboBox templateCB, nameListCB, zeffCB, bdCB, versionCB;
    /**
     * One radio button per efitList entry, grouped in eqBG so at most one tree is chosen; they
     * stay disabled until getEfit finds the matching tree.
     */
    private JRadioButton []  eqSourceB;
    private ButtonGroup eqBG;
    /**
     * runID and plotTimeS are written by TranspRunWorker and read by the polling task; userS also
     * names the per-user "tr_" plot directory and filters the run-list query.
     */
    private String runID, plotTimeS, pshrS, userS;
    /**
     * Index 0 and 1 are templates passed by name to ms.setup; index 2 starts blank and is replaced
     * by saveFile with the edited namelist file name, which switches setup to nmlPath.
     */
    private String [] nmlTList = {"  InOut  ", " InOut20  ", "         "};
    /**
     * True means ms.setup is given template=nmlTS; false, set when index 2 is chosen, means it is
     * given nmlPath instead.
     */
    private boolean  nmlTemplate = true;
    private String nmlPath;
    private String[] efitList = {"EFIT01", "EFIT02"};
    private String[] zeffList = {"CarbonDensity", "Flat"};
    private String[] transpVersion = {"tshare", "pshare"};
    /**
     * NZEFMOD and NLMDIF values sent by getParams; itemStateChanged sets them from zeffCB (8 for
     * CarbonDensity, 1 for Flat) and bdCB (1 for Boundary Only, 0 for Boundary + Internal).
     */
    private int nzefmod = 8, nlmdif = 1;
    /**
     * tr_disk is the run directory under ${TR_DISK}, rebuilt by getTry and extended with the try
     * by Prepare Data; tryS names output files and the run; nmlTS is the chosen namelist; eqTS is
     * the chosen EFIT tree, "None" after reset.
     */
    private String tr_disk, tryS, nmlTS, eqTS, bdTS;
    public CLPanel clpanel;
    /**
     * True until the first command reaches the interpreter; that first command, from getEfit or
     * "Setup Shot Data", also carries the imports, the creation of ms and the data-server
     * connections that every later command relies on.
     */
    private boolean firstTime = true;
    private JButton editNamelistB = new JButton("Edit Namelist");
    private JButton setupB = new JButton("Setup Shot Data");
    private JButton prepareDataB = new JButton("Prepare Data");
    private JButton runTranspB = new JButton("Run TRANSP");
    /**
     * Both buttons share one ButtonGroup built in timePanel; sliceB selects the TOI/delta build
     * and dependentB the start/stop range build.
     */
    private JRadioButton sliceB = new JRadioButton("Time Slice", true);
    private JRadioButton dependentB = new JRadioButton("Time Dependent", false);
    /**
     * Separate copy of the servlet address, used for each CPPGRequest and for the rplot frame.
     */
    private String servletS;
    /**
     * Set through setFrame; gives the frame manager and whiteboard used by the monitor and rplot
     * windows and is the frame disposed by "Exit Data Prep", so it must be set before those
     * actions.
     */
    private GraphFrame parentFrame;

    // Polls for the finished TRANSP run once it has been started.
    // Kept here so the polling task can cancel it.
    private Timer timer;

   //*************************************************************
   // * Object constructor                                      *
   //*************************************************************
   public TranspParameterPanel(String pageS, JDesktopPane parent,
     String pshrS, String userS, String servletS)
   {    JPanel topPanel;
    JPanel timePanel;
    JPanel eqPanel;
    JPanel paramPanel;
    JPanel commentPanel;
    JPanel outputPanel;
    JPanel readPanel;
    JPanel writePanel;

    this.parent = parent;
    this.pshrS = pshrS;
    this.userS = userS;
    this.servletS = new String(servletS);
    // set top level panel
    topPanel = topPanel();
    timePanel = timePanel();
    eqPanel = eqPanel();
    paramPanel = paramPanel();
    commentPanel = commentPanel();
    // outputPanel seeds directoryTF from tokTF's text, so topPanel has to be built before it or
    // tokTF would still be null.
    outputPanel = outputPanel();
    readPanel = readPanel();
    writePanel = writePanel();
    // Sub-panels are stacked in workflow order rather than build order: shot, equilibrium, setup
    // button, time, parameters, prepare/edit buttons, comments, output.
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    p.add(topPanel);
    p.add(eqPanel);
    p.add(readPanel);
    p.add(timePanel);
    p.add(paramPanel);
    p.add(writePanel);
    p.add(commentPanel);
    p.add(outputPanel);
    add(p);
   }
    
   /**
    * Must be called before any shot is entered, because every action and both getTry and getEfit
    * send text to or read replies from clpanel.
    */
   public void setClPanel(CLPanel clpanel) { this.clpanel = clpanel; }
    
   public void setFrame(GraphFrame frame) { this.parentFrame = frame; }
    
   //*************************************************************
   // * topPanel - TRANSP shot number/nmlT panel                *
   //*************************************************************
   private JPanel topPanel() {    JLabel shotL, devL, namelL;
                                  JPanel shotP, nmlPanel;
    devL = new JLabel(" Device");
    tokTF = new JTextField("NSTX", 4);
    tokTF.setEnabled(false);
    shotL = new JLabel("Shot");
    shotTF = new JTextField("", 6);
    // Enter in shotTF fires "New Shot"; the focus listener calls reset when the field gains focus,
    // so retyping a shot starts the workflow over.
    shotTF.setActionCommand("New Shot");
    shotTF.addActionListener(this);
    shotTF.addFocusListener(this);
    namelL = new JLabel(" Namelist ");
    nameListCB = new JComboBox();
    nameListCB.addItem(nmlTList[0]);
    nameListCB.addItem(nmlTList[1]);
    nameListCB.addItem(nmlTList[2]);
    nameListCB.setEnabled(true);
    nameListCB.setEditable(false);
    nameListCB.setSelectedIndex(0);
    nmlTS = nmlTList[0];
    nameListCB.addItemListener(this);
    nmlPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
    nmlPanel.add(namelL);
    nmlPanel.add(nameListCB);
    shotP = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
    shotP.add(devL);
    shotP.add(tokTF);
    shotP.add(shotL);
    shotP.add(shotTF);
    shotP.add(nmlPanel);
    shotP.setBorder(new TitledBorder("Shot"));
    return shotP;
   }
   
  //*************************************************************
  // * timePanel -  Select Time/Tries                           *
  //*************************************************************
  private JPanel timePanel()
  {   JPanel timePanel, toiPanel, stimePanel, ptimePanel;
      JLabel toiL, deltaTimeL, stryL;
      JLabel plotL, startL, stopL, ttryL;
      GridBagLayout gridbag;
      GridBagConstraints c;
      ButtonGroup bg;

    // Both time buttons send change events to stateChanged, which makes plotTF editable only for
    // the time-dependent choice.
    bg = new ButtonGroup();
    sliceB.addChangeListener(this);
    dependentB.addChangeListener(this);
    bg.add(sliceB);
    bg.add(dependentB);
    toiL = new JLabel("     TOI");
    timeTF = new JTextField("", 6);
    timeTF.addFocusListener(this);
    // With focus traversal keys disabled, Tab no longer moves focus out of timeTF.
    timeTF.setFocusTraversalKeysEnabled(false);
    deltaTimeL = new JLabel(" delta");
    deltaTimeTF = new JTextField("", 6);
    deltaTimeTF.addFocusListener(this);
    stryL = new JLabel("Try");
    stryTF = new JTextField("", 3);
    stryTF.setEditable(false);
    // time panel
    toiPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
    toiPanel.add(toiL);
    toiPanel.add(timeTF);
    toiPanel.add(deltaTimeL);
    toiPanel.add(deltaTimeTF);
    toiPanel.add(stryL);
    toiPanel.add(stryTF);
    startL = new JLabel("     Start");
    startTF = new JTextField("", 6);
    startTF.addFocusListener(this);
    stopL = new JLabel("Stop");
    stopTF = new JTextField("", 6);
    stopTF.addFocusListener(this);
    ttryL = new JLabel("Try");
    ttryTF = new JTextField("", 3);
    ttryTF.setEditable(false);
    stimePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
    stimePanel.add(startL);
    stimePanel.add(startTF);
    stimePanel.add(stopL);
    stimePanel.add(stopTF);
    stimePanel.add(ttryL);
    stimePanel.add(ttryTF);
    // Dependent panel
    ptimePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
    plotL = new JLabel("      Time to Plot");
    // Defaults to ".4" and is read-only for time-slice runs; for time-dependent runs Prepare Data
    // requires it to lie between start and stop.
    plotTF = new JTextField(".4", 6);
    plotTF.setEditable(false);
    ptimePanel.add(plotL);
    ptimePanel.add(plotTF);
    // create timePanel
    timePanel = new JPanel();
    gridbag = new GridBagLayout();
    c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    timePanel.setLayout(gridbag);
    timePanel.setBorder(new TitledBorder("Time"));
    // Row 0 holds the slice button and its TOI row, row 1 the dependent button and start/stop row,
    // and row 2 the plot-time row under the second column.
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    gridbag.setConstraints(sliceB, c);
    timePanel.add(sliceB);
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 1;
    gridbag.setConstraints(toiPanel, c);
    timePanel.add(toiPanel);
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 1;
    gridbag.setConstraints(dependentB, c);
    timePanel.add(dependentB);
    c.gridx = 1;
    c.gridy = 1;
    c.gridwidth = 3;
    gridbag.setConstraints(stimePanel, c);
    timePanel.add(stimePanel);
    c.gridx = 1;
    c.gridy = 2;
    c.gridwidth = 2;
    gridbag.setConstraints(ptimePanel, c);
    timePanel.add(ptimePanel);
    return timePanel;
  }

 //*************************************************************
 // * eqPanel - setup options                                 *
 //*************************************************************
 private JPanel eqPanel()
 {   JPanel panel;
     JButton retryB;
     JPanel efitPanel;
     GridBagLayout gridbag;
     GridBagConstraints c;
     JLabel boundaryL; 
     JPanel setupPanel;

   // Reruns getEfit for the current shot without retyping it, for example after the trees have
   // been written.
   retryB = new JButton("Check Efit");
   retryB.addActionListener(this);
   retryB.setActionCommand("Check Efit");
   retryB.setEnabled(true);
   efitPanel = new JPanel();
   gridbag = new GridBagLayout();
   c = new GridBagConstraints();
   efitPanel.setLayout(gridbag);
   efit1TF = new JTextField(" ", 1);
   efit2TF = new JTextField(" ", 1);
   eqBG = new ButtonGroup();
   eqSourceB = new JRadioButton[efitList.length];
   // Bound of 2 matches efitList's two entries; every button starts disabled and unrolled, and
   // getEfit enables those whose tree exists.
   for (int i = 0; i < 2; i++) {
     eqSourceB[i] = new JRadioButton(efitList[i], false);
     eqSourceB[i].addChangeListener(this);
     eqBG.add(eqSourceB[i]);
     eqSourceB[i].setEnabled(false);
     eqSourceB[i].setRolloverEnabled(false);}
   c.weighty = 0.0;
   c.weightx = 0.0;
   c.gridx = 0;
   c.gridy = 0;
   c.gridwidth = 1;
   // Each row pairs a one-column Y/N status field with its radio button; only the button column
   // takes extra space through its weights.
   efitPanel.add(efit1TF, c);
   c.weighty = 1.0;
   c.weightx = 1.0;
   c.gridx = 1;
   c.gridy = 0;
   c.gridwidth = 9;
   efitPanel.add(eqSourceB[0], c);
   c.weighty = 0.0;
   c.weightx = 0.0;
   c.gridx = 0;
   c.gridy = 1;
   c.gridwidth = 1;
   efitPanel.add(efit2TF, c);

   c.weighty = 1.0;
   c.weightx = 1.0;
   c.gridx = 1;
   c.gridy = 1;
   c.gridwidth = 9;
   efitPanel.add(eqSourceB[1], c);
   efitPanel.setBorder(BorderFactory.createEmptyBorder());
   boundaryL = new JLabel("Boundary");
   bdCB = new JComboBox();
   bdCB.addItem("Boundary Only");
   bdCB.addItem("Boundary + Internal");
   bdCB.setEnabled(true);
   bdCB.setSelectedIndex(0);
   // Selection changes reach itemStateChanged, which maps the index to nlmdif.
   bdCB.addItemListener(this);
   setupPanel = new JPanel();
   setupPanel.setLayout(new BoxLayout(setupPanel, BoxLayout.Y_AXIS));
   setupPanel.add(bdCB);
   // add to parent panel
   panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 30, 5));
   panel.setBorder(new TitledBorder("Equilibrium"));
   panel.add(retryB);
   panel.add(efitPanel);
   panel.add(setupPanel);
   return panel;
 }
 
  //*************************************************************
  // * paramPanel - output options                             *
  //*************************************************************
  private JPanel paramPanel()
  {   JPanel paramPanel, panel1, panel2;
    JLabel oL;
    JLabel gsL, zefL, zefmodL;
    panel1 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
    oL = new JLabel("Edge Neutral Density");
    // Text of these fields is spliced into Python unquoted by getParams and Prepare Data, so it
    // must read as a Python number.
    edgeNDTF = new JTextField("5e11", 6);
    edgeNDTF.setEnabled(true);
    panel1.add(oL);
    panel1.add(edgeNDTF);
    gsL = new JLabel("  Max GS Error");
    gsErrorTF = new JTextField("0.25", 5);
    panel1.add(gsL);
    panel1.add(gsErrorTF);
    panel2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
    zefL = new JLabel(" Zeff");
    zeffCB = new JComboBox();
    zeffCB.addItem(zeffList[0]);
    zeffCB.addItem(zeffList[1]);
    zeffCB.setEnabled(true);
    zeffCB.setSelectedIndex(0);
    // CarbonDensity is preselected before the listener is added, so nzefmod keeps its initial 8
    // until the user changes the choice.
    zeffCB.addItemListener(this);
    panel2.add(zefL);
    panel2.add(zeffCB);
    zefmodL = new JLabel(" Constant Zeff");
    zeffTF = new JTextField("1.00", 5);
    // Disabled to match the preselected CarbonDensity option; itemStateChanged enables it when
    // Flat is chosen.
    zeffTF.setEnabled(false);
    panel2.add(zefmodL);
    panel2.add(zeffTF);
    paramPanel = new JPanel();
    paramPanel.setLayout(new BoxLayout(paramPanel, BoxLayout.Y_AXIS));
    paramPanel.setBorder(new TitledBorder("Parameters"));
    paramPanel.add(panel1);
    paramPanel.add(panel2);
    return paramPanel;
  }

 //*************************************************************
 // * commentPanel                                            *
 //*************************************************************
 private JPanel commentPanel() {
   JScrollPane areaScrollPane;
   commentArea = new JTextArea(6, 30);
   commentArea.setEnabled(false);
   commentArea.setLineWrap(true);
   commentArea.setWrapStyleWord(true);
   // The focus listener clears the red background set when Run TRANSP finds the comment empty.
   commentArea.addFocusListener(this);
   areaScrollPane = new JScrollPane(commentArea);
   areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
   areaScrollPane.setPreferredSize(new Dimension(300, 50));
   areaScrollPane.setBorder(new EtchedBorder());
   //  area scroll pane
   JPanel areaPanel = new JPanel();
   areaPanel.setLayout(new BoxLayout(areaPanel, BoxLayout.Y_AXIS));
   areaPanel.setBorder(new TitledBorder("Comments"));
   areaPanel.add(areaScrollPane);
   return areaPanel;
 }
  
 //*************************************************************
 // * outputPanel - Output subroutines panel                   *
 //*************************************************************
 private JPanel outputPanel()
 {   JPanel templatePanel, panel;
     JLabel templateL;
     JButton exitPrepB;
     JPanel btnPanel, dirPanel;
     BoxLayout blayout, dlayout;
 
    templateL = new JLabel("Graph Template");
    templateCB = new JComboBox();
    templateCB.addItem("1");
    templateCB.addItem("2");
    templateCB.setEnabled(false);
    templatePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
    templatePanel.add(templateL);
    templatePanel.add(templateCB);
    // The selected version string becomes the last argument of tr_start_nstx in "Run TRANSP".
    versionCB = new JComboBox();
    versionCB.addItem(transpVersion[0]);
    versionCB.addItem(transpVersion[1]);
    // runTranspB is not disabled here; reset disables it once the shot field gains focus, and
    // Prepare Data enables it again.
    runTranspB.addActionListener(this);
    runTranspB.setActionCommand("Run TRANSP");
    exitPrepB = new JButton("Exit Data Prep");
    exitPrepB.addActionListener(this);
    exitPrepB.setActionCommand("Exit Data Prep");
    btnPanel = new JPanel();
    blayout = new BoxLayout(btnPanel, BoxLayout.X_AXIS);
    btnPanel.add(versionCB);
    btnPanel.add(runTranspB);
    btnPanel.add(exitPrepB);
    dirPanel = new JPanel();
    dlayout = new BoxLayout(dirPanel, BoxLayout.X_AXIS);
    dirPanel.add(new JLabel("Data Prep Directory:   "));
    dirPanel.add(new JLabel("${TR_DISK}/"));
    System.out.println(tokTF.getText()+"/  /      /   ");
    // Starts as the device name followed by blank placeholders; "New Shot" inserts the shot number
    // and Prepare Data replaces it with tr_disk.
    directoryTF = new JTextField(tokTF.getText()+"/  /      /   ", 18);
    directoryTF.setEditable(false);
    dirPanel.add(directoryTF);
    panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(new TitledBorder("Output"));
    panel.add(templatePanel);
    panel.add(dirPanel);
    panel.add(btnPanel);
    return panel;
 }

 //*************************************************************
  // * readPanel - Setup Shot Data button                      *
  //*************************************************************
  private JPanel readPanel()
  {   JPanel readPanel;
      BoxLayout layout;

    // Stays disabled until getEfit finds at least one EFIT tree for the shot.
    setupB.setEnabled(false);
    setupB.addActionListener(this);
    setupB.setActionCommand("Setup Shot Data");
    readPanel = new JPanel();
    layout = new BoxLayout(readPanel, BoxLayout.X_AXIS);
    readPanel.add(setupB);
    readPanel.setLayout(layout);
    readPanel.setBorder(BorderFactory.createEmptyBorder(20, 5, 15, 5));
    return readPanel;
  }

 //*************************************************************
 // * writePanel - Select Output Processes                    *
 //*************************************************************
 private JPanel writePanel()
 {   BoxLayout layout;
     JPanel writePanel;

   prepareDataB.addActionListener(this);
   prepareDataB.setActionCommand("Prepare Data");
   // Prepare Data is enabled by "Setup Shot Data" and Edit Namelist by Prepare Data, so each step
   // needs the one before it.
   prepareDataB.setEnabled(false);
   editNamelistB.setActionCommand("Edit Namelist");
   editNamelistB.addActionListener(this);
   editNamelistB.setEnabled(false);
   writePanel = new JPanel();
   layout = new BoxLayout(writePanel, BoxLayout.X_AXIS);
   writePanel.add(prepareDataB);
   writePanel.add(editNamelistB);
   writePanel.setLayout(layout);
   writePanel.setBorder(BorderFactory.createEmptyBorder(20, 5, 15, 5));
   return writePanel;
 }

 /**
  * Waits 7 seconds and then disposes the frame; running on its own thread keeps the event thread
  * free while the interpreter handles the exit command, and an interrupted sleep still leads to
  * dispose.
  */
 private class CloseThread extends Thread 
 { GraphFrame frame;
   CloseThread(GraphFrame frame) 
   { super(); this.frame = frame;}
   
   public void run() 
   {
     try { sleep(7000);}
     catch (Exception e) { };
     frame.dispose();
   }
 }

 //*************************************************************
 // * actionPerformed -                                       *
 //*************************************************************
 public void actionPerformed(ActionEvent e) {
   int i;
   String setupS, pathS, shotS, fileS, beamS;
   String emptyS, nextTryS;
   emptyS = new String();
   nextTryS = new String("get_next_try ");
   // Dispatches on the action command strings set on shotTF and the buttons; each branch builds
   // Python text and hands it to clpanel.enterText.
   if (e.getActionCommand().equals("Exit Data Prep")) {
     clpanel.enterText("import sys; sys.exit()", false);
     // sys.exit is sent first, and the frame closes 7 seconds later from CloseThread.
     new CloseThread(parentFrame).start();
   } else if (e.getActionCommand().equals("New Shot")) {
     // Sets a placeholder directory such as "NSTX/  / 12345" until getTry supplies the full path,
     // then lists the shot's EFIT trees.
     directoryTF.setText(tokTF.getText() + "/  / " + shotTF.getText());
     getEfit();
   } else if (e.getActionCommand().equals("Check Efit")) {
     getEfit();
   } else if (e.getActionCommand().equals("Run TRANSP")) {
     String version = (String) versionCB.getSelectedItem();
     System.out.println("version = " + version);
     String comment = commentArea.getText();
     // An empty comment turns the area red and stops the run; focusGained turns it white again.
     if (comment.length() == 0 || comment == null) {
       commentArea.setBackground(Color.red);
       return;
     }
     // The comment is saved through the servlet as ${TR_DISK}/<directory>/<shot><try>CC.TMP before
     // the run is started, for example NSTX/CC/12345/BBB/12345BBBCC.TMP.
     DataExchange file = new DataExchange();
     file.addLine(commentArea.getText());
     String ccFile = "${TR_DISK}/" + directoryTF.getText() + "/"
         + shotTF.getText() + tryS + "CC.TMP";
     CPPGRequest request = new CPPGRequest(servletS);
     System.out.println("Comment File = " + ccFile);
     request.saveFile(ccFile, userS, file);
     // Builds an os.system call of tr_start_nstx with shot, try, directory, user and version, e.g.
     // "tr_start_nstx 12345 BBB NSTX/CC/12345/BBB <user> tshare".
     String startTranspS = "os.system(\"tr_start_nstx "
         + shotTF.getText() + " " + tryS + " " + directoryTF.getText()
         + " " + userS + " " + version + "\")";
     System.out.println(startTranspS);
     clpanel.enterText(startTranspS, false);
     // Start monitor running
     try {
         String urls = new String("http://www.lab.example/transp/ElVis/"
               + shotTF.getText() + tryS + "_NSTX_dm.gw");
         System.out.println("monitor:  " + urls);
         URL url = new URL(urls);
         GraphWindowServer server =
            new GraphWindowServer(url, parentFrame.frameManager, false, null);
         server.setWhiteBoardFrame(parentFrame.whiteboardFrame);
         server.start();
     } catch (Exception ex) {
         System.out.println(ex);
     }
     // Check for run to finish and plot
     TranspRunWorker run = new TranspRunWorker();
     run.execute();
   } else if (e.getActionCommand().equals("Setup Shot Data")) {
     // The first command to the interpreter also carries imports, ms creation and data-server
     // connections; either way it ends by running get_next_try for shot and device so getTry can
     // read the reply.
     if (firstTime) {
       setupS = new String(
           "from trload import *; import transp.prep." +
           "transpMasterPrep as transpMasterPrep; ms = "+
           "transpMasterPrep.MasterPrep(); mdscachesize(3); " +
           "mdsconnect(\"mds1.lab.example\"); mdsconnect(" + "\"mds2.lab.example\");");
       setupS = setupS.concat("import os;");
       firstTime = false;
       setupS = setupS.concat("os.system(\"" + nextTryS + shotTF.getText() + " " + tokTF.getText() + "\")");
     } else {
       setupS = "os.system(\"" + nextTryS + shotTF.getText() + " " + tokTF.getText() + "\")";
     }
     clpanel.enterText(setupS, true);
     getTry();
     // Get the EFIT number
     System.out.println("Efit = " + eqTS);
     // reset leaves eqTS as "None"; if stateChanged has not set it, the selected EFIT button is
     // used, and with none selected both status fields turn red and setup stops.
     if (eqTS.equals("None")) {
       for (i = 0; i < efitList.length; i++) {
         if (eqSourceB[i].isSelected())
            eqTS = efitList[i];
       }
     }
     if (eqTS.equals("None")) {
       efit1TF.setBackground(Color.red);
       efit2TF.setBackground(Color.red);
       return;
     }
     // Plot files go to the user's "tr_" web directory and are passed to ms.plotFile in beam, 1D,
     // 2D order.
     pathS = new String("tr_" + userS);
     beamS = new String("/p/fgweb/w3_html/transp/" +
                        pathS + "/setupBeam.cdf");
     fileS = new String("/p/fgweb/w3_html/transp/" +
                         pathS + "/setup1D.cdf");
     String fileS1 = new String("/p/fgweb/w3_html/transp/" +
                         pathS + "/setup2D.cdf");
     fileS = new String("\"" + beamS + "\", " +
                        "\"" + fileS + "\", " +
                        "\"" + fileS1 + "\"");
     System.out.println("fileS = " + fileS);
     // Template runs pass the combo entry's name; after an edited namelist is chosen, the full
     // nmlPath built by saveFile is passed instead.
     if (nmlTemplate) {
        setupS = "ms.setup(" + shotTF.getText() + ", template=\"" +
                 nmlTS + "\", scrunchTree=\"" + eqTS + "\"); ms.load(); " +
                 "ms.plotFile(" + fileS + ")";
     } else {
        setupS = "ms.setup(" + shotTF.getText() + ", nmlPath=\"" +
                 nmlPath + "\", scrunchTree=\"" + eqTS + "\"); ms.load(); " +
                 "ms.plotFile(" + fileS + ")";
     }
     System.out.println(setupS);
     clpanel.enterText(setupS, false);
     prepareDataB.setEnabled(true);
   } else if (e.getActionCommand().equals("Plot Shot Data")) {
     String commandS = new String("os.system(\"date\")");
     System.out.println(commandS);
     clpanel.enterText(commandS, false);
   } else if (e.getActionCommand().equals("Prepare Data")) {
     // Prepare Data asks for a fresh try on every press, so getTry rebuilds tr_disk before the try
     // is appended below and the path does not grow across presses.
     setupS = emptyS.concat(
        "os.system(\"" + nextTryS + shotTF.getText() + " " + tokTF.getText() + "\")");
     clpanel.enterText(setupS, true);
     getTry();
     setupS = new String("ms.sprep.gserror_max = " + gsErrorTF.getText());
     clpanel.enterText(setupS, true);
     pathS = new String("tr_" + userS);
     beamS = new String("/p/fgweb/w3_html/transp/" +
                       pathS + "/prepBeam.cdf");
     shotS = new String("/p/fgweb/w3_html/transp/" + pathS + "/prepS1D.cdf");
     fileS = new String("/p/fgweb/w3_html/transp/" + pathS + "/prepP1D.cdf");
     String s3 = new String("/p/fgweb/w3_html/transp/" + pathS + "/prepS2D.cdf");
     String s4 = new String("/p/fgweb/w3_html/transp/" + pathS + "/prepP2D.cdf");
     String s5 = new String("/p/fgweb/w3_html/transp/" + pathS + "/psi.cdf");
     // Files are passed in P1D, P2D, S1D, S2D, psi, beam order to ms.plotBuildCDF.
     fileS = new String("\"" + fileS + "\", " +
                        "\"" + s4 + "\", " +
                        "\"" + shotS + "\", "+
                        "\"" + s3 + "\", "+
                        "\"" + s5 + "\", "+
                        "\"" + beamS + "\"");
     System.out.println("fileS = " + fileS);
     // A time slice needs both TOI and delta; each empty one turns red and nothing is sent.
     if (sliceB.isSelected()) {
       String timeS = new String(timeTF.getText());
       String deltaTimeS = new String(deltaTimeTF.getText());
       if ("".equals(timeS) || timeS == null || "".equals(deltaTimeS) || deltaTimeS == null) {
         if ("".equals(timeS) || timeS == null)
           timeTF.setBackground(Color.red);
         if ("".equals(deltaTimeS) || deltaTimeS == null)
           deltaTimeTF.setBackground(Color.red);
         return;
       }
       // Uses the try from stryTF; with tr_disk "NSTX/CC/12345" and try "BBB", the directory
       // becomes "NSTX/CC/12345/BBB", shown in directoryTF and passed to ms.setDir.
       tryS = stryTF.getText();
       tr_disk = tr_disk.concat("/" + tryS);
       directoryTF.setText(tr_disk);
       String dir = new String("\"" + tr_disk + "\"");
       setupS = new String("ms.setDir(" + dir + "); " +
             "ms.build(" + timeS + "," + deltaTimeS + "); " + "ms.plotBuildCDF(" +
             fileS + ", " + timeS + "); ");
     } else {
       String startS = new String(startTF.getText());
       String stopS = new String(stopTF.getText());
       String plotS = new String(plotTF.getText());
       // A time range needs start, stop and plot time; each empty one turns red and nothing is
       // sent.
       if ("".equals(startS) || startS == null || "".equals(stopS) || stopS == null || "".equals(plotS) || plotS == null) {
         if ("".equals(startS) || startS == null)
             startTF.setBackground(Color.red);
         if ("".equals(stopS) || stopS == null)
             stopTF.setBackground(Color.red);
         if ("".equals(plotS) || plotS == null)
             plotTF.setBackground(Color.red);
         return;
       }
       float start, stop, plot;
       // numberTF is moved forward before each parse, so the field that fails is the one marked:
       // start "0.1" and stop "abc" leave numberTF at stopTF when the exception is caught.
       JTextField numberTF = startTF;   // the field being read, marked as an empty one if it holds no number
       try {
         start = Float.parseFloat(startS);
         numberTF = stopTF;
         stop = Float.parseFloat(stopS);
         numberTF = plotTF;
         plot = Float.parseFloat(plotS);
       } catch (NumberFormatException nfe) {
         numberTF.setBackground(Color.red);
         return;
       }
       // Equal start and stop pass; with start 0.2 and stop 0.8, plot 0.4 passes and plot 0.9
       // marks plotTF red.
       if (stop < start) {
         stopTF.setBackground(Color.red);
         return;
       } else if (plot < start || plot > stop) {
         plotTF.setBackground(Color.red);
         return;
       }
       // Range runs use the try from ttryTF, appended to tr_disk the same way as the slice case.
       tryS = ttryTF.getText();
       tr_disk = tr_disk.concat("/" + tryS);
       directoryTF.setText(tr_disk);
       String dir = new String("\"" + tr_disk + "\"");
       setupS = new String("ms.setDir(" + dir + "); " +
             "ms.build(tmin=" + startS + ",tmax=" + stopS + "); " +
            "ms.plotBuildCDF(" + fileS + ");");
     }
     // The physics settings from getParams follow the build commands, then the namelist is written
     // under the try, after which running, commenting and editing are enabled.
     setupS = setupS.concat(getParams());
     setupS = setupS.concat("; ms.writeNamelist(\"" + tryS + "\")");
     System.out.println(setupS);
     clpanel.enterText(setupS, false);
     runTranspB.setEnabled(true);
     commentArea.setEnabled(true);
     editNamelistB.setEnabled(true);
   } else if (e.getActionCommand().equals("Plot Loaded Time Data")) {
       setupS = new String("ms.plotLoad(" + timeTF.getText() + ")");
       System.out.println(setupS);
       clpanel.enterText(setupS, false);
   } else if (e.getActionCommand().equals("Edit Namelist")) {
           // Fetches <shot><try>TR.DAT from the run directory through the servlet and opens it in
           // a FileEditor on the desktop pane, passing this panel along with the request.
           CPPGRequest request = new CPPGRequest(servletS);
           fileS = "${TR_DISK}/" + directoryTF.getText() + "/"
                   + shotTF.getText() + tryS + "TR.DAT";
           System.out.println("Edit Namelist: " + fileS);
           DataExchange file = request.getFile(fileS);
           pathS = directoryTF.getText() + "/" + shotTF.getText() + tryS + "TR.DAT";
           String fullPathS = "${TR_DISK}/" + pathS;
           FileEditor editLocusFrame = new FileEditor(file, fileS, fullPathS, request, "tr_" + userS, this);
           parent.add(editLocusFrame);
           editLocusFrame.setVisible(true);
           editLocusFrame.show();
           editLocusFrame.moveToFront();
   }
 }
  
 /**
  * Loads the edited TR.DAT into ms.nprep and makes it the third namelist choice so later setups
  * use it through nmlPath.
  */
 public void saveFile() {
   System.out.println(">>> TranspParameterPanel.saveFile");
   String name = shotTF.getText() + tryS + "TR.DAT";
   String path = directoryTF.getText() + "/" + name;
   String setupS = "ms.nprep.setup(" + shotTF.getText() + ", file=\"" + path + "\"); ms.nprep.load()";
   clpanel.enterText(setupS, true);
   // Selecting index 2 changes the selection and so calls itemStateChanged, which sets nmlTS to
   // the new file name and clears nmlTemplate before nmlPath is built from nmlTS.
   nameListCB.removeItemAt(2);
   nameListCB.insertItemAt(name, 2);
   nameListCB.setSelectedIndex(2);
   nmlPath = "${TR_DISK}/" + directoryTF.getText() + "/" + nmlTS;
   System.out.println("saveFile: " + nameListCB.getSelectedItem());
   System.out.println("nmlPath =" + nmlPath);
 }
  
 //*************************************************************
 // * getTry - initialize tr_disk variable                    *
 //*************************************************************
 private void getTry()
 {   String nextTryS, ttryS, stryS;
     // Reads the reply to get_next_try by fixed positions, so it needs at least 10 characters:
     // "AAA BBB CC" gives ttryTF "AAA", stryTF "BBB" and tr_disk "NSTX/CC/<shot>".
     nextTryS = clpanel.getNextTry("Next-Run-Id-Trys:", 10);
     ttryS = nextTryS.substring(0, 3);
     ttryTF.setText(ttryS);
     stryS = nextTryS.substring(4, 7);
     stryTF.setText(stryS);
     tr_disk = "NSTX/" + nextTryS.substring(8, 10) + "/" + shotTF.getText();
     System.out.println("nextTry = " + stryS + " " + ttryS);
  }
  
 //*************************************************************
 // * getEfit - initialize efit subroutine                    *
 //*************************************************************
 private void getEfit()
 {   String efitListS = new String();
     String mdsS, setupS;
     String file1S = new String();
     String file2S = new String();
     int i;
   // build and execute shell command
     if (firstTime) {
         // First call builds the same preamble as "Setup Shot Data" and clears firstTime, so
         // whichever runs first sets up the interpreter.
         setupS = "from trload import *; import transp.prep." +
             "transpMasterPrep as transpMasterPrep; ms = "+
             "transpMasterPrep.MasterPrep();";
         mdsS = "mdscachesize(3); ";
         setupS = setupS.concat(mdsS + "mdsconnect(\"mds1.lab.example\"); "
            + "mdsconnect(\"mds2.lab.example\"); ");
         setupS = setupS.concat("import os;");
         if (nmlTemplate) 
            setupS = setupS.concat("ms.setup(" + shotTF.getText() + ", "
               + "template=\"" + nmlTS + "\"); ms.list_efit(" + shotTF.getText() + ")");
         else 
            setupS = setupS.concat("ms.setup(" + shotTF.getText() + ", "
               + "nmlPath=\"" + nmlPath + "\"); ms.list_efit(" + shotTF.getText() + ")");
    firstTime = false;
   } else {
        if (nmlTemplate) 
            setupS = "ms.setup(" + shotTF.getText() + ", "
               + "template=\"" + nmlTS + "\"); ms.list_efit(" + shotTF.getText() + ")";
        else
            setupS = "ms.setup(" + shotTF.getText() + ", "
               + "nmlPath=\"" + nmlPath + "\"); ms.list_efit(" + shotTF.getText() + ")";
   }
   System.out.println(setupS);
   clpanel.enterText(setupS, true);
   // Reads the EFIT-LIST reply; two six-character names separated by one character make 13, e.g.
   // "EFIT01 EFIT02".
   efitListS = clpanel.getNextTry("EFIT-LIST:", 13);
   System.out.println("   efitString = " + efitListS + " " + efitListS.length());
   // mark which of EFIT01/EFIT02 are available
   if (efitListS.length() == 13) {
      file1S = efitListS.substring(0, 6);
      file2S = efitListS.substring(7, 13);
      if (file1S.equals("EFIT01")) {
        efit1TF.setText("Y");
        efit1TF.setBackground(Color.green);
        eqSourceB[0].setEnabled(true);
        // setupB ends enabled when either tree is found: a missing EFIT01 disables it, but a found
        // EFIT02 enables it again.
        setupB.setEnabled(true);
      } else {
        efit1TF.setText("N");
        efit1TF.setBackground(Color.red);
        eqSourceB[0].setEnabled(false);
        setupB.setEnabled(false);
      }
      if (file2S.equals("EFIT02")) {
        efit2TF.setText("Y");
        efit2TF.setBackground(Color.green);
        eqSourceB[1].setEnabled(true);
        setupB.setEnabled(true);
        // i picks EFIT02 when present, else EFIT01; setSelected fires stateChanged, which records
        // the chosen tree in eqTS.
        i = 1;
      } else {
        efit2TF.setText("N");
        efit2TF.setBackground(Color.red);
        eqSourceB[1].setEnabled(false);
        i = 0;
     }
     eqSourceB[i].setSelected(true);
   } else {
    String fileS = "             ";
     System.out.println("no efitString");
   }
   System.out.println("Efit: " + file1S + " " + file2S);
 }

 //*************************************************************
 // * reset - initialize shot setup                           *
 //*************************************************************
 private void reset()
 {   
   // Returns the form to its no-shot state: blank directory and try fields, neutral EFIT status,
   // and every step button disabled.
   directoryTF.setText(tokTF.getText() + "/  /      ");
   efit1TF.setText(" ");
   efit2TF.setText(" ");
   efit1TF.setBackground(Color.white);
   efit2TF.setBackground(Color.white);
   eqSourceB[0].setEnabled(false);
   eqSourceB[1].setEnabled(false);
   // "None" is the value that "Setup Shot Data" checks to fall back to the selected button or
   // refuse to set up.
   eqTS = "None";
   setupB.setEnabled(false);
   prepareDataB.setEnabled(false);
   runTranspB.setEnabled(false);
   setupB.setEnabled(false);
   editNamelistB.setEnabled(false);
   stryTF.setText("   ");
   ttryTF.setText("   ");
 }
 
 public void focusLost(FocusEvent e) {
  }
  
  /**
   * Clears the red validation mark of the field that gains focus; focus on shotTF instead resets
   * the whole setup.
   */
  public void focusGained(FocusEvent e) {
    if (e.getSource().equals(timeTF)) {
        timeTF.setBackground(Color.white);
    } else if (e.getSource() == deltaTimeTF) {
        deltaTimeTF.setBackground(Color.white);
    } else if (e.getSource() == startTF) {
        startTF.setBackground(Color.white);
    } else if (e.getSource() == stopTF) {
        stopTF.setBackground(Color.white);
    } else if (e.getSource() == plotTF) {
        plotTF.setBackground(Color.white);
    } else if (e.getSource() == commentArea) {
        commentArea.setBackground(Color.white);
    } else if (e.getSource().equals(shotTF)) {
        reset();
    }
 }
 
  //*************************************************************
  // * itemStateChanged - issue command on menu change         *
  //*************************************************************
  public void itemStateChanged(ItemEvent e)
  {   int ind;

    if (e.getSource().equals(nameListCB)) {
      ind = nameListCB.getSelectedIndex();
      // Only indices 0 to 2 exist; anything else, such as -1 with no selection, is just logged.
      if (ind < 0 || ind > 2) {
        System.out.println(" itemStateChanged: nameListCB index = " + ind);
      } else {
        nmlTS = (String) nameListCB.getSelectedItem();
        // Index 2 is the edited namelist slot, so setup switches from a template name to nmlPath.
        if (ind == 2)
          nmlTemplate = false;
        else
          nmlTemplate = true;
        System.out.println(" itemStateChanged: nmlTS = " + nmlTS + " " + ind);
      }
    } else if (e.getSource().equals(zeffCB)) {
        ind = zeffCB.getSelectedIndex();
        // CarbonDensity gives NZEFMOD 8 with zeffTF off; Flat gives 1 and enables zeffTF for the
        // constant value.
        if (ind == 0) {
          nzefmod = 8;
          zeffTF.setEnabled(false);
        } else if (ind == 1) {
          nzefmod = 1;
          zeffTF.setEnabled(true);
        }
        System.out.println("Zeff selection =" + ind + ":" + nzefmod);
    } else if (e.getSource().equals(bdCB)) {
        ind = bdCB.getSelectedIndex();
        // Boundary Only sends NLMDIF 1 and Boundary + Internal sends 0.
        if (ind == 0) {
          nlmdif = 1;
        } else if (ind == 1) {
          nlmdif = 0;
        }
        System.out.println("Bdry selection =" + ind + " : " + nlmdif);
    }
  }

 
 //*************************************************************
 // * stateChanged - set shot parameters                      *
 //*************************************************************
 public void stateChanged(ChangeEvent e) {
   // Only radio buttons register this listener, so the cast holds; the time buttons toggle plotTF
   // and the EFIT buttons set eqTS.
   JRadioButton source = (JRadioButton) e.getSource();
   if (source == dependentB) {
     plotTF.setEditable(true);
    } else if (source == sliceB) {
     plotTF.setEditable(false);
    }
   if (source.isSelected()) {
     for (int i = 0; i < efitList.length; i++) {
       if (eqSourceB[i] == source) {
         // Picking a different tree disables Prepare Data, so "Setup Shot Data" must run again
         // with the new tree.
         if (!eqTS.equals(efitList[i])) {
           prepareDataB.setEnabled(false);
         }
         eqTS = efitList[i];
         break;
       }
     }
   }
 }
  
 /**
  * Builds ms.nprep settings for Prepare Data; with defaults this gives DN0OUT 5e11, NZEFMOD 8 and
  * NLMDIF 1, without a leading separator because the build text already ends with one.
  */
 private String getParams() { 
     String paramS = "ms.nprep.__setitem__(\"DN0OUT\"," + edgeNDTF.getText() + ")";
     paramS += "; ms.nprep.__setitem__(\"NZEFMOD\"," + nzefmod + ")";
     paramS += "; ms.nprep.__setitem__(\"NLMDIF\"," + nlmdif + ")";
     // XZEFFI is appended only when nzefmod is 1 (flat Zeff); other values add nothing.
     switch (nzefmod) {
	   case 1 :
	     paramS += "; ms.nprep.__setitem__(\"XZEFFI\"," + zeffTF.getText() + ")";
	   default :
  }
  System.out.println("getParams = " + paramS);
  return paramS;
 }
 
     /**
      * Runs off the event thread to record runID and plot time and start the polling timer that
      * checkForTransp uses.
      */
     private class TranspRunWorker extends SwingWorker<Void, Void> 
     {
       // Run in the background
       @Override
       protected Void doInBackground() 
       {
         // Identify the ID and plot time to the class
         String dirS = directoryTF.getText();
         System.out.println(shotTF.getText() + " " +dirS);
         // runID is the shot plus the last path segment: directory "NSTX/CC/12345/BBB" and shot
         // 12345 give "12345BBB".
         String tS = dirS.substring(dirS.lastIndexOf("/") + 1);
         runID = shotTF.getText().concat(tS);
         // plotTF is editable only in time-dependent mode, so that mode plots at plotTF's time and
         // a time slice plots at its TOI.
         if (plotTF.isEditable()) {
             plotTimeS = plotTF.getText();
         } else {
             plotTimeS = timeTF.getText();
         }
        
         // Set up a timer to check the run list every 5 seconds;
         //  the timer task cancels it when the run is found, a new run replaces it
         System.out.println("Checking for completed run "+runID);
         // Cancels any earlier timer so a new run replaces the old poll instead of running beside
         // it.
         if (timer != null) timer.cancel();
         timer = new Timer();
         // First check runs at once, then every 5000 ms after the previous one finishes.
         timer.schedule(new checkForTransp(), 0, 5000);
         
         return null;
       }
     }
     
     /**
      * Each run fetches the run list for this shot and user and, once runID appears, plots the run
      * in a new rplot frame, saves a PDF and cancels the timer.
      */
     class checkForTransp extends TimerTask
     {
       // The run task will enter this loop every 5 seconds
       public void run()
       {
         // Set up variables
         URLConnection masterUC;
         BufferedReader reader;
         StringBuffer buffer;
         int runDone = 0;
         
         String line;
         
         // Check the run list for the run
         try
         {
           // Connect to the run list page
           String masterUrlS = new String("http://runs.lab.example:2461/?shotyear=&shotnumbe="
               +shotTF.getText() + "&runid=&rundate=&runby=" + userS);
           // Query filters the run list by shot number and user; any connection or read error is
           // only printed and the next tick tries again.
           masterUC = new URL(masterUrlS).openConnection();
           System.out.println("urlConnection = "+masterUC);
           reader = new BufferedReader(new InputStreamReader(masterUC.getInputStream()));
           
           // Run this until the end of stream is reached
           buffer = new StringBuffer();
           // Stops reading at the first line containing runID, so the buffer printed below holds
           // only the page up to that line.
           while ((line=reader.readLine())!=null)
           {
             buffer.append(line);
             // Check if the ID has appeared
             if (line.indexOf(runID)>-1)
             {
               runDone = 1;
               System.out.println(runID + " run complete");
               break;
             }
           }
           reader.close();
           String masterS = buffer.toString();
           System.out.println(masterS);
         } catch (Exception e) {
           System.err.println("Could not communicate with runs.lab.example");
           System.err.println(e);
         }
         // Nothing happens on a miss; the timer simply calls run again 5 seconds later.
         if (runDone != 0)
         {
           // Start an RPLOT window and plot the results of the run
           GraphFrame loadedFrame = new GraphFrame("rplot", servletS,
               ElVis.hostName, userS, pshrS, parentFrame.frameManager);
           loadedFrame.setWhiteBoardFrame(parentFrame.whiteboardFrame);
           // Registers the new frame with the shared frame manager and names it after the run.
           parentFrame.frameManager.receivedDataSet(loadedFrame);
           // Call r-plot from the new window
           loadedFrame.clPanel.input.requestFocusInWindow();
           loadedFrame.setTitle("rplot "+runID);
           String enterIDS =
               "*RPLOT*&#160;MAIN:&#160;&#160;ENTER&#160;RUN&#160;ID&#160;(MAX&#160;8&#160;CHARS)&#160;OR&#160;0&#160;TO&#160;QUIT";
           // Wait until RPLOT displays an identifier
           try
            {
              // Polls every 250 ms for the RPLOT prompt before typing; this blocks the timer's
              // single thread, so no further poll runs until this one finishes.
              while (!loadedFrame.clPanel.getConsoleText().contains(enterIDS))
              {
                Thread.sleep(250);
              }
            } catch (Exception e) { }
           // type in the required run identifiers
           String rpCommand = new String("t s grid.lab.example y NSTX q "+runID)
               .concat(new String("; @bstplot/toi="+plotTimeS));
           // Send command to rplot
           loadedFrame.clPanel.enterText(rpCommand, true);
           
           // Wait until 9 graphs have been accumulated
           try
            {
              // Waits for 9 rows of plots so restructureTable(3, 3) can lay them out as a 3 by 3
              // grid.
              while (loadedFrame.scopePanel.nRows<9)
              {
                System.out.println("sleeping 500");
                Thread.sleep(500);
              }
            } catch (Exception e) { }
           // resize the grid, then dump it
           loadedFrame.scopePanel.restructureTable(3, 3);
           
           // Fit the window onto the screen
           try
           {
             // Fits width/height 1.38 inside the desktop with 20 pixels spare: 1380x900 first
             // gives 1380x1000, too tall, so height becomes 880 and width 1214.4, set as 1214x880
             // at y 20.
             Dimension posSize = loadedFrame.getDesktopPane().getSize();
             double posWidth = posSize.getWidth();
             double posHeight = posSize.getHeight();
             
             double newWidth = posWidth;
             double newHeight = newWidth / 1.38;

             if (newHeight>posHeight-20)
             {
               newHeight = posHeight - 20;
               newWidth = newHeight * 1.38;
             }
             
             loadedFrame.setSize(new Dimension((int)newWidth, (int)newHeight));
             loadedFrame.setLocation(0, 20);
           } catch (Exception e) {e.printStackTrace();}
           
           // Compress the mouse panel
           loadedFrame.hideNetCDFPanel();
           
           // Generate a PDF of the plots
           new PrintPDF(runID+".pdf", loadedFrame.scopePanel);
         
          // Close RPLOT window
          loadedFrame.clPanel.enterText("*A!", true);
          
          // Stop polling
          timer.cancel();
        }
      }
    }
}
