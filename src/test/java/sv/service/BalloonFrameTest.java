/*
 * Drives the balloon service frame the way a user would, using the Services helpers: it clicks
 * buttons, answers dialogs and polls Swing state until the expected plots and log lines appear.
 * One test retrieves a TRANSP run, refines it, balloons it, and then finds, loads, views and
 * deletes it from the history table. The others check that the history lists every run after a
 * deletion, and that imported files each go into a new run that is plotted. Each test gets a fresh
 * frame from the @Before method.
 */
package sv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sv.service.Services.*;

import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * Desktop > "balloon...": a TRANSP run or an imported file refined and ballooned, and the history.
 */
public class BalloonFrameTest {

    BalloonFrame frame;
    BalloonPanel panel;

    /**
     * open first closes every frame on the desktop, so the plot counts in each test start from
     * zero.
     */
    @Before
    public void show() throws Exception {
        frame = open("balloon...", BalloonFrame.class);
        panel = find(frame, BalloonPanel.class);
    }

    @Test
    public void retrievedRunIsRefinedBalloonedAndKeptInHistory() throws Exception {
        // the workers show their results (plots, buttons) on the event thread
        Vector<String> offEdt = new Vector<String>();
        // Records any NetCDF event delivered off the event thread. A Vector is used because such
        // events may come from worker threads.
        frame.addNetCDFEventListener(e -> { if (!SwingUtilities.isEventDispatchThread()) offEdt.add("" + e.getURL()); });
        for (JButton b : new JButton[] {panel.refineB, panel.balloonB})
            b.addPropertyChangeListener("enabled", e -> { if (!SwingUtilities.isEventDispatchThread()) offEdt.add(b.getText()); });
        panel.transpPanel.timeTF.setText("0.4");
        // The TRANSP run field is still empty here, so retrieving only brings up the "valid Run
        // ID" message and creates no run.
        click(panel, "Retrieve TRANSP Run");
        assertEquals("Please enter a valid Run ID.", answer("OK"));
        assertEquals("", panel.runTF.getText());
        panel.transpPanel.runTF.setText("12345A01");
        click(panel, "Retrieve TRANSP Run");
        // Waits until Refine is enabled and the status log has shown trxpl_done. waitFor polls
        // every 100 ms for up to 20 s.
        waitFor("Refine after the log line", () -> panel.refineB.isEnabled()
                && panel.statusPanel.ta.getText().contains("trxpl_done"));
        // The run id the retrieve created, used later to find its history row and its server
        // folder.
        String run = panel.runTF.getText();
        // Balloon stays disabled until Refine has run.
        assertFalse(panel.balloonB.isEnabled());
        click(panel, "Refine Equilibrium");
        // Exactly one plot is on the desktop at this point, because open cleared the desktop.
        assertEquals(List.of("refined.cdf"), plots(1));
        waitFor("Balloon enabled", () -> panel.balloonB.isEnabled());
        waitFor("the JSolver log", () -> panel.statusPanel.ta.getText().contains("jsolver: closing file descriptor"));
        // Clicked only after the JSolver log line, so the refine step has finished writing.
        click(panel, "Balloon");
        assertTrue(plots(2).contains("balloon.cdf"));
        waitFor("the Balloon log", () -> panel.statusPanel.ta.getText().contains("balloon: closing file descriptor"));
        assertEquals(List.of(), offEdt);

        // The history is only checked once the run is complete.
        HistoryPanel history = find(frame, HistoryPanel.class);
        JTable table = find(history, JTable.class);
        click(history, "Update");
        // Scans the table for the run's row. The loop has no bound, so if the row is missing
        // getValueAt fails with an index error rather than an assertion.
        int row = 0;
        while (!run.equals(table.getValueAt(row, 0))) row++;
        // Column 3 holds the run's status.
        assertEquals("Complete", table.getValueAt(row, 3));
        final int r = row;
        edt(() -> table.setRowSelectionInterval(r, r));
        // The field is cleared so that the TRANSP run id read back after Load can only have come
        // from the history.
        panel.transpPanel.runTF.setText("");
        click(history, "Load");
        assertEquals("12345A01", panel.transpPanel.getRunID());
        click(history, "View");
        // plots(4) waits for at least four graph frames, and the assertion then requires exactly
        // four.
        assertEquals(4, plots(4).size());
        click(history, "Delete");
        assertTrue(answer("Yes").contains(run));
        // An empty task run through invokeAndWait lets any work the deletion queued on the event
        // thread finish before the checks.
        edt(() -> {});
        assertFalse(file("/p/fgweb/balloon/el_bob/" + run).exists());
        assertFalse(run.equals(table.getValueAt(r, 0)));
    }

    @Test
    public void historyListsEveryRunAfterADelete() throws Exception {
        // Creates 41 runs through direct requests rather than the UI.
        List<String> made = runs("balloon", 41);
        String last = made.get(40);
        HistoryPanel history = find(frame, HistoryPanel.class);
        JTable table = find(history, JTable.class);
        deleteFirstRun(history, table);
        click(history, "Update");
        // With 41 runs made and the first one deleted, row 39 is the 40th row. The newest run
        // belongs there only if Update lists every remaining run and the history held no others.
        assertEquals(last, table.getValueAt(39, 0));
        // Removes the runs again so the other tests see the histories they expect.
        deleteRuns("balloon", made);
    }

    @Test
    public void importedFileGoesIntoANewRunAndIsPlotted() throws Exception {
        // The button text includes trailing spaces because find compares the text exactly.
        click(panel.importPanel, "GEQ File       ");
        panel.importPanel.importTF.setText("/u/tomcat4/lmhd/m3d/wxy");
        click(panel, "Import");
        String run = panel.runTF.getText();
        // The imported file is copied into the new run's folder under the server file tree.
        assertTrue(new File(file("/p/fgweb/balloon/el_bob/" + run), "wxy").exists());
        assertTrue(panel.refineB.isEnabled());
        assertEquals(List.of("plasma.cdf"), plots(1));
        click(panel.importPanel, "Plasma State");
        panel.importPanel.importTF.setText("/p/fgweb/balloon/el_bob/" + run + "/plasma.cdf");
        click(panel, "Import");
        // Importing a Plasma State file starts another run instead of reusing the first one.
        assertFalse(run.equals(panel.runTF.getText()));
        assertEquals(2, plots(2).size());
    }
}
