/*
 * Exercises the NUBEAM job frame through its submit and status panels: it fills the form, browses
 * and checks values in rplot consoles, submits a job, and then lists, details, downloads, plots
 * and deletes it. Submitted jobs are read back from the server's jobs.csv through file. One test
 * sets up a second HttpServer to check which servlet each request reaches. Others check an
 * unreachable servlet, rejected input marked on the event thread, and the Time Series mode.
 */
package sv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static sv.service.Services.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import sv.graph.ElVis;
import sv.graph.MDSPanel;
import sv.stubs.ServletStandIn;

/**
 * Desktop > "NUBEAM FGen...": a job submitted, listed, detailed, analysed and deleted.
 */
public class FFInternalFrameTest {

    FFInternalFrame frame;
    FFSubmitPanel submit;
    FFStatusPanel status;
    File jobs;

    @Before
    public void show() throws Exception {
        frame = open("NUBEAM FGen...", FFInternalFrame.class);
        submit = find(frame, FFSubmitPanel.class);
        status = find(frame, FFStatusPanel.class);
        jobs = file("/p/fgweb/nubeam/el_bob/jobs.csv");
    }

    /**
     * Names starting with "mds." are read from submit's mdsPanel field. For example, "mds.runTF"
     * resolves to the runTF field of mdsPanel. get reads fields declared on the object's own class
     * through reflection.
     */
    void enter(String field, String text) throws Exception {
        ((JTextField) get(field.startsWith("mds.") ? get(submit, "mdsPanel") : submit, field.replace("mds.", ""))).setText(text);
    }

    /** Waits until the console the program opened for the service shows the text. */
    static void console(String service, String text) throws Exception {
        // Matches graph frames by their frame title and searches the console text of their
        // clPanel. It waits up to 20 s.
        waitFor(service + " shows " + text, () -> ElVis.frameManager.getGraphFrames().stream().anyMatch(
                f -> service.equals(f.getFrameTitle()) && f.clPanel.getConsoleText().contains(text)));
    }

    /** Fills the form with a valid job for run 118419S07. */
    private void fillForm() throws Exception {
        enter("mds.yearTF", "02");
        enter("mds.runTF", "118419S07");
        enter("toiTextField", "3.0");
        enter("durationTextField", ".2");
        enter("stepsTextField", "4");
        enter("particlesTextField", "10000");
        enter("depositionTextField", "500");
    }

    @Test
    public void submittedJobIsListedDetailedPlottedAndDeleted() throws Exception {
        fillForm();
        click(submit, "Browse Run");
        // The expected text is given with &#160; between words, as it appears in the console text.
        console("rplot", "RUN&#160;118419S07&#160;OPENED");
        click(submit, "Check Values");
        console("rplot", "PLOTS&#160;AT&#160;T=3.0");
        click(submit, "Submit Job");
        assertEquals("NUBEAM job submitted", answer("OK"));
        // Waits until jobs.csv exists and has more than one line.
        waitFor("the job row", () -> jobs.exists() && Files.readAllLines(jobs.toPath()).size() > 1);
        List<String> rows = Files.readAllLines(jobs.toPath());
        // The new job's id is the first comma-separated field of the last line.
        String id = rows.get(rows.size() - 1).split(",")[0];
        assertTrue(Files.readAllLines(file("/p/fgweb/nubeam/el_bob/nameList.txt").toPath()).contains(" &nbdrive_naml"));

        click(status, "Update List");
        JTable table = find(status, JTable.class);
        // The newest job is expected in the table's last row.
        int row = table.getRowCount() - 1;
        // Checks columns 0, 1, 2 and 5: id, run, time and status.
        assertEquals(List.of(id, "118419S07", "3.0", "Complete"), List.of(table.getValueAt(row, 0),
                table.getValueAt(row, 1), table.getValueAt(row, 2), table.getValueAt(row, 5)));
        edt(() -> table.setRowSelectionInterval(row, row));
        click(status, "View Details");
        FFDetailInternalFrame detail = null;
        // If more than one detail frame is open, the last one in the frame list is used.
        for (JInternalFrame f : ElVis.frameManager.getAllFrames()) if (f instanceof FFDetailInternalFrame) detail = (FFDetailInternalFrame) f;
        assertTrue(((JTextArea) get(detail, "parameterTextArea")).getText().contains("runid: 118419S07\n"));
        // closing the details ends the polling of the job's status log
        StatusPanel log = find(detail, StatusPanel.class);
        edt(detail::doDefaultCloseAction);
        // Waits up to 5 s for the log's polling thread to end.
        log.init.join(5000);
        assertFalse(log.init.isAlive());
        click(status, "Download");
        assertTrue(answer("OK").startsWith("download /p/fgweb/nubeam/el_bob/NSTX_118419S07/" + id));
        click(status, "Plot");
        console("get_fbm", "PLOTS");

        click(status, "Delete");
        assertEquals("Delete job " + id + " ?", answer("Yes"));
        edt(() -> {});
        // The row count now equals the old last index, so exactly one row is gone.
        assertEquals(row, table.getRowCount());
        assertEquals(rows.size() - 1, Files.readAllLines(jobs.toPath()).size());
    }

    @Test
    public void eachServletGetsItsOwnRequests() throws Exception {
        // A Vector is used because the handlers run on the server's threads.
        List<String> asked = new Vector<String>();
        // Port 0 starts a second server on any free port, serving the same folder.
        HttpServer s = ServletStandIn.start(0, folder, new File("stubs/site"));
        for (String servlet : new String[] {"utility", "submit"})
            s.createContext("/" + servlet, ex -> {
                asked.add(servlet + " " + ex.getRequestURI().getQuery().split("=")[0]);
                new ServletStandIn().handle(ex);
            });
        String at = "http://localhost:" + s.getAddress().getPort() + "/";
        // Only constructing the frame is needed to trigger the requests.
        edt(() -> new FFInternalFrame("el_bob", "bob", at + "utility", at + "submit", elvis));
        s.stop(0);
        // the name list template comes through the submit servlet, the rest through the utility one
        assertEquals("utility initUser", asked.get(0));
        assertEquals(List.of("submit loadfile"), asked.stream().filter(a -> a.startsWith("submit")).toList());
    }

    @Test
    public void anUnreachableServletIsReported() throws Exception {
        String none = "http://localhost:1/elvis/servlet";
        // Points both servlets at a port nothing listens on.
        FFManager.getInstance().setup(frame, "el_bob", "bob", none, none, elvis);
        // The job list comes back empty instead of failing.
        assertEquals(List.of(), FFManager.getInstance().getDB(true));
        fillForm();
        click(submit, "Submit Job");
        assertEquals("NUBEAM job could not be submitted", answer("OK"));
    }

    @Test
    public void badInputsSubmitNothing() throws Exception {
        long before = jobs.length();
        enter("toiTextField", "soon");
        // the form is checked and marked on the event thread
        List<Boolean> onEventThread = new Vector<Boolean>();
        // Records, for every repaint requested under the submit panel, whether it was requested
        // from the event thread.
        RepaintManager.setCurrentManager(new RepaintManager() {
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                if (SwingUtilities.isDescendingFrom(c, submit)) onEventThread.add(SwingUtilities.isEventDispatchThread());
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        click(submit, "Submit Job");
        JTextField toi = get(submit, "toiTextField");
        waitFor("the bad field marked", () -> !Color.white.equals(toi.getBackground()));
        // null restores the default RepaintManager.
        RepaintManager.setCurrentManager(null);
        assertEquals(Set.of(true), Set.copyOf(onEventThread));
        // Gives a submission that should not happen time to write before checking that jobs.csv is
        // unchanged.
        Thread.sleep(1000);
        assertEquals(before, jobs.length());
        MDSPanel mds = get(submit, "mdsPanel");
        // The run field, still empty, is also marked as bad.
        assertNotEquals(Color.white, ((JTextField) get(mds, "runTF")).getBackground());
        assertEquals(null, asking());
    }

    @Test
    public void timeSeriesTakesNoSteps() throws Exception {
        JTextField steps = get(submit, "stepsTextField");
        click(submit, "Time Series");
        // Time Series sets steps to "0" and disables the field. Fixed enables it again.
        assertEquals("0", steps.getText());
        assertFalse(steps.isEnabled());
        click(submit, "Fixed");
        assertTrue(steps.isEnabled());
    }
}
