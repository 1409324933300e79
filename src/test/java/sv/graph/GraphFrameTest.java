/*
 * Builds GraphFrames from Fx graphs, registers them with a JFrameManager and checks four things: a
 * crosshair shared with the other frames, VCR stepping of an Fxi that wraps around, row heights
 * kept by restructureTable, and PDF page counts per output mode.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;

/**
 * A GraphFrame's crosshair link to the other frames, its VCR stepping and its
 * PDF output.
 */
public class GraphFrameTest {

    /**
     * Graph i goes to row i of column 0 in an 800 x 600 frame; receivedDataSet registers the frame
     * so the manager can reach it from other frames.
     */
    static GraphFrame frame(JFrameManager fm, String name, Fx... graphs) {
        GraphWindow gw = new GraphWindow(name);
        for (int i = 0; i < graphs.length; i++) gw.addGraph(graphs[i], i, 0);
        GraphFrame f = new GraphFrame(gw, 800, 600, fm);
        fm.receivedDataSet(f);
        return f;
    }

    static Fx fx(String name) {
        Fx fx = new Fx(name);
        fx.addDataset(new Data1D("ne", 3, new float[] {0, 1, 2}, new float[] {1, 3, 2}));
        return fx;
    }

    @Test
    public void crosshairShowsInTheOtherFramesAndHidesWithTheSource() throws Exception {
        JFrameManager fm = new JFrameManager();
        fm.setSize(1000, 800);
        GraphFrame a = frame(fm, "a", fx("fa")), b = frame(fm, "b", fx("fb"), fx("fc"));
        GraphPanel source = a.scopePanel.getGraphPanel(0, 0);
        // Painted first so the panel has its layout before setCrossHair is given the panel's size.
        SwingUtilities.invokeAndWait(() -> {
            source.paintImmediately(0, 0, 10, 10);
            source.setSelected(true);
            source.getGraph().setCrossHair(100, 5, source.getWidth(), source.getHeight());
        });
        // Every panel of frame b shows mouseUse 6 while a's crosshair is up, and 0 after a hides
        // it.
        for (GraphPanel gp : b.scopePanel.graphPanels()) assertEquals(6, gp.getGraph().mouseUse);
        a.getGraphContainer().hideCrosshair();
        for (GraphPanel gp : b.scopePanel.graphPanels()) assertEquals(0, gp.getGraph().mouseUse);
    }

    @Test
    public void incrementIndexSwitchesTheShownStepAtOnce() throws Exception {
        JFrameManager fm = new JFrameManager();
        Fxi fxi = new Fxi("i");
        // Three steps whose values equal i and whose indices are 0, 0.5 and 1.
        for (int i = 0; i < 3; i++)
            fxi.addDataset(new Data1DIndex("ne", 2, new float[] {0, 1}, new float[] {i, i}, 0.5f * i));
        // Percent 0 starts the display at the first step.
        fxi.setIndexPercent(0f);
        GraphFrame f = frame(fm, "vcr", fxi);
        f.incrementIndex();
        assertEquals(1, fxi.indexElement);
        assertEquals(1f, fxi.dataset.get(0).fx[0], 0f);
        // Three increments from step 0 wrap back to step 0, whose value is 0.
        f.incrementIndex();
        f.incrementIndex();
        assertEquals(0f, fxi.dataset.get(0).fx[0], 0f);
    }

    @Test
    public void restructureKeepsEachRowsHeight() throws Exception {
        GraphFrame f = frame(new JFrameManager(), "rows", fx("r0"), fx("r1"), fx("r2"));
        // Heights of 100, 200 and 300 px must survive restructuring into the same 3 x 1 grid.
        for (int r = 0; r < 3; r++) f.scopePanel.getGraphPanel(r, 0).setSize(400, 100 * (r + 1));
        f.scopePanel.restructureTable(3, 1);
        for (int r = 0; r < 3; r++) assertEquals(100 * (r + 1), f.scopePanel.layout.getRow(r), 0);
    }

    @Test
    public void printPDFWritesOnePageOrOnePagePerCell() throws Exception {
        JFrameManager fm = new JFrameManager();
        GraphFrame f = frame(fm, "pdf", fx("p"), fx("q"));
        File one = File.createTempFile("one", ".pdf"), cells = File.createTempFile("cells", ".pdf");
        // printGraph writes the whole frame on one page; with onePDFFile false, PrintPDF writes
        // one page per cell, two here.
        f.printGraph(600, 800, one.getPath(), false);
        f.scopePanel.onePDFFile = false;
        new PrintPDF(cells.getPath(), f.scopePanel);
        assertEquals(1, new PdfReader(one.getPath()).getNumberOfPages());
        assertEquals(2, new PdfReader(cells.getPath()).getNumberOfPages());
    }
}
