/*
 * Walks the Linear MHD frame through its sources: EFIT times of a shot with Pest on them, a
 * retrieved TRANSP run refined and ballooned, and imported files. It also checks name list
 * parsing, an M3D submission with the files it writes and its remote log, and the code history
 * panel. History actions go through onRun, which refreshes the table and selects the run's row
 * before pressing a button. The server's files are checked through file.
 */
package sv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sv.service.Services.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import sv.graph.DataExchange;
import sv.graph.ElVis;
import sv.graph.GraphFrame;

/**
 * Desktop > "Linear MHD...": shot, TRANSP run and file sources, the run tabs, M3D and the history.
 */
public class LmhdFrameTest {

    LmhdFrame frame;
    LmhdPanel panel;
    CodeHistoryPanel history;

    @Before
    public void show() throws Exception {
        frame = open("Linear MHD...", LmhdFrame.class);
        panel = find(frame, LmhdPanel.class);
        history = find(frame, CodeHistoryPanel.class);
    }

    /** Selects the history row of the run (after Update) and presses the button. */
    void onRun(String run, String button) throws Exception {
        // Update runs first so the table holds the run. The row search has no bound, so a missing
        // run fails with an index error.
        click(history, "Update");
        JTable t = find(history, JTable.class);
        int row = 0;
        while (!run.equals(t.getValueAt(row, 0))) row++;
        final int r = row;
        edt(() -> t.setRowSelectionInterval(r, r));
        click(history, button);
    }

    @Test
    public void shotTimesArePlottedAndPestRunsOnThem() throws Exception {
        ShotPanel shot = find(frame, ShotPanel.class);
        shot.shotTF.setText("141000");
        click(shot, "Get Times");
        // The shot is expected to have seven times.
        assertEquals(7, shot.timesT.getRowCount());
        click(shot, "Retrieve");
        assertEquals("Please select 1 or more times to plot.", answer("OK"));
        edt(() -> shot.timesT.setRowSelectionInterval(0, 1));
        click(shot, "Retrieve");
        // Sorted because the order of graph frames is not fixed.
        assertEquals(List.of("0.200.cdf", "0.250.cdf"), plots(2).stream().sorted().toList());
        click(panel, "Run Pest");
        // Pest adds an eigenvector plot for each selected time, giving four plots in all.
        assertTrue(plots(4).containsAll(List.of("EIGVEC0.200.cdf", "EIGVEC0.250.cdf")));
    }

    @Test
    public void transpRunIsRetrievedRefinedBalloonedAndKeptInHistory() throws Exception {
        panel.transpPanel.runTF.setText("12345A01");
        panel.transpPanel.timeTF.setText("0.4");
        click(panel, "Retrieve TRANSP Run");
        waitFor("Refine after the log line", () -> panel.refineB.isEnabled()
                && panel.statusPanel.ta.getText().contains("trxpl_done"));
        // The run id is read from the panel's runNumberS field.
        String run = panel.runNumberS;
        click(panel, "Refine Equilibrium");
        assertEquals(List.of("refined.cdf"), plots(1));
        click(panel, "Run Balloon");
        assertTrue(plots(2).contains("balloon.cdf"));
        waitFor("the Balloon log", () -> panel.statusPanel.ta.getText().contains("balloon: closing file descriptor"));
        click(panel, "Plot TRANSP Run");
        waitFor("the run in rplot", () -> titles().contains("RPLOT   PPPL:NSTX  12345A01"));

        panel.transpPanel.runTF.setText("");
        onRun(run, "Load");
        assertEquals("12345A01", panel.transpPanel.getRunID());
        onRun(run, "View");
        // Five plots are expected after View.
        assertEquals(5, plots(5).size());
        onRun(run, "Delete");
        assertEquals("Delete run: " + run + " ?", answer("Yes"));
        // Lets the deletion's queued event-thread work finish before the folder is checked.
        edt(() -> {});
        assertFalse(file("/p/fgweb/lmhd/el_bob/" + run).exists());
    }

    @Test
    public void nameListValuesAreKeptWhole() throws Exception {
        DataExchange m3d = new DataExchange(), petsc = new DataExchange();
        // From this line the table expects three rows: q with "1 2 3", title with "'a b'" (quotes
        // kept), and dt with "0.01".
        m3d.addLine(" q = 1 2 3 title='a b' dt=0.01");
        // A PETSc option line gives the name without its leading dash in column 0 and the value in
        // column 1.
        petsc.addLine("-ksp_rtol 1.e-8");
        JTable wxy = new NameListTable(m3d, "m3d").table, options = new NameListTable(petsc, "petsc").table;
        assertEquals(List.of("1 2 3", "'a b'", "0.01"), List.of(wxy.getValueAt(0, 1), wxy.getValueAt(1, 1), wxy.getValueAt(2, 1)));
        assertEquals(List.of("ksp_rtol", "1.e-8"), List.of(options.getValueAt(0, 0), options.getValueAt(0, 1)));
    }

    @Test
    public void historyTakesEveryRunAndForgetsADeletedOne() throws Exception {
        // Makes 21 runs by direct requests. After one is deleted, 20 are left.
        List<String> made = runs("lmhd", 21);
        String last = made.get(20);
        JTable t = find(history, JTable.class);
        deleteFirstRun(history, t);
        // no row is selected now: Delete, Load and View do nothing; Update lists the 20 runs in 19 rows
        for (String b : new String[] {"Delete", "Load", "View", "Update"}) edt(() -> find(history, JButton.class, b).doClick());
        // Row 19 is the 20th row: the newest run's position once the deleted one is gone.
        assertEquals(last, t.getValueAt(19, 0));
        // After submitRun, row 20 is selected, so the run is expected to gain a new row after the
        // 20 existing ones.
        edt(() -> history.submitRun(last));
        edt(() -> t.setRowSelectionInterval(20, 20));
        click(history, "View");
        // the submitted run has no code yet, and (made empty here) nothing to plot
        assertTrue(answer("OK").contains(last + "/plasma.cdf"));
        assertTrue(answer("OK").contains(last + "/refined.cdf"));
        deleteRuns("lmhd", made);
    }

    /**
     * Uses getTitle rather than getFrameTitle, to match the rplot window title.
     */
    static List<String> titles() {
        return ElVis.frameManager.getGraphFrames().stream().map(GraphFrame::getTitle).toList();
    }

    @Test
    public void importedFilesArePlotted() throws Exception {
        // Read through reflection because fileTF is a field declared on the panel.
        JTextField name = get(panel, "fileTF");
        name.setText("/u/tomcat4/lmhd/m3d/wxy");
        click(panel, "Import");
        String run = panel.runNumberS;
        assertTrue(new File(file("/p/fgweb/lmhd/el_bob/" + run), "wxy").exists());
        assertEquals(List.of("plasma.cdf"), plots(1));
        assertTrue(panel.refineB.isEnabled());
        click(panel, "Refined Equilibrium File");
        name.setText("/p/fgweb/lmhd/el_bob/" + run + "/plasma.cdf");
        click(panel, "Import");
        // The second import creates a new run number.
        assertFalse(run.equals(panel.runNumberS));
        assertEquals(2, plots(2).size());
    }

    @Test
    public void m3dSavesItsInputsAndIsMonitored() throws Exception {
        JTextField cpus = get(panel, "torCPUTF");
        cpus.setText("4");
        click(panel, "Total CPUs");
        // Four CPUs are refused with a message about toroidal planes, and the value is then
        // changed to 3.
        assertTrue(answer("OK").startsWith("Number of Torroidal Planes"));
        cpus.setText("3");
        String run = panel.runNumberS;
        click(panel, "Run M3D");
        assertEquals("Submitted run # " + run, answer("OK"));
        File dir = file("/p/fgweb/lmhd/el_bob/" + run);
        // Checks the files the submission wrote into the run folder: the line count of config.dat,
        // the mppwidth value in jobfile, and the opening lines of the name list and the PETSc
        // options.
        assertEquals(7, Files.readAllLines(new File(dir, "config.dat").toPath()).size());
        assertTrue(Files.readString(new File(dir, "jobfile").toPath()).contains("mppwidth=24"));
        assertTrue(Files.readString(new File(dir, "wxy").toPath()).startsWith("&inputs\n"));
        assertTrue(Files.readString(new File(dir, "options_symm").toPath()).startsWith("-ksp_type gmres\n"));
        waitFor("the remote log", () -> panel.statusPanel.ta.getText().contains("Application"));
        // Submitting moves the panel on to a new run number.
        assertFalse(run.equals(panel.runNumberS));
        // a later run shows its own log, not the M3D one
        panel.transpPanel.runTF.setText("12345A01");
        panel.transpPanel.timeTF.setText("0.4");
        click(panel, "Retrieve TRANSP Run");
        waitFor("the retrieve's log", () -> panel.statusPanel.ta.getText().contains("trxpl_done"));

        onRun(run, "View");
        // an M3D run has no equilibrium to plot: both plots are refused
        assertTrue(answer("OK").contains("plasma.cdf"));
        assertTrue(answer("OK").contains("refined.cdf"));
        StatusFrame status = null;
        // The status frame is found by scanning all internal frames. Its log must show the M3D
        // run's output.
        for (JInternalFrame f : ElVis.frameManager.getAllFrames()) if (f instanceof StatusFrame) status = (StatusFrame) f;
        StatusPanel sp = find(status, StatusPanel.class);
        waitFor("the run's log", () -> sp.ta.getText().contains("Application"));
    }
}
