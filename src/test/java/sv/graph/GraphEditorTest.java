/*
 * Builds a one-row, two-column ScopePanel whose GraphPanel cells share one GraphEditor, then
 * drives the editor's controls and checks that changes reach only the selected graph. setFields
 * loads a graph into the editor before its apply buttons are pressed, and setSelected on a cell
 * marks that cell's graph. The colour-scale tests paint the chooser into an offscreen image first,
 * so that the clicks have a laid-out bar to land on.
 */
package sv.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

/**
 * GraphEditor applying its controls to the selected graph of a ScopePanel.
 */
public class GraphEditorTest {
    /**
     * Rebuilt for every test in setUp.
     */
    private GraphEditor ge;
    private ScopePanel sp;
    private GraphPanel gp;
    private Fx fx;

    /**
     * A 300 x 300 cell tied to sp and ge and added to sp.graphPanelV, which is how selecting one
     * cell can clear the others.
     */
    private GraphPanel cell(Fx graph) {
        GraphPanel p = new GraphPanel(300, 300);
        p.setScopePanel(sp);
        p.setGraphEditor(ge);
        p.setGraph(graph);
        sp.graphPanelV.add(p);
        return p;
    }

    @Before
    public void setUp() {
        ge = new GraphEditor();
        sp = new ScopePanel(1, 2, 300, 300, null, null);
        fx = new Fx("g");
        // All x values are positive, so the log x axis has data it can use.
        float[] x = {1, 10, 100};
        fx.addDataset(new Data1D("a", x, new float[] {1, 2, 3}));
        fx.addDataset(new Data1D("b", x, new float[] {3, 2, 1}));
        fx.addLabel("free", 0.3f, 0.5f, "Serif", "Plain", 0.04f, Color.blue, 0f);
        gp = cell(fx);
        ge.setFields(fx, 1, sp);
        gp.setSelected(true);
    }

    @Test
    public void logXAndCurveColour() {
        ge.xLogCB.setSelected(true);
        // Only the x log box is ticked, so y stays linear.
        ge.scaleApply.doClick();
        assertEquals(Fx.LOGARITHMIC, fx.getXScaleStyle());
        assertEquals(Fx.LINEAR, fx.getYScaleStyle());

        // Index 1 is data set b; data set a keeps its default black.
        ge.datasetCombo.setSelectedIndex(1);
        ge.colorB.setBackground(Color.red);
        ge.thicknessSp.setValue(3);
        ge.curveApply.doClick();
        assertEquals(Color.red, fx.getDataset(1).getColor());
        assertEquals(3, fx.getDataset(1).getThickness());
        assertEquals(Color.black, fx.getDataset(0).getColor());
        // the scale apply was a one-off: the curve apply left the scale alone
        assertFalse(ge.scaleStyleChange);
    }

    @Test
    public void labelApplyRecoloursByTheColourScale() {
        // a graph with coloured points and no data set chosen
        fx.colorPoints = true;
        // Points coloured by the values 0, 5 and 10 on the graph's own scale; after the label
        // apply, the top value 10 is RED.
        fx.getDataset(0).setColorPoints(new float[] {0, 5, 10}, fx.cg);
        ge.labelText.setText("Coloured");
        ge.labelApply.doClick();
        assertEquals("Coloured", fx.getTitle());
        assertEquals(Color.RED, fx.getDataset(0).pointColor.get(2));

        // an indexed graph with a gradient colours its steps from their index, not their values
        Fxi fxi = new Fxi("i");
        for (int i = 0; i < 3; i++)
            fxi.addDataset(new Data1DIndex("te", 2, new float[] {0, 1}, new float[] {10, 20}, i));
        fxi.setGradient(new ColorGradient());
        cell(fxi).setSelected(true);
        ge.setFields(fxi, 1, sp);
        ge.labelApply.doClick();
        assertEquals(Color.MAGENTA, fxi.stepV.get(0).get(0).getColor());
        assertEquals(Color.RED, fxi.stepV.get(2).get(0).getColor());
    }

    @Test
    public void labelBranchReplacesTitleAndFreeLabel() {
        // Entry 0 edits the title and entry 3 the free label, whose text is loaded into labelText
        // on selection.
        ge.labelCombo.setSelectedIndex(0);
        ge.labelText.setText("New title");
        ge.xGridCB.setSelected(true);
        ge.labelApply.doClick();
        assertEquals("New title", fx.getTitle());
        assertTrue(fx.isXGridlines());

        ge.labelCombo.setSelectedIndex(3);
        assertEquals("free", ge.labelText.getText());
        ge.labelText.setText("moved on");
        ge.labelApply.doClick();
        assertEquals("moved on", fx.glabelsV.get(0).text);
        // Only the text changes; the label's origin and colour and the data set names stay as they
        // were.
        assertEquals(0.3f, fx.glabelsV.get(0).originX, 0f);
        assertEquals(Color.blue, fx.glabelsV.get(0).color);
        assertEquals("a", fx.getDataset(0).name);
    }

    @Test
    public void aClickBesideTheColourScaleAddsNoPoint() {
        ColorScaleChooser csc = ge.colorscaleCh;
        // Sized and painted first, so the bar has coordinates before the clicks.
        csc.setSize(490, 300);
        csc.paintComponent(new BufferedImage(490, 300, BufferedImage.TYPE_INT_RGB).createGraphics());
        int n = csc.getPointArray().length;
        // In a chooser 490 wide, x = 480 and x = 5 fall outside the bar, so the point count must
        // not change.
        for (int x : new int[] {480, 5}) {   // right and left of the bar
            csc.dispatchEvent(new MouseEvent(csc, MouseEvent.MOUSE_CLICKED, 0, 0, x, 30, 1, false, MouseEvent.BUTTON1));
            csc.paintComponent(new BufferedImage(490, 300, BufferedImage.TYPE_INT_RGB).createGraphics());
        }
        assertEquals(n, csc.getPointArray().length);
    }

    @Test
    public void pointsBeyondTheColourScaleEndsStayInside() {
        ColorScaleChooser csc = new ColorScaleChooser();
        csc.setColorPoints(new float[] {0, 10}, new Color[] {Color.black, Color.white});
        // Values outside the 0 to 10 range end up inside it, at 9.7 and 0.3, with the point and
        // colour arrays kept sorted side by side.
        csc.setColorPoint(1.5f, Color.red);
        csc.setColorPoint(-0.5f, Color.blue);
        assertArrayEquals(new float[] {0, 0.3f, 9.7f, 10}, csc.getPointArray(), 1e-5f);
        assertArrayEquals(new Color[] {Color.black, Color.blue, Color.red, Color.white}, csc.getColorArray());
    }

    @Test
    public void selectingAnotherCellDeselectsTheFirst() {
        Fx other = new Fx("h");
        GraphPanel gp2 = cell(other);
        // Both cells are in the same scope panel, so selecting gp2 clears fx's selection.
        gp2.setSelected(true);
        assertTrue(other.selected);
        assertFalse(fx.selected);
        // only the selected graph is changed
        ge.setFields(other, 1, sp);
        ge.legendCB.setSelected(false);
        ge.legendApply.doClick();
        assertFalse(other.isLegend());
        assertTrue(fx.isLegend());
    }
}
