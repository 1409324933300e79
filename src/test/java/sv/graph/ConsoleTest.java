package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    @BeforeClass
    public static void start() throws Exception {
        File folder = Files.createTempDirectory("consoles").toFile();
        int port = ServletStandIn.start(0, folder, new File("stubs/site")).getAddress().getPort();
        System.setProperty("elvis.servlet", "http://localhost:" + port + "/elvis/servlet");
        System.setProperty("elvis.user", "alice");
        elvis = new ElVis();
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
}
