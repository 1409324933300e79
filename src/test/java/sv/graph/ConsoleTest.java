/*
 * Drives the program's console tools end to end: each test picks a service by setting
 * elvis.serviceNameS, opens its console with startRplot, types input or sends panel commands, then
 * polls console text, frames or files until the expected result shows up. One ElVis instance from
 * Services.start is shared by every test, so frames opened by one test stay in the frame manager
 * for the next. The TRANSP helpers run the panel steps in the order they depend on: reset the shot
 * field, New Shot, Setup Shot Data, Prepare Data, and only then Edit Namelist. Each wait is a
 * bounded sleep loop.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import com.lowagie.text.pdf.PdfReader;
import org.junit.BeforeClass;
import org.junit.Test;

import sv.service.Services;

/**
 * The consoles of the Desktop menu, opened by the program on the servlet stand-in.
 */
public class ConsoleTest {

    /**
     * Set once in start and reused by every test, which switch its service by assigning
     * serviceNameS before calling startRplot.
     */
    static ElVis elvis;

    @BeforeClass
    public static void start() throws Exception {
        Services.start();
        // Copied only after Services.start returns, so the test reads the instance that start set
        // up.
        elvis = Services.elvis;
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 s, then asserts, passing the whole console text as
     * the failure message so a timeout shows what the console did print.
     */
    static void waitFor(CLPanel console, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !console.getConsoleText().contains(text); i++) Thread.sleep(100);
        assertTrue(console.getConsoleText(), console.getConsoleText().contains(text));
    }

    @Test
    public void rplotPlotsIntoItsOwnFrame() throws Exception {
        elvis.serviceNameS = "rplot";
        // The rplot prompt appearing in the console is the sign that it is ready for input.
        CLPanel console = elvis.startRplot();
        waitFor(console, "*RPLOT*&#160;MAIN:&#160;&#160;ENTER&#160;RUN&#160;ID&#160;(MAX&#160;8&#160;CHARS)&#160;OR&#160;0&#160;TO&#160;QUIT");
        // After this one line of input, the console's parent frame must hold a nine-row scope
        // panel and be listed by the frame manager as a graph frame.
        console.enterText("t s PPPL y NSTX q 12345A01; @bstplot/toi=0.4", true);
        assertEquals(9, console.parentFrame.scopePanel.nRows);
        assertTrue(ElVis.frameManager.getGraphFrames().contains(console.parentFrame));
        // the graphs above the console get at least one cell's height
        assertTrue(graphArea(console).getHeight() >= GraphPanel.GRAPH_HEIGHT);
    }

    @Test
    public void transpPanelPreparesAndRunsAShot() throws Exception {
        // A fresh transp frame for shot 141000; the EFIT and try fields are read straight after
        // Setup Shot Data.
        TranspParameterPanel tpp = setUp("141000");
        assertEquals("Y", tpp.efit1TF.getText());
        assertEquals("001", tpp.ttryTF.getText());
        // a flat Zeff and the internal boundary reach the namelist that the editor shows
        Services.<javax.swing.JComboBox<?>>get(tpp, "zeffCB").setSelectedIndex(1);
        tpp.zeffTF.setText("2.5");
        Services.<javax.swing.JComboBox<?>>get(tpp, "bdCB").setSelectedIndex(1);
        tpp.timeTF.setText("0.4");
        tpp.deltaTimeTF.setText("0.01");
        // Prepare Data fills directoryTF, which must match NSTX, two digits, the shot and try 002.
        press(tpp, "Prepare Data");
        assertTrue(tpp.directoryTF.getText(), tpp.directoryTF.getText().matches("NSTX/\\d\\d/141000/002"));

        // editNamelist waits for the console to report TR.DAT written before opening the editor,
        // so the text checked is the prepared namelist.
        FileEditor editor = editNamelist(tpp);
        String text = Services.find(editor, javax.swing.JTextArea.class).getText();
        // The four settings must appear as consecutive lines in exactly this order.
        assertTrue(text, text.contains("DN0OUT = 5e11\nNZEFMOD = 1\nNLMDIF = 0\nXZEFFI = 2.5"));
        // Save goes straight to the editor's actionPerformed rather than through a button.
        editor.actionPerformed(new ActionEvent(editor, 0, "Save"));

        tpp.commentArea.setText("first try");
        press(tpp, "Run TRANSP");
        // Waits until the panel's timer field is non-null, that is until the run's poll has
        // started, and keeps that Timer for comparison.
        java.util.Timer first = GraphServerCommandsTest.waitFor(() -> Services.get(tpp, "timer"));
        press(tpp, "Run TRANSP");   // pressed again: the first poll for the run stops
        // The second press must replace the timer field with a different object.
        GraphServerCommandsTest.waitFor(() -> Services.get(tpp, "timer") != first);
        try {
            // java.util.Timer throws IllegalStateException when scheduling on a cancelled timer,
            // so reaching the catch proves the first poll was cancelled; if schedule succeeds, the
            // AssertionError escapes the catch and fails the test.
            first.schedule(new java.util.TimerTask() { public void run() { } }, 0);
            throw new AssertionError("the first poll goes on");
        } catch (IllegalStateException cancelled) { }
        // The finished run is found on the runs page and its standard plots are printed.
        File pdf = new File("141000002.pdf");
        pdf.deleteOnExit();   // a second print of the run may follow
        // Waits up to 200 x 100 ms for the shot-plus-try file 141000002.pdf; delete both removes
        // it and asserts that it existed.
        for (int i = 0; i < 200 && !pdf.exists(); i++) Thread.sleep(100);
        assertTrue(pdf.delete());
    }

    @Test
    public void transpPanelTakesTheSecondEfitAndMarksAMissingPlotTime() throws Exception {
        // Setup must still be possible with only the second EFIT present.
        TranspParameterPanel tpp = setUp("139000");   // only EFIT02
        assertTrue(Services.<javax.swing.JButton>get(tpp, "setupB").isEnabled());
        // Time-dependent mode makes the start, stop and plot fields count.
        Services.find(tpp, javax.swing.JRadioButton.class, "Time Dependent").doClick();
        tpp.startTF.setText("0.2");
        tpp.stopTF.setText("0.5");
        tpp.plotTF.setText("");
        press(tpp, "Prepare Data");
        // An empty plot time is flagged by painting plotTF red.
        assertEquals(java.awt.Color.red, tpp.plotTF.getBackground());
        // Reset to white first, so the next red check proves "0.3s" was flagged on its own and is
        // not left over from the empty field.
        tpp.plotTF.setBackground(java.awt.Color.white);
        tpp.plotTF.setText("0.3s");
        press(tpp, "Prepare Data");
        assertEquals(java.awt.Color.red, tpp.plotTF.getBackground());
    }

    @Test
    public void twoTranspFramesKeepTheirOwnShots() throws Exception {
        // Two transp frames are open at once, and each panel must keep its own shot.
        TranspParameterPanel one = setUp("141000"), two = setUp("142000");
        one.timeTF.setText("0.4");
        one.deltaTimeTF.setText("0.01");
        press(one, "Prepare Data");
        Services.find(two, javax.swing.JRadioButton.class, "Time Dependent").doClick();
        two.startTF.setText("0.2");
        two.stopTF.setText("0.5");
        two.plotTF.setText("0.3");
        press(two, "Prepare Data");
        FileEditor editor = editNamelist(one);
        // The editor is disposed on the event thread before its title is read.
        javax.swing.SwingUtilities.invokeAndWait(editor::dispose);
        // The title is built from panel one's directory and try fields and shot 141000, so picking
        // up panel two's shot 142000 would fail here.
        assertEquals("${TR_DISK}/" + one.directoryTF.getText() + "/141000" + one.stryTF.getText() + "TR.DAT",
                editor.getTitle());
    }

    /** The panel of a new "transp..." frame, with the shot entered and set up. */
    static TranspParameterPanel setUp(String shot) throws Exception {
        elvis.serviceNameS = "transp";
        // With service transp, startRplot opens a frame that holds a TranspParameterPanel, which
        // is found by type in that frame.
        TranspParameterPanel tpp = Services.find(elvis.startRplot().parentFrame, TranspParameterPanel.class);
        // Entering the shot field resets the panel, as a click in it does.
        tpp.focusGained(new java.awt.event.FocusEvent(tpp.shotTF, java.awt.event.FocusEvent.FOCUS_GAINED));
        tpp.shotTF.setText(shot);
        press(tpp, "New Shot");
        press(tpp, "Setup Shot Data");
        return tpp;
    }

    /** Edit Namelist once the console has written the namelist; the editor it opens. */
    static FileEditor editNamelist(TranspParameterPanel tpp) throws Exception {
        waitFor(tpp.clpanel, "TR.DAT&#160;written");
        press(tpp, "Edit Namelist");
        // Returns the first FileEditor among all frames of the manager, or null when none is open.
        for (javax.swing.JInternalFrame f : ElVis.frameManager.getAllFrames())
            if (f instanceof FileEditor) return (FileEditor) f;
        return null;
    }

    static void press(TranspParameterPanel tpp, String command) {
        // The source and id are always the panel and 0, so the command string alone selects the
        // action.
        tpp.actionPerformed(new ActionEvent(tpp, 0, command));
    }

    @Test
    public void runStringEndsInThePdfOfItsPlots() throws Exception {
        // The property is set only around the constructor and cleared in finally, so later ElVis
        // constructions do not pick it up.
        System.setProperty("elvis.run", "NSTX~2009~12345A02~0.3");
        try {
            new ElVis();
        } finally {
            System.clearProperty("elvis.run");
        }
        File pdf = new File("12345A02.pdf");
        // Polls up to about 20 s for the file, then waits another 500 ms, because the file can
        // exist before writing has finished.
        for (int i = 0; i < 200 && !pdf.exists(); i++) Thread.sleep(100);
        Thread.sleep(500);
        // nine pages, each the size of its laid-out cell
        PdfReader reader = new PdfReader(pdf.getPath());
        // Nine pages, one per cell of the 3 x 3 grid checked below.
        assertEquals(9, reader.getNumberOfPages());
        for (int page = 1; page <= 9; page++)
            assertTrue(reader.getPageSize(page).getWidth() > 0 && reader.getPageSize(page).getHeight() > 0);
        reader.close();
        assertTrue(pdf.delete());
        GraphFrame frame = null;
        // The run's frame is the last graph frame whose console text mentions 12345A02.
        for (GraphFrame f : ElVis.frameManager.getGraphFrames())
            if (f.clPanel != null && f.clPanel.getConsoleText().contains("12345A02")) frame = f;
        assertEquals(3, frame.scopePanel.nRows);
        assertEquals(3, frame.scopePanel.nColumns);
        // the run frame fitted to the desktop gives its room to the graphs, not to the console
        assertTrue(graphArea(frame.clPanel).getHeight() > 2 * frame.clPanel.getHeight());
    }

    static Component graphArea(CLPanel console) {
        // The console sits in a JSplitPane whose top component holds the graphs; the cast fails if
        // the console has any other parent.
        return ((javax.swing.JSplitPane) console.getParent()).getTopComponent();
    }

    @Test
    public void getFbmPlotsTheJobsDistribution() throws Exception {
        String servlet = System.getProperty("elvis.servlet");
        // The request is sent only for its effect on the servlet; the stream is closed without
        // reading the response.
        new java.net.URL(servlet + "?runNubeam=alice&pshrNNNN=el_alice&args=-sPPPL:-tNSTX:-y33:-r12345A01"
                + ":-i0.4:-d0.1:-e4:-n100:-m10:-c1:-ufalse").openStream().close();
        elvis.serviceNameS = "get_fbm";
        CLPanel console = elvis.startRplot();
        waitFor(console, "GET_FBM");
        console.enterText("n /p/fgweb/nubeam/el_alice/NSTX_12345A01/1 q 12345A01_fbm_data.cdf ", true);
        assertTrue(console.parentFrame.scopePanel.nRows > 0);
    }

    @Test
    public void credentialCheckRefusesAnUnknownUser() throws Exception {
        sv.cppgservlet.CredentialFrame frame =
                new sv.cppgservlet.CredentialFrame(System.getProperty("elvis.servlet"), null);
        // checkUsername waits on dialogs, so it runs on its own thread while answer drives those
        // dialogs from this one.
        java.util.concurrent.Future<String> user = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> frame.credentialPanel.checkUsername(frame));
        // The sequence is: mallory is refused with a message, the name is asked for again, and
        // alice is accepted as the future's result within 10 s.
        answer("User name:", "mallory");
        answer("No account for mallory", null);
        answer("User name:", "alice");
        assertEquals("alice", user.get(10, java.util.concurrent.TimeUnit.SECONDS));
    }

    /** Types the answer into the dialog showing the message, or just presses its button. */
    static void answer(String message, String text) throws Exception {
        // Up to 100 rounds at 100 ms, each scanning every window for a showing JDialog whose first
        // content component is a JOptionPane with exactly this message.
        for (int i = 0; i < 100; i++) {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof javax.swing.JDialog && w.isShowing()
                        && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane
                        && ((javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0))
                                .getMessage().toString().equals(message)) {
                    javax.swing.JOptionPane pane = (javax.swing.JOptionPane) ((javax.swing.JDialog) w)
                            .getContentPane().getComponent(0);
                    // Setting the value to OK_OPTION on the event thread closes the dialog as if
                    // OK were pressed; a null text leaves the input alone, for message-only
                    // dialogs.
                    javax.swing.SwingUtilities.invokeAndWait(() -> {
                        if (text != null) pane.setInputValue(text);
                        pane.setValue(javax.swing.JOptionPane.OK_OPTION);
                    });
                    // Waits up to 1 s for the dialog to close, so that the next answer call cannot
                    // find the same dialog again.
                    for (int j = 0; j < 50 && w.isShowing(); j++) Thread.sleep(20);
                    return;
                }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + message);
    }
}
