/*
 * Builds a Swing panel where a user picks an equilibrium source (shot, TRANSP run or file),
 * refines it, and launches stability and M3D codes on a remote server through CPPGRequest calls.
 * actionPerformed routes each registered button by its action command. Long calls run in
 * SwingWorker subclasses: each points statusPanel at a log file, calls the server, and on success
 * passes a NetCDF result URL to the parent frame for plotting. The run number and run directory
 * are shared state that the constructor, Import, Retrieve and M3D submission advance. Run M3D
 * needs checkCPU to compute nProcs before the job file is written.
 */
package sv.service;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;

import org.jdesktop.swingworker.SwingWorker;

import sv.cppgservlet.CPPGRequest;
import sv.graph.DataExchange;
import sv.graph.ElVis;
import sv.graph.event.NetCDFEvent;

/**
 * The panel used by LmhdFrame
 *
 */
public class LmhdPanel extends JPanel implements ActionListener
{
  /**
   * Run number and run directory are rewritten by Import, Retrieve and each M3D submission; the
   * retrieve worker reads them when it executes, the other workers take the run number when their
   * button is pressed.
   */
  public JDesktopPane desktopPane;
  /**
   * pshrS is the user's server directory. It forms runDir, the M3D submission and the refine,
   * balloon and pest result URLs, while import targets and log paths use "el_" plus userS instead.
   */
  private String pshrS, userS, servletS, fwrServletS;
  public JButton refineB = new JButton ("Refine Equilibrium" );
  public JButton fileB = new JButton ( "Import" );
  public JButton balloonB = new JButton ( "Balloon" );
  private JRadioButton geqRB = new JRadioButton ( "GEQ File" );
  private JRadioButton eqdskaRB = new JRadioButton ( "EQDSKA File" );
  private JRadioButton plasmaStateRB = new JRadioButton( "Plasma State File" );
  private JRadioButton refEqRB = new JRadioButton ( "Refined Equilibrium File" );
  /**
   * Filled with queue names in makeM3DPanel; the selected string is passed unchanged to runM3D.
   */
  private JComboBox queueCB = new JComboBox();
  public GetTranspPanel transpPanel;
  /**
   * runNumberS starts as the server's next run ID for the user and "lmhd"; runDir is derived from
   * it in setRunNumber.
   */
  public String runNumberS, runDir;
  /**
   * One event object reused by the workers. Import replaces it with a new event sourced from
   * fileB, so workers started afterwards fire that replacement.
   */
  public NetCDFEvent netCDFEvent;
  private LmhdFrame lmhdFrame;
   
  private JTextField fileTF = new JTextField ( "", 16 );
  /**
   * Set to the run number by the retrieve worker and by the "Plasma" action.
   */
  public JTextField runTF = new JTextField ( "", 6 );
  private JTextField rTF, aTF, bTF, nTF, tTF, 
                gammaTF, vTF, eTF, shiftTF;
  public JTextArea ta;
  public CPPGRequest request;
  public CPPGRequest fwrRequest;
  /**
   * Before each commence, an action calls setRun with a log path and a marker string.
   */
  public StatusPanel statusPanel=new StatusPanel(14);
  public ImportPanel importPanel;
  private JPanel runP = new JPanel();
  /**
   * Default layout: 3 toroidal planes on 3 CPUs, 61 radial grids on 1 CPU, 5 theta partitions on 8
   * CPUs. checkCPU turns this into 3*8 = 24 processes, matching totalTF's initial "24" and nProcs.
   */
  private JTextField torTF = new JTextField("3",3);
  private JTextField torCPUTF = new JTextField("3",3);
  private JTextField radTF = new JTextField("61",3);
  private JTextField radCPUTF = new JTextField("1",3);
  private JTextField thetaTF = new JTextField("5",3);
  private JTextField thetaCPUTF = new JTextField("8",3);
  /**
   * The three time fields are joined with colons into the job file's cput limit, so the defaults
   * give "00:01:59".
   */
  private JTextField hoursTF = new JTextField("00",2);
  private JTextField minutesTF = new JTextField("01",2);
  private JTextField secondsTF = new JTextField("59",2);
  private JTextField stepsTF = new JTextField("100",4);
  /**
   * checkpointTF feeds the -iwriteCheckPoint argument of the job file and must parse as an
   * integer.
   */
  private JTextField checkpointTF = new JTextField("100",4);
  private JTextField hdfRateTF = new JTextField("100",4);
  private JTextField monitorRateTF = new JTextField("1",4);
  private JTextField totalTF = new JTextField("24",4);
  /**
   * The M3D sub-tabs are added in the order Sim, PETSC, CPUs, Job. checkCPU selects index 2 by
   * that order, so inserting a tab before CPUs changes which tab it opens.
   */
  private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
  private JButton totalCPUs = new JButton("Total CPUs");
  /**
   * Rewritten by each successful checkCPU and read by sendJobFile for both mppwidth and the aprun
   * process count.
   */
  private int nProcs=24;
  /**
   * nlt holds the wxy simulation table and nlt2 the PETSc options table; the send methods read
   * them back row by row.
   */
  private NameListTable nlt,nlt2;
  private ElVis elvis;
  private ShotPanel shotPanel;
  
  /**
   * Constructer.
   * 
   * Creates an Lmhd Panel with Buttons and TextFields to import and refine the equilibrium,
   * and to run LMHD physics codes like pest, pest1, pest2, pest3, Balloon, m3d and nova. 
   * 
   * 
   * @param desktopPane the parent desktop pane
   * @param pshrS the user's directory name on the server
   * @param u the user name
   * @param servlet the database request servlet specification
   * @param fwrServlet the fwr request servlet specification
   * @param lmhdFrame points back to the parent frame for netCDF listener management
   * @param ev the ElVis 3D visualization object
   */
  public LmhdPanel ( JDesktopPane desktopPane, String pshrS, String u, 
    String servlet, String fwrServlet, LmhdFrame lmhdFrame, ElVis ev )
  {
    this.desktopPane = desktopPane;
    this.pshrS = pshrS;
    userS = u;
    this.servletS = new String(servlet);
    this.fwrServletS = new String(fwrServlet);
    this.lmhdFrame = lmhdFrame;
    this.elvis = ev;
    fwrRequest = new CPPGRequest(fwrServletS);
    request = new CPPGRequest(servletS);
    // initUser registers the user with the fwr servlet before getNextRunID asks it for the first
    // run ID.
    fwrRequest.initUser(userS,"lmhd",pshrS);
    runNumberS = fwrRequest.getNextRunID(userS, "lmhd");
    
    setLayout ( new BoxLayout ( this, BoxLayout.Y_AXIS ) );
    transpPanel = new GetTranspPanel(this, lmhdFrame);
    // shotPanel must exist before makeRunPanel runs below, because setRunNumber writes into its
    // runNumberS.
    shotPanel=new ShotPanel(this,lmhdFrame,servlet,fwrServletS);
    // shotPanel receives its own copies of userS and runNumberS; setRunNumber keeps the run ID
    // in step.
    shotPanel.userS=new String(this.userS);
    shotPanel.runNumberS=new String(runNumberS);
    shotPanel.statusPanel=statusPanel;
    
    JPanel filePanel = makeFilePanel();
    
    JTabbedPane dataSourceTabP = new JTabbedPane (JTabbedPane.TOP);
    dataSourceTabP.addTab("Shot",shotPanel);
    dataSourceTabP.addTab("TRANSP Run",transpPanel);
    dataSourceTabP.addTab("File", filePanel );
    JPanel dataSourceP = new JPanel();
    Border b = BorderFactory.createRaisedBevelBorder();
    TitledBorder tb = BorderFactory.createTitledBorder( b, "Data Source" );
    tb.setTitleColor( Color.blue );
    dataSourceP.setBorder( tb );
    dataSourceP.add( dataSourceTabP );
        
    // The sections stack top to bottom in the BoxLayout. makeEqRefPanel also creates netCDFEvent,
    // which the workers need before any run button is pressed.
    add(dataSourceP);
    add ( makeEqRefPanel() );
    add ( makeRunPanel() );
    add ( statusPanel );
  }
  
  /**
   * Makes parameter panel.
   *
   * @return Panel with text fields for R0, a, B0, n0, T0, the temperature and
   *  density exponents, Ellipticity, and Shift percent.
   */
  private JPanel makeParamPanel ( )
  {	  
    // Four rows cover the radii; density, temperature and field; the two profile exponents; then
    // shape. Tooltips carry the profile formulas as HTML, and nothing here parses the field
    // values.
    JPanel p = new JPanel();
    p.setLayout ( new BoxLayout(p,BoxLayout.Y_AXIS) );

    JLabel modLL = new JLabel ( "<HTML><b>R<sub>0</sub>&nbsp;&nbsp;" +
                                 "<i>m</i></HTML>" );
    rTF = new JTextField ( "3.", 5 );
    rTF.setToolTipText( "Major radius - meters" );
    JLabel modGL = new JLabel ( "<HTML><b>&nbsp;&nbsp;a&nbsp;" +
                                "&nbsp;<i>m</i></HTML>" );
    aTF = new JTextField ( "1.", 5 );
    aTF.setToolTipText( "Minor radius - meters" );
    JLabel modGL1 = new JLabel ( "<HTML><b>&nbsp;&nbsp;B<sub>0</sub>&nbsp;" +
                                 "&nbsp;<i>T</i></HTML>" );
    modGL1.setToolTipText( "<HTML>B = R<sub>0</sub>B<sub>0</sub>/R<br></HTML>" );
    bTF = new JTextField ( "3.", 5 );
    bTF.setToolTipText( "Magnetic field - tesla" );
    JLabel modGL2 = new JLabel ( "<HTML><b>n<sub>0</sub>&nbsp;&nbsp;x 10<sup>" +
                                 "19</sup>&nbsp;&nbsp;<i>m<sup>-3</sup></i>" +
                                 "</HTML>" );
    modGL2.setToolTipText( "<HTML>n = n<sub>0</sub>(1 - (r/a)<sup>2</sup>)<sup" +
                           ">&#947;<sub>n</sub></sup><br></HTML>" );
    nTF = new JTextField ( "6.", 5 );
    nTF.setToolTipText( "Density - electrons per cubic meter" );
    JLabel modGL3 = new JLabel ( "<HTML><b>" +
                                 "&nbsp;&nbsp;&nbsp;T<sub>0</sub>&nbsp;&nbsp;" +
                                 "<i>keV</i></HTML>" );
    modGL3.setToolTipText( "<HTML>T = T<sub>0</sub>(1 - (r/a)<sup>2</sup>)" +
                           "<sup>&#947;<sub>T<br></HTML>" );
    tTF = new JTextField ( "10.", 5 );
    tTF.setToolTipText( "Temperature - kilo electron volt" );
    JLabel vGL = new JLabel ( "<HTML><b>&#947;<sub>T</sub></HTML>" );
    vGL.setToolTipText( "<HTML>T = T<sub>0</sub>(1 - " +
                        "(r/a)<sup>2</sup>)<b><sup>&#947;<sub>T<br></HTML>" );
    gammaTF = new JTextField ( "3.", 5 );
    gammaTF.setToolTipText( "exponent to temperature equation" );
    JLabel modGL5 = new JLabel ( "<HTML><b>&#947;<sub>n</sub></HTML>" );
    modGL5.setToolTipText( "<HTML>n = n<sub>0</sub>(1 - " +
                         "(r/a)<sup>2</sup>)<b><sup>&#947;<sub>n</sub>" +
                         "</sup><br></HTML>" );
    vTF = new JTextField ( "1.", 5 );
    vTF.setToolTipText( "exponent to density equation" );
    JLabel modGL6 = new JLabel ( "<HTML><b>Ellipticity</HTML>" );
    eTF = new JTextField ( "1.", 5 );
    eTF.setToolTipText( "Ellipticity" );
    JLabel modGL7 = new JLabel ( "<HTML><b>&nbsp;&nbsp;&nbsp;Shift %</HTML>" );
    shiftTF = new JTextField ( "0.", 5 );
    shiftTF.setToolTipText( "Shift %  0. - 70." );
    JPanel pTop = new JPanel( new FlowLayout( FlowLayout.LEFT, 10, 5 ) );
    pTop.add( modLL );
    pTop.add( rTF );
    pTop.add( modGL );
    pTop.add( aTF );
    JPanel pTop2 = new JPanel( new FlowLayout( FlowLayout.LEFT, 10, 5 ) );
    pTop2.add( modGL2 );
    pTop2.add( nTF );
    pTop2.add( modGL3 );
    pTop2.add( tTF );
    pTop2.add( modGL1 );
    pTop2.add( bTF );
    JPanel pTop3 = new JPanel( new FlowLayout( FlowLayout.LEFT, 10, 5 ) );
    // Blank labels only indent the exponent row.
    pTop3.add( new JLabel( "                  " ) );
    pTop3.add( modGL5 );
    pTop3.add( vTF );
    pTop3.add( new JLabel( "         " ) );
    pTop3.add( vGL );
    pTop3.add( gammaTF );
    JPanel pTop4 = new JPanel( new FlowLayout( FlowLayout.LEFT, 10, 5 ) );
    pTop4.add( modGL6 );
    pTop4.add( eTF );
    pTop4.add( modGL7 );
    pTop4.add( shiftTF );
    JPanel pBot = new JPanel( new FlowLayout( FlowLayout.LEFT, 10, 5 ) );
    pBot.add( new JButton ( "Model Plasma" ) );

    p.add ( pTop );
    p.add ( pTop2 );
    p.add ( pTop3 );
    p.add ( pTop4 );
    p.add ( pBot );
    return p;
  }

  /**
   * Makes file panel.
   *
   * @return Panel with radio buttons to select the type of file for import and 
   *  a text box for the path of the file to import.
   */
  private JPanel makeFilePanel()
  {
    JPanel file = new JPanel();
    file.setLayout( new BoxLayout( file,BoxLayout.Y_AXIS ) );
    JPanel filetypeP = new JPanel();
    filetypeP.setAlignmentX(Component.LEFT_ALIGNMENT);
    filetypeP.setLayout(new BoxLayout(filetypeP,BoxLayout.Y_AXIS));
    filetypeP.setAlignmentX(Component.LEFT_ALIGNMENT);
    // GEQ starts selected and the ButtonGroup keeps one of the four types chosen, so Import takes
    // one of its four branches.
    geqRB.setSelected(true);
    ButtonGroup filebG = new ButtonGroup ();
    filebG.add(geqRB);
    filebG.add(plasmaStateRB);
    filebG.add(eqdskaRB);
    filebG.add(refEqRB);
    filetypeP.add(geqRB);
    filetypeP.add(plasmaStateRB);
    filetypeP.add(eqdskaRB);
    filetypeP.add(refEqRB);
    filetypeP.setAlignmentX(Component.LEFT_ALIGNMENT);
    file.add(filetypeP);
    JPanel filefileP = new JPanel( new FlowLayout( FlowLayout.LEFT, 10, 5 ) );
    JLabel fileNameL = new JLabel( "File name" );
    // fileB's label "Import" is its action command, which actionPerformed matches.
    fileB.addActionListener ( this );
    filefileP.add( fileNameL );
    filefileP.add( fileTF );
    filefileP.add( fileB );
    filefileP.setAlignmentX(Component.LEFT_ALIGNMENT);
    file.add(filefileP);
    return file;
  }

  /**
   * Makes Equilibrium refinement panel.
   *
   * @return Panel with a button to refine the equilibrium.
   */
  private JPanel makeEqRefPanel()
  {
    JPanel eqRefP = new JPanel();
    eqRefP.setLayout ( new BoxLayout(eqRefP,BoxLayout.Y_AXIS) );
    Border b = BorderFactory.createRaisedBevelBorder();
    TitledBorder tb = BorderFactory.createTitledBorder( b, "Equilibrium Refinement" );
    tb.setTitleColor( Color.blue );
    eqRefP.setBorder( tb );
    
    // The blank label only reserves space above the button.
    JLabel eqL = new JLabel ( "                           " );
    eqRefP.add( eqL );
    
    refineB.addActionListener ( this );
    // netCDFEvent is first created here with refineB as its source; the workers reuse this object
    // unless Import has replaced it.
    netCDFEvent = new NetCDFEvent ( refineB );
    
    JPanel southPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 15,5 ) );
    southPanel.add ( refineB );
    
    eqRefP.add(southPanel );
    return eqRefP;
  }

  /**
   * Sets run number.
   *
   * @param rn the run number.
   */
  private void setRunNumber(String rn)
  {
    Border b = BorderFactory.createRaisedBevelBorder();
    // runDir joins the server root, pshrS and the run number. Run M3D writes config.dat, jobfile,
    // wxy and options_symm into it.
    runDir = new String("/p/fgweb/lmhd/"+pshrS+"/"+rn);
    // Keeps the shot panel's copy of the run number equal to this panel's run.
    shotPanel.runNumberS = rn;
    TitledBorder tb = BorderFactory.createTitledBorder( b,
      "Next Run ID:  " + runDir);
    tb.setTitleColor( Color.blue );
    // The run panel's border title shows the run directory as the next run ID.
    runP.setBorder( tb );
  }


  /**
   * Makes run panel.
   *
   * @return Panel with tabs to run the LMHD codes: Pest, Pest1, Pest2, Pest3, Balloon, Nova, M3D.
   */
  private JPanel makeRunPanel()
  {
    // setRunNumber runs first so runDir and the border title exist before the tabs are added.
    setRunNumber(runNumberS);
    JTabbedPane runTabbedPane = new JTabbedPane ( JTabbedPane.LEFT );
    // Each button's "Run X" label becomes its action command. Among these, actionPerformed has
    // branches for "Run Pest" and "Run Balloon".
    JPanel pest = makeXPanel("Pest");
    JPanel pest1 = makeXPanel("Pest1");
    JPanel pest2 = makeXPanel("Pest2");
    JPanel pest3 = makeXPanel("Pest3");
    JPanel balloon = makeXPanel("Balloon");
    JPanel nova = makeXPanel("Nova");
    // makeM3DPanel puts its tabbedPane into this new empty panel and returns that panel.
    JPanel m3d = makeM3DPanel(new JPanel());
    runTabbedPane.addTab("Pest",pest);
    runTabbedPane.addTab("Pest1",pest1);
    runTabbedPane.addTab("Pest2",pest2);
    runTabbedPane.addTab("Pest3",pest3);
    runTabbedPane.addTab("Balloon",balloon);
    runTabbedPane.addTab("Nova",nova);
    runTabbedPane.addTab("M3D",m3d);
    runP.add( runTabbedPane );
    return runP;
  }

  /**
   * Makes a generic button panel for a LMHD computation.
   *
   * @return Panel with a run button.
   */
  private JPanel makeXPanel(String sx)
  {
    // The button text, e.g. "Run Balloon", is also the action command that actionPerformed
    // compares against.
    JPanel xPanel = new JPanel();
    xPanel.setLayout( new BoxLayout( xPanel, BoxLayout.Y_AXIS));
    JPanel xRunP = new JPanel( new FlowLayout( FlowLayout.CENTER,15,5));
    JButton xRunB = new JButton("Run "+sx);
    xRunB.addActionListener(this);
    xRunP.add( xRunB);
    xPanel.add(xRunP);
    return xPanel;
  }
  
  /**
   * Makes M3D panel.
   *
   * @param panel the panel that receives the M3D tabs
   * @return Panel with M3D controls.
   */
  private JPanel makeM3DPanel(JPanel panel)
  {
    JPanel m3dPanel =new JPanel();
    m3dPanel.setLayout(new BoxLayout(m3dPanel,BoxLayout.Y_AXIS));
    // A separate request reads the two templates. Both getFile calls happen during construction,
    // on the calling thread.
    CPPGRequest dummyRequest = new CPPGRequest(servletS);
    
    // wxy simulation parameter table
    DataExchange dn = dummyRequest.getFile("/u/tomcat4/lmhd/m3d/wxy");
    // Builds the Sim table from the wxy template; sendSimFile later writes the edited rows back
    // out.
    nlt = new NameListTable(dn,"m3d");
    JScrollPane wxyScrollP = new JScrollPane( nlt.table,
      ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS );
    // arbitrary sized viewport
    wxyScrollP.setPreferredSize( new Dimension( 350,100 ) );   
    m3dPanel.add( wxyScrollP);
    tabbedPane.addTab("Sim",m3dPanel);
    
    // PETSC panel
    dn = dummyRequest.getFile("/u/tomcat4/lmhd/m3d/options_symm");
    // The options_symm template fills the PETSC tab, and sendPetscFile writes it back with a
    // leading dash per option.
    nlt2 = new NameListTable(dn,"petsc");
    JPanel petscPanel=new JPanel();
    JScrollPane petscScrollP=new JScrollPane(nlt2.table,
      ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    petscScrollP.setPreferredSize( new Dimension( 350,100 ) );
    petscPanel.add(petscScrollP);
    tabbedPane.addTab("PETSC",petscPanel);
  
    // CPU panel
    JPanel cpuPanel = new JPanel();
    cpuPanel.setLayout( new BoxLayout(cpuPanel,BoxLayout.Y_AXIS));
    JPanel keQP = new JPanel();
    keQP.add( new JLabel("Torroidal Planes"));
    keQP.add( torTF);
    keQP.add( new JLabel("CPUs"));
    keQP.add( torCPUTF);
    cpuPanel.add( keQP);
    JPanel keBP = new JPanel();
    JLabel keBL = new JLabel("      Radial Grids");
    JLabel keCL = new JLabel("CPUs");
    keBP.add( keBL);
    keBP.add( radTF);
    keBP.add( keCL);
    keBP.add( radCPUTF);
    cpuPanel.add( keBP);
    JPanel keBB = new JPanel();
    JLabel keCC = new JLabel( "       Theta Mesh");
    JLabel keEE = new JLabel("CPUs");
    keBB.add( keCC);
    keBB.add( thetaTF);
    keBB.add( keEE);
    keBB.add( thetaCPUTF);
    cpuPanel.add( keBB);
    JPanel keTot = new JPanel();
    totalCPUs.setBackground(Color.yellow);
    totalCPUs.addActionListener(this);
    keTot.add( totalCPUs);
    // Read-only, so its value comes only from checkCPU.
    totalTF.setEditable(false);
    keTot.add( totalTF);
    cpuPanel.add( keTot);
    tabbedPane.addTab("CPUs",cpuPanel);
    
    // execution panel
    JPanel execPanel = new JPanel();
    execPanel.setLayout(new BoxLayout(execPanel,BoxLayout.Y_AXIS));
    JPanel exTP = new JPanel();
    JLabel timeL = new JLabel("Max CPU Time");
    timeL.setToolTipText("Hours:Minutes:Seconds"); 
    exTP.add( timeL);
    hoursTF.setToolTipText("Hours");
    minutesTF.setToolTipText("Minutes");
    secondsTF.setToolTipText("Seconds");
    exTP.add( hoursTF);
    exTP.add( new JLabel(":"));
    exTP.add( minutesTF);
    exTP.add( new JLabel(":"));
    exTP.add( secondsTF);
    execPanel.add( exTP);
    JPanel queueP = new JPanel();
    // A JComboBox selects its first added item, so "low" is the default queue.
    queueCB.addItem("low");
    queueCB.addItem("debug");
    queueCB.addItem("regular");
    queueCB.addItem("premium");
    queueP.add(new JLabel("Queue"));
    queueP.add(queueCB);
    execPanel.add(queueP);
    JButton m3dRunB = new JButton("Run M3D");
    m3dRunB.setBackground(Color.green);
    m3dRunB.addActionListener(this);
    execPanel.add( m3dRunB);
    tabbedPane.addTab("Job",execPanel);
    // m3dPanel is the Sim tab; the returned panel holds only tabbedPane.
    panel.add(tabbedPane);
    return panel;
  }
  
  /**
   * Listens for all actions from the panel.
   *
   * @param e ActionEvent
   * 
   */
  public void actionPerformed ( ActionEvent e )
  {
	  
	// if "Retrieve TRANSP Run", then update runNumberS AND spawn a worker 
	// to call retrieve(servletS, userS, pshrS, "lmhd", runNumberS)
    if ( e.getActionCommand().equals ( "Retrieve TRANSP Run" ) )
    {
		// A failed input check returns before a run ID is fetched.
		if(transpPanel.checkInputs()==true){// проверка полей ввода
			// A fresh run ID is fetched and applied through setRunNumber before the worker starts;
			// the worker reads runNumberS when it runs.
			runNumberS = fwrRequest.getNextRunID(userS,"lmhd");
		    setRunNumber(runNumberS);
			new RetrieveWorker().execute();		
		}
    }
    //If "Plot TRANSP Run", then spawn a worker to plot the run
    else if ( e.getActionCommand().equals ( "Plot TRANSP Run" ) )
	{
		// Plotting takes server, tree and run ID straight from transpPanel and allocates no run
		// ID.
		String server=transpPanel.getServer();// external db server
		String tree=transpPanel.getTree();        
		String runID=transpPanel.getRunID();  //run ID
		new RplotWorker(server,tree,runID, elvis).execute();
    }
    // if "Import", then update runNumberS, import the selected file type
    // and fire a netCDFEvent for the imported data
    else if ( e.getActionCommand().equals ( "Import" ) )
    {
      // Each Import asks the server for a new run ID, so each import targets a new run directory.
      runNumberS = fwrRequest.getNextRunID(userS,"lmhd");
	  setRunNumber(runNumberS);
      if ( geqRB.isSelected() )
      {
        request.importGEQFile ( fileTF.getText(), userS, "el_"+userS, "lmhd", runNumberS );
      }
      else if ( plasmaStateRB.isSelected() )
      {
        request.importPlasmaStateFile ( fileTF.getText(), userS, "el_"+userS, "lmhd", runNumberS );
      }
      else if ( eqdskaRB.isSelected() )
      {
        request.importEqdskaFile ( fileTF.getText(), userS, "el_"+userS, "lmhd", runNumberS );
      }
      else if ( refEqRB.isSelected() )
      {
		String fileName = fileTF.getText();
        request.importRefEq ( fileName, userS, "el_"+userS, "lmhd", runNumberS );
		// Only the file-name part is kept for the URL. "/data/eq/ref.cdf" gives lastSlash 8 and
		// "ref.cdf"; with no slash lastIndexOf is -1 and the whole name stays.
		int lastSlash=fileName.lastIndexOf('/');
		fileName=fileName.substring(lastSlash+1);
		// This branch plots the imported file by its own name and returns. refineB is not enabled
		// here, and the plasma.cdf event below is not fired.
		netCDFEvent = new NetCDFEvent ( fileB );
		netCDFEvent.setURL("http://w3.fusionlab.example/fgweb/lmhd" + "/el_" + userS + "/" + runNumberS + "/" + fileName);
		lmhdFrame.fireNetCDFEvent( netCDFEvent );
		return;
      }
      // fire event to plot the equilibrium
      netCDFEvent = new NetCDFEvent ( fileB );
      netCDFEvent.setURL("http://w3.fusionlab.example/fgweb/lmhd" + "/el_" + userS + "/" + runNumberS + "/" + "plasma.cdf");
      lmhdFrame.fireNetCDFEvent( netCDFEvent );
      refineB.setEnabled ( true );
    }
    // "Refine Equilibrium" Button
    else if ( e.getActionCommand().equals ( "Refine Equilibrium" ) )
    {
		 // The worker copies the current run number when it is constructed here, on the event
		 // thread.
		 new RefineWorker().execute();	
	}// end of Refine
	
    //"Total CPUs button; calculate mppwidth
    else if(e.getActionCommand().equals("Total CPUs"))
    {
		// checkCPU updates nProcs and totalTF, or shows an error and leaves both unchanged.
		checkCPU();
	}//end of Total CPUs
	
	// "Run M3D" button
    else if(e.getActionCommand().equals("Run M3D"))
    {
      // If the CPU layout is rejected, nothing is written or submitted and the run number stays.
      if(checkCPU() == true){//проверяем на корректность данных о процессорах
		  // The four input files go into runDir before runM3D. sendJobFile must follow checkCPU
		  // because it writes nProcs into the job.
		  sendConfigFile(servletS,runDir+"/config.dat",pshrS);
		  sendJobFile(servletS,runDir+"/jobfile",pshrS);
		  sendSimFile(servletS,runDir+"/wxy",pshrS);//sims section
		  sendPetscFile(servletS,runDir+"/options_symm",pshrS);
          String queue = (String)queueCB.getSelectedItem();
          System.out.println("queue = " + queue);
		  request.runM3D ( userS, "lmhd", pshrS, runNumberS, queue );
		  JOptionPane.showMessageDialog(desktopPane, "Submitted run # "+runNumberS,"Submitted Run",JOptionPane.INFORMATION_MESSAGE);
		  String mt = new String("/p/fgweb/lmhd/el_"+userS+"/"+runNumberS+"/"+"m3dp.log");
		  // statusPanel follows m3dp.log under "el_" plus the user name, and setRemoteSource gives
		  // the log's path on the compute host. That path is built from the user's first letter,
		  // so substring(0,1) throws on an empty userS.
		  statusPanel.setRun(request, mt, "Application", true, "el_"+userS);
		  String firstLetter=userS.substring(0,1);
		  statusPanel.setRemoteSource("hopper.nersc.gov:/global/u2/"+firstLetter+"/"+userS+"/fgweb/lmhd/"+runNumberS+"/m3dp.log");
		  statusPanel.commence();
		  // After submission the run number advances locally by one, e.g. "1041" becomes "1042",
		  // without asking the server. setRunNumber then moves runDir, and a non-numeric run ID
		  // throws NumberFormatException here.
		  Integer intRunNumber=new Integer(runNumberS);
		  intRunNumber++;
		  runNumberS=intRunNumber.toString();
		  setRunNumber(runNumberS);
      }
    }//end of m3D
    else if ( e.getActionCommand().equals ( "Run Balloon" ) )
    {
        // Balloon and Pest workers copy the current run number at this point.
        new BalloonWorker().execute();	
    }
    else if ( e.getActionCommand().equals ( "Run Pest" ) )
    {
		 new PestWorker().execute();	
    }
    else if(e.getActionCommand().equals("Plasma")){
      // No button built in this class carries "Plasma". The branch imports into pshrS under code
      // "balloon" and fires netCDFEvent with whatever URL it last held.
      runTF.setText(runNumberS);
      request.importPlasmaStateFile(importPanel.importTF.getText(),userS,pshrS,"balloon",runNumberS);
      lmhdFrame.fireNetCDFEvent(netCDFEvent);
    }
  }
  
  /**
   * Retrieves a TRANSP run in the background, following trxpl.out, and enables refinement only
   * when retrieve returns true.
   */
  private class RetrieveWorker extends SwingWorker<Void, Void>{
	  
	  protected Void doInBackground(){
		  // runNumberS is read from the outer panel here, when the worker runs rather than when it
		  // was created.
		  System.out.println("RetrieveWorker "+runNumberS);
		  // invokeLater makes the text-field change and the status start happen on the event
		  // thread.
		  SwingUtilities.invokeLater(() -> runTF.setText(runNumberS));
          String mt = new String("/p/fgweb/lmhd/el_"+userS+"/"+runNumberS+"/"+"trxpl.out");
          statusPanel.setRun(request, mt, "trxpl_done", true, "el_"+userS);
          SwingUtilities.invokeLater(statusPanel::commence);
          if(transpPanel.retrieve(servletS, userS, pshrS, "lmhd", runNumberS))
            SwingUtilities.invokeLater(() -> refineB.setEnabled(true));      
		  return null;
	  }
  }
  /**
   * Runs the equilibrium solver for a fixed run while watching outequ. A return of 1 from
   * runJSolver counts as success and triggers the refined.cdf plot.
   */
  private class RefineWorker extends SwingWorker<Void, Void>{
	  // The run when the button was pressed; Import or Run M3D may move the panel's run meanwhile.
	  private String runNumberS = LmhdPanel.this.runNumberS;
	  
	  protected Void doInBackground(){
          String mt = new String("/p/fgweb/lmhd/el_"+userS+"/"+runNumberS+"/"+"outequ");
          statusPanel.setRun(request, mt, "file descriptor", true,"el_"+userS);
          statusPanel.commence();
          if(request.runJSolver(userS, "lmhd", pshrS, runNumberS)==1){
			// The event URL uses pshrS as the directory, while the monitored log path uses "el_"
			// plus the user name. The shared event is set and fired on the event thread only.
			SwingUtilities.invokeLater(() -> {
			  netCDFEvent.setURL("http://w3.fusionlab.example/fgweb/lmhd" + "/" + pshrS + "/" + runNumberS + "/" + "refined.cdf");
			  lmhdFrame.fireNetCDFEvent(netCDFEvent);
			});
            // On success monitoring is stopped and oneMore is called; on any other return the
            // status panel is left as it was.
            statusPanel.stopMonitoring();
            statusPanel.oneMore();
		  }
		  return null;
	  }
  }
  /**
   * Same sequence as RefineWorker, but calls runBalloon, names the log after the run (run 42 reads
   * 42/42.log) and plots balloon.cdf.
   */
  private class BalloonWorker extends SwingWorker<Void, Void>{
	  private String runNumberS = LmhdPanel.this.runNumberS; // as in RefineWorker
	  
	  protected Void doInBackground(){
          String mt = new String("/p/fgweb/lmhd/el_"+userS+"/"+runNumberS+"/"+runNumberS+".log");
          statusPanel.setRun(request, mt, "file descriptor", true,"el_"+userS);
          statusPanel.commence();
		  if(request.runBalloon(userS, "lmhd", pshrS, runNumberS)==1){
			SwingUtilities.invokeLater(() -> {
			  netCDFEvent.setURL("http://w3.fusionlab.example/fgweb/lmhd" + "/" + pshrS + "/" + runNumberS + "/" + "balloon.cdf");
			  lmhdFrame.fireNetCDFEvent(netCDFEvent);
			});
            statusPanel.stopMonitoring();
            statusPanel.oneMore();
		  }
		  return null;
	  }
  }
  /**
   * Sends pest the shot number, efitDir and the times selected in the shot panel's table, then
   * plots one eigenvector file per time.
   */
  private class PestWorker extends SwingWorker<Void, Void>{
	  private String runNumberS = LmhdPanel.this.runNumberS; // as in RefineWorker
	  
	  protected Void doInBackground(){
		  // With no rows selected, timeV stays empty, runPest gets an empty vector and no event is
		  // fired.
		  int[] indices=shotPanel.timesT.getSelectedRows();
		  String mt = new String("/p/fgweb/lmhd/el_"+userS+"/"+runNumberS+"/"+"pest.log");
		  statusPanel.setRun(request, mt, "Pest_Done",true,"el_"+userS);
		  statusPanel.commence();
		  Vector timeV=new Vector();
		  for(int i=0;i<indices.length;i++){
			  System.out.println("selected "+indices[i]);
			  // Column 0 holds time strings, and each becomes part of a file name, e.g. time "2.5"
			  // gives EIGVEC2.5.cdf.
			  timeV.add((String)shotPanel.timesT.getValueAt(indices[i],0));
			  System.out.println("  value "+timeV.elementAt(i));
		  }
		  request.runPest(userS, "lmhd", pshrS, runNumberS, shotPanel.efitDir, shotPanel.shotTF.getText(), timeV);	  

          // fire one event per selected time to plot its eigenvector file
          for(int i=0;i<timeV.size();i++){
			  // url is a new local on each pass, so each queued lambda fires its own URL. Events
			  // are queued in selection order after runPest returns, whatever it returned.
			  String time=(String)timeV.elementAt(i);
			  String url = new String("http://w3.fusionlab.example/fgweb/lmhd/"+pshrS+"/"+runNumberS+"/EIGVEC"+time+".cdf");
		      System.out.println(url);
			  SwingUtilities.invokeLater(() -> {
				  netCDFEvent.setURL(url);
				  lmhdFrame.fireNetCDFEvent(netCDFEvent);
			  });
		  }	  
	  return null;
	}
  }    
   
  /**
   * Handles sending the M3D config file to the server.
   *
   * @param nSS network service servlet
   */
  private void sendConfigFile(String nSS, String fn, String pshrS){
     // Writes one value per line in a fixed order (planes, their CPUs, radial grids, their CPUs,
     // theta mesh, its CPUs), followed by a constant line.
     DataExchange dn =new DataExchange();
     dn.addLine(torTF.getText());
     dn.addLine(torCPUTF.getText());
     dn.addLine(radTF.getText());
     dn.addLine(radCPUTF.getText());
     dn.addLine(thetaTF.getText());
     dn.addLine(thetaCPUTF.getText());
     dn.addLine("4.712385");
     request.saveFile(fn, pshrS, dn);
     return;
  }
   
  /**
   * Handles sending the M3D job file to the server.
   *
   * @param nSS network service servlet
   */
  private void sendJobFile(String nSS, String fn, String pshrS){
    DataExchange dn =new DataExchange();
	// mppwidth and the aprun -n count both take nProcs, so the reservation and the launch use the
	// same count.
	dn.addLine("#PBS -l mppwidth="+nProcs);
	dn.addLine("#PBS -l cput="+hoursTF.getText()+":"+minutesTF.getText()+":"+secondsTF.getText());
	dn.addLine("#PBS -e standard.err");
	dn.addLine("#PBS -o standard.out");
	// The job name and the .log.run marker file both carry the run number; the marker reads
	// Running during execution and Done afterwards.
	dn.addLine("#PBS -N m3d_"+runNumberS);
	dn.addLine("#PBS -m abe");
	dn.addLine("#PBS -V");
	dn.addLine("cd $PBS_O_WORKDIR");
	// Earlier HDF5 output and checkpoint files in the directory are removed before the run starts.
	dn.addLine("rm -f 3d*h5 checkpoint.?");
	dn.addLine("echo ...Start of Execution `date`");
	dn.addLine("echo Running > "+runNumberS+".log.run");
	dn.addLine("module load netcdf");
	dn.addLine("module unload hdf5");
	dn.addLine("module load hdf5-parallel");
	dn.addLine("module load fftw/3.2.2.1");
	dn.addLine("module load petsc");
	dn.addLine("module list");
	// Lines end in a backslash so the shell reads the aprun command as one command across three
	// lines.
	dn.addLine("aprun -n "+nProcs+" /global/u2/s/someuser/bin/m3dp.x -3D \\");
	dn.addLine("-eqdskfile eqdsk.cdf -bateman 0.8 -configFile config.dat \\");
	// Non-numeric text throws NumberFormatException here. No job file is then saved, although
	// config.dat is already on the server.
	Integer temp = new Integer(checkpointTF.getText());
	dn.addLine("-iwriteCheckPoint "+temp.toString()+" \\");
	dn.addLine("-options_file options_symm >& m3dp.log");
	dn.addLine("echo ...End of Execution `date`");
	dn.addLine("echo Done > "+runNumberS+".log.run");
	dn.addLine("exit");
	request.saveFile(fn, pshrS, dn);

     return;
  }
  /**
   * Handles sending wxy file parameters (for simulations) to the server.
   *
   * @param nSS network service servlet
   */
  private void sendSimFile(String nSS, String fn, String pshrS){
    // Rows become Fortran namelist lines. A name starting with "&" (group start) or "/" (group
    // end) is written alone; any other row becomes name=value, e.g. ("nstep","100") gives
    // nstep=100.
    DataExchange dn =new DataExchange();
    TableModel tableM = nlt.table.getModel();
    int rows = tableM.getRowCount();
    for (int i=0;i<rows;i++){
      // Cells are cast to String, so a non-String cell throws ClassCastException.
      String nS = (String)tableM.getValueAt(i,0);
      String vS = (String)tableM.getValueAt(i,1);
      String line;
      if(nS.startsWith("&")||nS.startsWith("/"))
        line = new String(nS);
      else
        line = new String(nS+"="+vS);
      dn.addLine(line);
    }
    request.saveFile ( fn, pshrS, dn );
    return;
  }
  /**
   * Handles sending PETSc file parameters.
   *
   * @param nSS network service servlet
   */
  private void sendPetscFile(String nSS, String fn, String pshrS){
    // Every row becomes a PETSc option line, e.g. ("ksp_type","gmres") gives "-ksp_type gmres";
    // the job reads this file through -options_file.
    DataExchange dn =new DataExchange();
    TableModel tableM = nlt2.table.getModel();
    int rows = tableM.getRowCount();
    for (int i=0;i<rows;i++){
      String nS = (String)tableM.getValueAt(i,0);
      String vS = (String)tableM.getValueAt(i,1);
      String line = new String("-"+nS+" "+vS);
      dn.addLine(line);
    }
    request.saveFile ( fn, pshrS, dn );
    return;
  }
  /**
   * Check Cpu values for m3d
   */
  private boolean checkCPU(){
    // Each field is parsed with new Integer, so empty or non-numeric text throws
    // NumberFormatException rather than showing a dialog.
    Integer temp = new Integer(torTF.getText());
    int nTor=temp.intValue();
    temp = new Integer(torCPUTF.getText());
    int nTorCPU=temp.intValue();
    // Toroidal CPUs may not exceed planes; 4 CPUs for 3 planes is rejected and the CPUs tab (index
    // 2) is brought forward.
    if(nTorCPU>nTor){
      tabbedPane.setSelectedIndex(2);
      JOptionPane.showMessageDialog(desktopPane, "Number of Torroidal Planes must be >= number of corresponding CPUs","Check CPU Count",JOptionPane.ERROR_MESSAGE);
      return false;
    }
    temp = new Integer(thetaTF.getText());
    int nTheta=temp.intValue();
    // Theta needs at least three partitions; this error does not switch tabs.
    if(nTheta<3){
      JOptionPane.showMessageDialog(desktopPane, "Mesh partitions in theta must be >= 3","Check Theta Mesh",JOptionPane.ERROR_MESSAGE);
      return false;
    }
    temp = new Integer(radCPUTF.getText());
    int nRadCPU = temp.intValue();
    temp = new Integer(thetaCPUTF.getText());
    int nThetaCPU = temp.intValue();
    // With one radial CPU the count is toroidal CPUs times theta CPUs: 3*8 = 24 by default.
    // Otherwise thetaCPUTF is ignored and each toroidal CPU gets 1+nTheta*(nRadCPU-1); 3 toroidal,
    // 5 theta and 2 radial give 3*(1+5*1) = 18.
    if(nRadCPU==1){
      nProcs = nTorCPU*nThetaCPU;
    }else{
      nProcs = nTorCPU*(1+nTheta*(nRadCPU-1));
    }
    temp = new Integer(nProcs);
    // nProcs and totalTF change only after both checks pass.
    totalTF.setText(temp.toString());
    return true;
    
  }
	  /*
	   * Forwards a NetCDF event to the parent frame.
	   */
	  public void fireNetcdf(NetCDFEvent event) {
		 // Gives callers that hold this panel but not the frame a way to fire through the frame's
		 // NetCDF listeners.
		 lmhdFrame.fireNetCDFEvent(event);
	  }

   
}
