package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import sv.stubs.ServletStandIn;

/**
 * The consoles of the Desktop menu, opened by the program on the servlet stand-in.
 */
public class ConsoleTest {

    static ElVis elvis;
    static File stand;

    @BeforeClass
    public static void start() throws Exception {
        File folder = Files.createTempDirectory("consoles").toFile();
        int port = ServletStandIn.start(0, folder, new File("stubs/site")).getAddress().getPort();
        System.setProperty("elvis.servlet", "http://localhost:" + port + "/elvis/servlet");
        System.setProperty("elvis.user", "alice");
        // The fixed hosts of the code (runs page, run monitor) reach the stand-in as a proxy.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        ElVis.application = true;
        elvis = new ElVis();
        stand = folder;
    }

    static void waitFor(CLPanel console, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !console.getConsoleText().contains(text); i++) Thread.sleep(100);
        assertTrue(console.getConsoleText(), console.getConsoleText().contains(text));
    }

    @Test
    public void rplotPlotsIntoItsOwnFrame() throws Exception {
        elvis.serviceNameS = "rplot";
        CLPanel console = elvis.startRplot();
        waitFor(console, "*RPLOT*&#160;MAIN:&#160;&#160;ENTER&#160;RUN&#160;ID&#160;(MAX&#160;8&#160;CHARS)&#160;OR&#160;0&#160;TO&#160;QUIT");
        console.enterText("t s PPPL y NSTX q 12345A01; @bstplot/toi=0.4", true);
        assertEquals(9, console.parentFrame.scopePanel.nRows);
        assertTrue(ElVis.frameManager.getGraphFrames().contains(console.parentFrame));
    }

    @Test
    public void pythonShellAnswersTheTranspPanel() throws Exception {
        elvis.serviceNameS = "transp";
        CLPanel console = elvis.startRplot();
        waitFor(console, "&gt;&gt;&gt;");
        console.enterText("ms.setup(141000); ms.list_efit(141000)", true);
        assertEquals("EFIT01 EFIT02", console.getNextTry("EFIT-LIST:", 13));
        assertEquals("", console.getNextTry("Next-Run-Id-Trys:", 10));
    }

    @Test
    public void transpPanelPreparesAndRunsAShot() throws Exception {
        elvis.serviceNameS = "transp";
        CLPanel console = elvis.startRplot();
        TranspParameterPanel tpp = null;
        for (Component c : console.parentFrame.getContentPane().getComponents())
            if (c instanceof javax.swing.JScrollPane)
                for (Component k : ((javax.swing.JScrollPane) c).getViewport().getComponents())
                    if (k instanceof TranspParameterPanel) tpp = (TranspParameterPanel) k;
        // Entering the shot field resets the panel, as a click in it does.
        tpp.focusGained(new java.awt.event.FocusEvent(tpp.shotTF, java.awt.event.FocusEvent.FOCUS_GAINED));
        tpp.shotTF.setText("141000");
        press(tpp, "New Shot");
        assertEquals("Y", tpp.efit1TF.getText());
        press(tpp, "Setup Shot Data");
        assertEquals("001", tpp.ttryTF.getText());
        tpp.timeTF.setText("0.4");
        tpp.deltaTimeTF.setText("0.01");
        press(tpp, "Prepare Data");
        assertTrue(tpp.directoryTF.getText(), tpp.directoryTF.getText().matches("NSTX/\\d\\d/141000/002"));

        press(tpp, "Edit Namelist");
        FileEditor editor = null;
        for (javax.swing.JInternalFrame f : ElVis.frameManager.getAllFrames())
            if (f instanceof FileEditor) editor = (FileEditor) f;
        editor.actionPerformed(new ActionEvent(editor, 0, "Save"));
        String dir = tpp.directoryTF.getText();
        assertTrue(new File(stand, "p/tr_disk/" + dir + "/141000002TR.DAT").exists());

        tpp.commentArea.setText("first try");
        press(tpp, "Run TRANSP");
        // The finished run is found on the runs page and its standard plots are printed.
        File pdf = new File("141000002.pdf");
        for (int i = 0; i < 200 && !pdf.exists(); i++) Thread.sleep(100);
        assertTrue(pdf.delete());
    }

    static void press(TranspParameterPanel tpp, String command) {
        tpp.actionPerformed(new ActionEvent(tpp, 0, command));
    }
}
