/*
 * Builds the main desktop window, starts the socket graph server and routes every menu command to
 * the action that handles it. main stores key=value arguments as elvis.* system properties before
 * the constructor runs, so every later setting lookup sees them. actionPerformed first offers each
 * command to graphCommand, which acts on the selected GraphFrame, and passes it on to
 * desktopCommand only when graphCommand returns false. Consoles, service frames, web pages and new
 * plots are all added to the shared static frameManager. Once whiteboardFrame and
 * collaboratorFrame exist, they are handed to the new GraphFrames built here.
 */
package sv.graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import sv.cppgservlet.CredentialFrame;
import sv.graph.event.NetCDFEvent;
import sv.graph.event.NetCDFEventListener;
import sv.service.BalloonFrame;
import sv.service.FFInternalFrame;
import sv.service.LmhdFrame;
import sv.service.PestFrame;
import sv.service.WebPanel;
import sv.whiteboard.WhiteBoardFrame;

/**
 * Start class: the desktop of GraphFrames under the menu bar, fed by a graph
 * server on a socket. Settings are system properties or key=value arguments
 * (elvis.port, elvis.servlet, elvis.user, elvis.host, elvis.run, elvis.peers,
 * elvis.webtools, elvis.help, elvis.website).
 */
public class ElVis implements ActionListener, NetCDFEventListener {

    /**
     * Static, so code without an ElVis reference can reach the desktop; each ElVis constructor
     * replaces it.
     */
    public static JFrameManager frameManager;
    /**
     * Set to true only by main.
     */
    public static boolean application = false;
    /**
     * Combined with the server port into the client name, for example "localhost:5000".
     */
    public static String hostName;
    /**
     * Set by desktopCommand from the menu command with its "..." removed ("rplot..." gives
     * "rplot") just before startRplot reads it.
     */
    public String serviceNameS;

    JFrame jframe;
    GraphWindowServer server;
    /**
     * Null until the first "Whiteboard..." command creates it.
     */
    WhiteBoardFrame whiteboardFrame;
    /**
     * Null unless elvis.peers is set to a non-blank value.
     */
    CollaboratorFrame collaboratorFrame;
    CredentialFrame credentialFrame;
    String servletS;

    public static void main(String[] args) {
        application = true;
        // Arguments without '=' are skipped. The value is everything after the first '=', so
        // "a=b=c" sets elvis.a to "b=c".
        for (String a : args) {
            int i = a.indexOf('=');
            if (i < 0) continue;
            String key = a.substring(0, i);
            // The prefix is added only when missing: "port=6000" and "elvis.port=6000" both set
            // elvis.port.
            System.setProperty(key.startsWith("elvis.") ? key : "elvis." + key, a.substring(i + 1));
        }
        new ElVis();
    }

    /**
     * Returns the elvis.-prefixed system property, or value when it is unset.
     */
    static String setting(String key, String value) {
        return System.getProperty("elvis." + key, value);
    }

    public ElVis() {
        hostName = setting("host", "localhost");
        servletS = setting("servlet", "http://localhost:8085/elvis/servlet");
        frameManager = new JFrameManager();
        jframe = new JFrame("Graphs");
        jframe.setJMenuBar(new EMenuBar(this));
        jframe.getContentPane().add(frameManager);
        jframe.setSize(1200, 900);
        jframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jframe.setVisible(true);

        // A non-numeric elvis.port makes parseInt throw NumberFormatException, which ends the
        // constructor after the window is already visible.
        server = new GraphWindowServer(Integer.parseInt(setting("port", "5000")), frameManager);
        server.setClientName(hostName + ":" + server.getPort());
        // The collaborator frame is created and attached before server.start, so it is in place
        // before the server thread runs.
        if (!setting("peers", "").trim().equals("")) {
            collaboratorFrame = new CollaboratorFrame(hostName + ":" + server.getPort());
            server.setCollaboratorFrame(collaboratorFrame);
            showFrame(collaboratorFrame);
        }
        server.start();
        // With no elvis.user the second argument is null.
        credentialFrame = new CredentialFrame(servletS, setting("user", null));
        // A run string starts an rplot console that prints the run's standard plots.
        String run = setting("run", null);
        if (run != null)
            new RplotThread(run, frameManager, whiteboardFrame, credentialFrame, servletS, hostName).start();
    }

    /**
     * Opens a console frame for serviceNameS and returns its CLPanel.
     */
    public CLPanel startRplot() {
        // Returns null when no user name is given.
        return openConsole(serviceNameS, hostName);
    }

    CLPanel openConsole(String service, String host) {
        // A null name means the user gave no credentials, and no frame is built.
        String user = credentialFrame.credentialPanel.checkUsername(credentialFrame);
        if (user == null) return null;
        // The last string argument is "el_" plus the user name, the same value desktopCommand
        // builds as pshr for service frames.
        GraphFrame frame = new GraphFrame(service, servletS, host, user, "el_" + user, frameManager);
        frame.setWhiteBoardFrame(whiteboardFrame);
        frameManager.receivedDataSet(frame);
        return frame.clPanel;
    }

    /**
     * Adds a service frame to the desktop; results of the Linear MHD, Balloon and Pest frames
     * open as plots.
     */
    void startService(JInternalFrame f) {
        // Only these three frame types get this listener, so only their results reach
        // netCDFEventOccurred and open as plots; other frames are just shown.
        if (f instanceof LmhdFrame) ((LmhdFrame)f).addNetCDFEventListener(this);
        if (f instanceof BalloonFrame) ((BalloonFrame)f).addNetCDFEventListener(this);
        if (f instanceof PestFrame) ((PestFrame)f).addNetCDFEventListener(this);
        showFrame(f);
    }

    public void netCDFEventOccurred(NetCDFEvent e) {
        // Opens the event's URL string in the desktop like a netCDF file chosen from the menu.
        NetCDFProc.open(e.getURL().toString(), frameManager);
    }

    GraphFrame selectedFrame() {
        // When the selected frame is not a GraphFrame (for example the editor), the first
        // GraphFrame is used instead; null is returned only when there is none.
        JInternalFrame f = frameManager.getSelectedFrame();
        if (f instanceof GraphFrame) return (GraphFrame)f;
        List<GraphFrame> v = frameManager.getGraphFrames();
        return v.isEmpty() ? null : v.get(0);
    }

    // the selected graph of a frame, else its first graph
    static GraphPanel selectedPanel(GraphFrame f) {
        GraphPanel gp = f.scopePanel.getFirstSelected();
        // Returns null only when nothing is selected and the frame has no panels.
        if (gp == null && !f.scopePanel.graphPanelV.isEmpty()) gp = f.scopePanel.graphPanelV.firstElement();
        return gp;
    }

    File chooseFile(boolean save, String title) {
        // The chooser starts in the process's working directory.
        JFileChooser fc = new JFileChooser(new File("."));
        fc.setDialogTitle(title);
        int r = save ? fc.showSaveDialog(jframe) : fc.showOpenDialog(jframe);
        // Returns null on cancel or error, so callers skip the action.
        return r == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
    }

    File[] chooseFiles(String title) {
        JFileChooser fc = new JFileChooser(new File("."));
        fc.setDialogTitle(title);
        fc.setMultiSelectionEnabled(true);
        // Returns null on cancel; otherwise the chosen files.
        return fc.showOpenDialog(jframe) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFiles() : null;
    }

    /**
     * Shows a graph alone in a new frame.
     */
    GraphFrame showGraph(Fx g) {
        GraphWindow gw = new GraphWindow(g.name);
        // The graph goes into cell 0,0 of a one-cell window.
        gw.addGraph(g, 0, 0);
        GraphFrame f = NetCDFProc.newFrame(gw, frameManager);
        f.setWhiteBoardFrame(whiteboardFrame);
        f.setCollaboratorFrame(collaboratorFrame);
        return f;
    }

    /**
     * An Fx of the data sets of an xy file or a gnuplot data file, named after the file.
     */
    public static Fx readXY(String file) throws IOException {
        String name = new File(file).getName();
        Vector<float[][]> sets = readSets(file);
        Fx g = new Fx(name);
        // A single set takes the file name. Several sets are numbered: a file data.txt with two
        // blocks gives "data.txt 0" and "data.txt 1". Each set's length is its number of points.
        for (int k = 0; k < sets.size(); k++)
            g.addDataset(new Data1D(sets.size() > 1 ? name + " " + k : name, sets.get(k)[0].length, sets.get(k)[0], sets.get(k)[1]));
        return g;
    }

    /**
     * Reads the data sets of a text file of numbers: columns x y, '#' comments, one blank line
     * (or gnuplot's two) between data sets.
     */
    public static Vector<float[][]> readSets(String file) throws IOException {
        Vector<float[][]> sets = new Vector<float[][]>();
        Vector<float[]> points = new Vector<float[]>();
        // Files.readAllLines decodes as UTF-8 and throws an IOException on bytes that are not
        // valid UTF-8.
        for (String line : Files.readAllLines(new File(file).toPath())) {
            // A blank line closes the current set. A second blank line finds no points, so
            // gnuplot's double blank lines add no empty set.
            if (line.trim().equals("")) {
                addSet(sets, points);
                continue;
            }
            // A line holding only a comment is not blank before this strip, so it is skipped below
            // without splitting a set.
            line = line.replaceAll("#.*", "").trim();
            if (line.equals("")) continue;
            // Columns may be separated by whitespace or commas, and only the first two are read. A
            // line with one number throws ArrayIndexOutOfBoundsException and a non-number throws
            // NumberFormatException; both are RuntimeExceptions that desktopCommand reports in a
            // dialog.
            String[] t = line.split("[\\s,]+");
            points.add(new float[] {Float.parseFloat(t[0]), Float.parseFloat(t[1])});
        }
        // Flushes the last set when the file does not end with a blank line.
        addSet(sets, points);
        return sets;
    }

    private static void addSet(Vector<float[][]> sets, Vector<float[]> points) {
        // Nothing is added for an empty run of points, so blank lines never produce empty sets.
        if (points.size() == 0) return;
        // Row 0 holds x and row 1 holds y, one column per point: points (1,2) and (3,4) give
        // {{1,3},{2,4}}.
        float[][] set = new float[2][points.size()];
        for (int i = 0; i < points.size(); i++) {
            set[0][i] = points.get(i)[0];
            set[1][i] = points.get(i)[1];
        }
        sets.add(set);
        // The same points vector is reused, so it must be emptied for the next set.
        points.clear();
    }

    void showPage(String title, String url) {
        try {
            // The four flags make the frame resizable, closable, maximizable and iconifiable.
            JInternalFrame f = new JInternalFrame(title, true, true, true, true);
            f.getContentPane().add(new WebPanel(new URL(url), title, true, true, true, true));
            f.pack();
            frameManager.add(f);
            f.setVisible(true);
            f.setSelected(true);
        } catch (Exception ex) {
            System.out.println("ElVis - " + url + ": " + ex);
        }
    }

    void showFrame(JInternalFrame f) {
        // Only a frame not yet in a container is added and placed, so a frame shown again keeps
        // its position.
        if (f.getParent() == null) {
            frameManager.add(f);
            // Puts the frame at the top right: with a 1200-wide desktop and a 400-wide frame, x is
            // 800. The result is clamped at 0 when the frame is wider than the desktop.
            f.setLocation(Math.max(0, frameManager.getWidth() - f.getWidth()), 0);
        }
        f.setVisible(true);
        try {
            // setIcon and setSelected may throw PropertyVetoException. It is ignored so that
            // toFront still runs.
            f.setIcon(false);
            f.setSelected(true);
        } catch (Exception ex) {}
        f.toFront();
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        System.out.println("ElVis::actionPerformed " + cmd);
        try {
            // The order matters: graph commands that also end in "..." or start with "Clear" must
            // not reach desktopCommand.
            if (!graphCommand(cmd)) desktopCommand(cmd);
        } catch (Exception ex) {
            System.out.println("ElVis - " + cmd + ": " + ex);
            ex.printStackTrace();
        }
    }

    void desktopCommand(String cmd) throws Exception {
        File file;
        if (cmd.equals("ElVis Mark-Up Language file") || cmd.equals("GraphWindow file")) {
            // Unlike the URL monitor below, start is not called on this server.
            if ((file = chooseFile(false, cmd)) != null)
                new GraphWindowServer(file.getPath(), frameManager, collaboratorFrame, whiteboardFrame, hostName);
        } else if (cmd.equals("netCDF file")) {
            if ((file = chooseFile(false, cmd)) != null) NetCDFProc.open(file.getPath(), frameManager);
        } else if (cmd.equals("netCDF sequence")) {
            File[] files = chooseFiles(cmd);
            if (files != null) NetCDFProc.openSequence(files, frameManager);
        } else if (cmd.equals("Image sequence")) {
            File[] files = chooseFiles(cmd);
            // The frame is named after the first of the chosen files.
            if (files != null) showGraph(new Fxm(files[0].getName(), files));
        } else if (cmd.equals("gnuplot file") || cmd.equals("xy file")) {
            if ((file = chooseFile(false, cmd)) != null) {
                try {
                    showGraph(readXY(file.getPath()));
                } catch (RuntimeException | IOException ex) {
                    JOptionPane.showMessageDialog(jframe, file.getName() + " is not a file of numbers (" + ex.getMessage() + ")",
                        cmd, JOptionPane.ERROR_MESSAGE);
                }
            }
        } else if (cmd.equals("Monitor SWIM") || cmd.equals("Browse URL")) {
            String url = JOptionPane.showInputDialog(jframe, "URL of the graph records", cmd, JOptionPane.QUESTION_MESSAGE);
            // Cancel returns null and an empty entry is ignored. A malformed URL throws
            // MalformedURLException, which actionPerformed logs.
            if (url != null && url.length() > 0) {
                GraphWindowServer monitor = new GraphWindowServer(new URL(url), frameManager, false, null);
                monitor.setWhiteBoardFrame(whiteboardFrame);
                monitor.setCollaboratorFrame(collaboratorFrame);
                monitor.start();
            }
        } else if (cmd.equals("Save All")) {
            if ((file = chooseFile(true, cmd)) != null) NetCDFProc.saveAll(frameManager, file.getPath());
        } else if (cmd.equals("Print")) {
            GraphFrame f = selectedFrame();
            if (f != null && (file = chooseFile(true, "Print to PDF")) != null) {
                // ".pdf" is appended unless the name already ends with it in any case: "plot"
                // becomes "plot.pdf" and "A.PDF" stays as is.
                String name = file.getPath().toLowerCase().endsWith(".pdf") ? file.getPath() : file.getPath() + ".pdf";
                f.printGraph(f.scopePanel.getHeight(), f.scopePanel.getWidth(), name, true);
            }
        } else if (cmd.equals("Exit")) {
            System.exit(0);
        } else if (cmd.equals("Tile")) {
            frameManager.tile();
        } else if (cmd.equals("Hide")) {
            frameManager.iconify(true);
        } else if (cmd.equals("Show")) {
            frameManager.iconify(false);
        } else if (cmd.equals("Close All")) {
            frameManager.killAllFrames(true);
        } else if (cmd.equals("Editor...")) {
            // the editor opens on the selected graph, as a click on a graph loads it
            GraphFrame f = selectedFrame();
            // Only an explicitly selected panel loads the editor; unlike selectedPanel, there is
            // no fallback to the first graph. The editor opens either way.
            GraphPanel gp = f == null ? null : f.scopePanel.getFirstSelected();
            if (gp != null && gp.getGraph() != null)
                frameManager.getGraphEditor().setFields(gp.getGraph(), gp.getGraphType(), f.scopePanel);
            showFrame(frameManager.getGraphEditor());
        } else if (cmd.equals("Whiteboard...")) {
            // The whiteboard is created once and reused; the server gets it at creation.
            if (whiteboardFrame == null) {
                whiteboardFrame = new WhiteBoardFrame();
                server.setWhiteBoardFrame(whiteboardFrame);
            }
            // Runs on every call, so GraphFrames opened before the whiteboard existed are attached
            // too.
            for (GraphFrame f : frameManager.getGraphFrames()) f.setWhiteBoardFrame(whiteboardFrame);
            showFrame(whiteboardFrame);
        } else if (cmd.equals("New GraphFrame")) {
            // The title counts existing graph frames: with two open, the new one is "Graph 3". Its
            // size is the desktop's less 20 in each direction.
            GraphFrame f = new GraphFrame(new GraphWindow("Graph " + (frameManager.getGraphFrames().size() + 1)),
                frameManager.getWidth() - 20, frameManager.getHeight() - 20, frameManager);
            f.addGraph(new Fx(""), 0, 0).setBlankGraph();
            f.setWhiteBoardFrame(whiteboardFrame);
            f.setCollaboratorFrame(collaboratorFrame);
            f.scopePanel.relayout();
            f.pack();
            frameManager.receivedDataSet(f);
        } else if (cmd.equals("rplot...") || cmd.equals("cstate...") || cmd.equals("get_fbm...")
            || cmd.equals("transp...")) {
            // Drops the trailing "...", so the console is opened for the service "rplot",
            // "cstate", "get_fbm" or "transp".
            serviceNameS = cmd.substring(0, cmd.length() - 3);
            startRplot();
        } else if (cmd.equals("NumPy/Sage...")) {
            // Same console service; this one runs on the configured host, the next on localhost.
            openConsole("numpy", hostName);
        } else if (cmd.equals("NumPy/Sage (local)...")) {
            openConsole("numpy", "localhost");
        } else if (cmd.endsWith("...") && !cmd.equals("Editor...") && !cmd.equals("Whiteboard...")) {
            // The user name is asked for before any service frame is built; a null answer cancels
            // the command.
            String user = credentialFrame.credentialPanel.checkUsername(credentialFrame);
            if (user == null) return;
            String pshr = "el_" + user;
            if (cmd.equals("NUBEAM FGen...")) startService(new FFInternalFrame(pshr, user, servletS, servletS, this));
            else if (cmd.equals("Linear MHD...")) startService(new LmhdFrame("Linear MHD", frameManager, pshr, user, servletS, servletS, this));
            else if (cmd.equals("balloon...")) startService(new BalloonFrame("Balloon", frameManager, pshr, user, servletS, servletS));
            else if (cmd.equals("pest...")) startService(new PestFrame("Pest", frameManager, pshr, user, servletS, servletS));
        } else if (cmd.equals("Look and Feel")) {
            // The list shows the installed look-and-feel names, with the current one preselected.
            UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
            String[] names = new String[lafs.length];
            for (int i = 0; i < lafs.length; i++) names[i] = lafs[i].getName();
            Object choice = JOptionPane.showInputDialog(jframe, "Look and Feel", cmd,
                JOptionPane.QUESTION_MESSAGE, null, names, UIManager.getLookAndFeel().getName());
            // A cancelled dialog returns null, which matches no name, so nothing changes.
            for (int i = 0; i < lafs.length; i++)
                if (names[i].equals(choice)) {
                    UIManager.setLookAndFeel(lafs[i].getClassName());
                    // Only the main frame's component tree is updated to the new look.
                    SwingUtilities.updateComponentTreeUI(jframe);
                }
        } else if (cmd.equals("Content")) {
            // These pages can be redirected with elvis.help, elvis.website and elvis.webtools.
            showPage(cmd, setting("help", "http://w3.lab.example/fgweb/elvis/help.html"));
        } else if (cmd.equals("Elvis Website")) {
            showPage(cmd, setting("website", "http://w3.lab.example/fgweb/elvis/index.html"));
        } else if (cmd.equals("NSTX Web Tools")) {
            showPage(cmd, setting("webtools", "http://w3.lab.example/fgweb/nstx/webtools.html"));
        } else if (cmd.equals("What's new")) {
            // The page address is Launcher's download path followed by its change-log name.
            showPage(cmd, sv.service.Launcher.downloadPath + sv.service.Launcher.changeLog);
        } else if (cmd.equals("About")) {
            JOptionPane.showMessageDialog(jframe, "Scientific plot desktop\nJava " + System.getProperty("java.version"),
                cmd, JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * The commands acting on the selected frame; false if cmd is not one.
     */
    boolean graphCommand(String cmd) {
        // Only these commands are handled here; any other one makes the method return false so
        // desktopCommand gets it.
        String[] cmds = {"Maximize & Fill", "Fit Graph", "Fill Graphs", "Fit Scope Panel", "Reset Scope Panel",
            "Duplicate", "Fx -> Fxi", "Add Row", "Add Column", "Show NetCDF Panel", "Start Collecting",
            "Stop Collecting", "Save", "Clear Cell", "Clear Row", "Clear Column", "Clear All", "Delete Row",
            "Delete Column", "Grid Layout", EMenuBar.FILMSTRIP_LAYOUT_TOP, EMenuBar.FILMSTRIP_LAYOUT_BOTTOM,
            EMenuBar.FILMSTRIP_LAYOUT_LEFT, EMenuBar.FILMSTRIP_LAYOUT_RIGHT, "Select All", "Unselect All",
            "Autoscale X", "Autoscale Y", "Autoscale X-Y", "Equal X-Y", "Apply Scale All", "Legend On/Off",
            "Bigger Labels", "Smaller Labels", "Reset Label Height"};
        if (!java.util.Arrays.asList(cmds).contains(cmd)) return false;
        GraphFrame f = selectedFrame();
        // Returns true even when no graph frame exists, so the command is consumed without effect
        // rather than passed to desktopCommand.
        if (f == null) return true;
        ScopePanel sp = f.scopePanel;
        // May be null when the frame has no panels, so each branch below that needs a panel checks
        // it.
        GraphPanel gp = selectedPanel(f);
        if (cmd.equals("Maximize & Fill")) {
            sp.maximumFit();
            // validate lays out the frame after maximumFit so that fillGraphs works on the new
            // layout.
            f.validate();
            sp.fillGraphs();
        } else if (cmd.equals("Fit Graph")) {
            sp.fitGraphs();
        } else if (cmd.equals("Fill Graphs")) {
            sp.fillGraphs();
        } else if (cmd.equals("Fit Scope Panel")) {
            sp.sizeToFit(f.getContentPane().getSize());
            sp.relayout();
        } else if (cmd.equals("Reset Scope Panel")) {
            sp.resetCellSize();
            sp.restore();
        } else if (cmd.equals("Duplicate")) {
            duplicate(f, gp);
        } else if (cmd.equals("Fx -> Fxi")) {
            toFxi(gp);
        } else if (cmd.equals("Add Row")) {
            // With no panel the row is added at the end (index nRows); otherwise it goes right
            // after the panel's row, so row 1 gives addRow(2).
            f.addRow(gp == null ? sp.nRows : gp.getRow() + 1);
        } else if (cmd.equals("Add Column")) {
            f.addColumn(gp == null ? sp.nColumns : gp.getColumn() + 1);
        } else if (cmd.equals("Show NetCDF Panel")) {
            f.showNetCDFPanel();
        } else if (cmd.equals("Start Collecting") || cmd.equals("Stop Collecting")) {
            // "Start Collecting" sets collector to true and "Stop Collecting" to false.
            f.collector = cmd.startsWith("Start");
        } else if (cmd.equals("Save")) {
            File file = chooseFile(true, "Save as netCDF");
            if (file != null) NetCDFProc.save(f, file.getPath());
        } else if (cmd.startsWith("Clear")) {
            // Loops over a copy, so the loop is not affected if f.clear changes graphPanelV.
            // Without a panel only "Clear All" clears anything. "Clear Row" and "Clear Column"
            // clear the selected panel together with the rest of its row or column.
            for (GraphPanel p : new Vector<GraphPanel>(sp.graphPanelV))
                if (cmd.equals("Clear All") || (gp != null && (p == gp
                    || (cmd.equals("Clear Row") && p.getRow() == gp.getRow())
                    || (cmd.equals("Clear Column") && p.getColumn() == gp.getColumn()))))
                    f.clear(p);
        } else if (cmd.equals("Delete Row")) {
            if (gp != null) f.deleteRow(gp.getRow());
        } else if (cmd.equals("Delete Column")) {
            if (gp != null) f.deleteColumn(gp.getColumn());
        } else if (cmd.equals("Grid Layout")) {
            f.gridLayout();
        } else if (cmd.equals(EMenuBar.FILMSTRIP_LAYOUT_TOP) || cmd.equals(EMenuBar.FILMSTRIP_LAYOUT_BOTTOM)
            || cmd.equals(EMenuBar.FILMSTRIP_LAYOUT_LEFT) || cmd.equals(EMenuBar.FILMSTRIP_LAYOUT_RIGHT)) {
            f.filmstrip(cmd);
        } else if (cmd.equals("Select All")) {
            for (GraphPanel p : sp.graphPanels())
                if (p.getGraph() != null && p.getGraphType() != 9) {
                    p.selectBorder(true);
                    p.getGraph().setSelected(true);
                    p.repaint();
                }
        } else if (cmd.equals("Unselect All")) {
            frameManager.unselectAll();
        } else if (cmd.equals("Bigger Labels")) {
            // Bigger uses 1.1 and Smaller uses 1/1.1, so one of each returns the labels to about
            // their former scale.
            sp.scaleLabels(1.1f);
        } else if (cmd.equals("Smaller Labels")) {
            sp.scaleLabels(1 / 1.1f);
        } else if (cmd.equals("Reset Label Height")) {
            sp.resetLabelHeight();
        } else if (gp != null && gp.getGraph() != null && cmd.equals("Apply Scale All")) {
            float[] x = gp.getGraph().getXRange(), y = gp.getGraph().getYRange();
            for (GraphPanel p : sp.graphPanels())
                if (p != gp && p.getGraph() != null && p.getGraphType() != 9 && p.getGraph().plotArea != null) {
                    p.getGraph().zoom(x[0], x[1], y[0], y[1]);
                    p.repaint();
                }
        } else if (gp != null && gp.getGraph() != null) {
            // every selected graph, else the first one
            for (GraphPanel p : sp.graphPanels()) {
                // Acts on the reference panel and on every other selected panel. Commands without
                // a branch below only repaint.
                if (p != gp && !p.isSelected()) continue;
                if (cmd.equals("Autoscale X")) p.autoscale(true, false);
                else if (cmd.equals("Autoscale Y")) p.autoscale(false, true);
                else if (cmd.equals("Autoscale X-Y")) p.autoscale(true, true);
                else if (cmd.equals("Equal X-Y")) p.getGraph().scaleEqualXY();
                else if (cmd.equals("Legend On/Off")) p.getGraph().legendToggle();
                p.repaint();
            }
        }
        return true;
    }

    /**
     * A new frame holding a copy of the graph of gp.
     */
    static void duplicate(GraphFrame f, GraphPanel gp) {
        // Nothing is duplicated when there is no panel or it holds no graph.
        if (gp == null || gp.getGraph() == null) return;
        GraphWindow gw = new GraphWindow(f.getFrameTitle() + " (copy)");
        // The clone of the panel's outer graph is placed in cell 0,0 of a new one-cell window
        // titled with " (copy)".
        gw.addGraph(GraphFrame.outerGraph(gp).clone(), 0, 0);
        // The new frame shares the source frame's whiteboard.
        NetCDFProc.newFrame(gw, f.frameManager).setWhiteBoardFrame(f.whiteboardFrame);
    }

    /**
     * Turns a plain Fx into an indexed graph with one step per curve.
     */
    static void toFxi(GraphPanel gp) {
        // Only graph type 1 is converted; any other type is left unchanged.
        if (gp == null || gp.getGraphType() != 1) return;
        Fx g = gp.getGraph();
        Fxi fxi = new Fxi(g.name);
        for (int i = 0; i < g.dataset.size(); i++) {
            Data1D d = g.dataset.get(i);
            // Each curve becomes one index step in order, so three curves give steps 0, 1 and 2.
            // The curve's name and color are kept.
            Data1DIndex di = new Data1DIndex(d, i, d.name);
            di.setColor(d.color);
            fxi.addDataset(di);
        }
        fxi.titleLabel = g.getTitleLabel();
        fxi.setXLabel(g.getXLabel());
        fxi.setYLabel(g.getYLabel());
        // Starts the new graph at its first step.
        fxi.setIndexPercent(0f);
        // The indexed graph replaces the old one in the same panel of the owning frame.
        gp.scopePanel.graphFrame.setGraph(gp, fxi);
        gp.scopePanel.graphFrame.updateVCR();
    }
}
