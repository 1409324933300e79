/*
 * Drives the Pest frame: @Before loads the EFIT times of shot 141000. The tests then run Pest on
 * selected times or on an imported GEQ file, check the plots and the run folders on the server,
 * and use the history to load, view and delete a run. Empty selections and an empty file name only
 * bring up messages. One test fills the history with 41 runs made by direct requests and removes
 * them again at the end.
 */
package sv.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sv.service.Services.*;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.Test;

/**
 * Desktop > "pest...": Pest on EFIT times of a shot or on an imported GEQ file, and the history.
 */
public class PestFrameTest {

    PestFrame frame;
    PestPanel panel;
    JTable times;

    @Before
    public void show() throws Exception {
        frame = open("pest...", PestFrame.class);
        panel = find(frame, PestPanel.class);
        times = get(panel, "timesT");
        panel.shotTF.setText("141000");
        click(panel, "Get Times");
    }

    @Test
    public void runPlotsEachSelectedTime() throws Exception {
        assertEquals(7, times.getRowCount());
        // Row 1 is time 0.250, so selecting rows 1 to 2 runs times 0.250 and 0.300.
        assertEquals("0.250", times.getValueAt(1, 0));
        assertTrue(panel.runB.isEnabled());
        edt(() -> times.setRowSelectionInterval(1, 2));
        click(panel, "Run");
        assertEquals(List.of("EIGVEC0.250.cdf", "EIGVEC0.300.cdf"), plots(2).stream().sorted().toList());
        String run = panel.runTF.getText();
        waitFor("the new run's log", () -> panel.statusPanel.ta.getText().contains("Pest_Done"));
        // Plot Input starts a new run whose folder gets the selected times' input files, and it
        // adds two more plots.
        click(panel, "Plot Input");
        assertEquals(4, plots(4).size());
        assertFalse(run.equals(panel.runTF.getText()));
        assertTrue(file("/p/fgweb/w3_html/pest/el_bob/" + panel.runTF.getText() + "/0.300.cdf").exists());
    }

    @Test
    public void noTimeSelectedRunsNothing() throws Exception {
        String run = panel.runTF.getText();
        click(panel, "Run");
        assertEquals("Please select 1 or more times to run.", answer("OK"));
        click(panel, "Plot Input");
        assertEquals("Please select 1 or more times to plot.", answer("OK"));
        // With no time selected, the run id is unchanged, no folder is made and nothing is
        // plotted.
        assertEquals(run, panel.runTF.getText());
        assertFalse(file("/p/fgweb/pest/el_bob/" + run).exists());
        assertEquals(0, plots(0).size());
    }

    @Test
    public void historyTakesEveryRunAndForgetsADeletedOne() throws Exception {
        List<String> made = runs("pest", 41);
        String last = made.get(40);
        PestHistoryPanel history = find(frame, PestHistoryPanel.class);
        JTable table = find(history, JTable.class);
        deleteFirstRun(history, table);
        // no row is selected now: Load and View do nothing; Update lists the 40 runs in 39 rows
        for (String b : new String[] {"Load", "View", "Update"}) edt(() -> find(history, JButton.class, b).doClick());
        // Row 39 is the 40th row: the 41 runs minus the deleted one, assuming no other runs are in
        // the history.
        assertEquals(last, table.getValueAt(39, 0));
        // A submitted run is expected to appear in a new row 40 with the status Submitted.
        edt(() -> history.submitRun("0"));
        assertEquals("Submitted", table.getValueAt(40, 3));
        deleteRuns("pest", made);
    }

    @Test
    public void geqFileIsImportedRunAndPlotted() throws Exception {
        // Tab 1 holds the file import fields. An empty file name only brings up a message.
        edt(() -> find(panel, JTabbedPane.class).setSelectedIndex(1));
        click(panel, "Import");
        assertEquals("Please enter a GEQ filename to import.", answer("OK"));
        ((javax.swing.JTextField) get(panel, "fileTF")).setText("/u/tomcat4/efit/times");
        click(panel, "Import");
        String run = panel.runTF.getText();
        // The GEQ file is copied into the new run's folder.
        assertTrue(file("/p/fgweb/pest/el_bob/" + run + "/times").exists());
        click(panel, "Run");
        assertEquals(List.of("EIGVEC.cdf"), plots(1));
        click(panel, "Plot Input");
        assertTrue(plots(2).contains("times.cdf"));
        // Running and plotting an imported file keep the same run.
        assertEquals(run, panel.runTF.getText());
    }

    @Test
    public void historyListsLoadsViewsAndDeletesRuns() throws Exception {
        edt(() -> times.setRowSelectionInterval(1, 2));
        click(panel, "Run");
        plots(2);
        String run = panel.runTF.getText();
        PestHistoryPanel history = find(frame, PestHistoryPanel.class);
        JTable table = find(history, JTable.class);
        click(history, "Update");
        int row = 0;
        while (!run.equals(table.getValueAt(row, 0))) row++;
        final int r = row;
        edt(() -> table.setRowSelectionInterval(r, r));
        panel.shotTF.setText("");
        // The shot and time selection are cleared so Load must restore both: shot 141000 and rows
        // 1 and 2.
        edt(() -> times.clearSelection());
        click(history, "Load");
        assertEquals("141000", panel.shotTF.getText());
        assertArrayEquals(new int[] {1, 2}, times.getSelectedRows());
        click(history, "View");
        // Each eigenvector plot appears twice: once from the Run still on the desktop and once
        // from View.
        assertEquals(List.of("EIGVEC0.250.cdf", "EIGVEC0.250.cdf", "EIGVEC0.300.cdf", "EIGVEC0.300.cdf"),
                plots(4).stream().sorted().toList());
        click(history, "Delete");
        assertEquals("Delete run: " + run + " ?", answer("Yes"));
        edt(() -> {});
        assertFalse(file("/p/fgweb/pest/el_bob/" + run).exists());
        // Row r no longer holds the deleted run.
        assertFalse(run.equals(table.getValueAt(r, 0)));
    }
}
