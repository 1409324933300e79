package sv.graph;

import java.util.List;

import javax.swing.JPanel;

/**
 * A panel holding the GraphPanels of a frame. It links the crosshair of one
 * graph to the other graphs of the container.
 */
public abstract class GraphContainer extends JPanel {

    private static final long serialVersionUID = -2318843018457392650L;

    /**
     * The graph panels of this container.
     */
    public abstract List<GraphPanel> graphPanels();

    /**
     * Shows the crosshair at the data value xData on every other graph of the
     * container; y and maxY place the value label as on the source graph.
     */
    public void setCrosshair(GraphPanel source, double xData, int y, int maxY) {
        for (GraphPanel gp : graphPanels()) {
            if (gp != source && gp.getGraph() != null && gp.getGraphType() != 9) {
                gp.getGraph().setCrosshair(xData, y, maxY);
                gp.repaint();
            }
        }
    }

    /**
     * Hides the crosshair on every graph of the container and of the other
     * frames of the desktop, which showed it through the CrosshairEvent.
     */
    public void hideCrosshair() {
        hidePanels();
        if (graphPanels().isEmpty()) return;
        GraphPanel first = graphPanels().get(0);
        if (first.scopePanel == null || first.scopePanel.graphFrame == null
                || first.scopePanel.graphFrame.frameManager == null) return;
        for (GraphFrame frame : first.scopePanel.graphFrame.frameManager.getGraphFrames())
            if (frame.getGraphContainer() != this) frame.getGraphContainer().hidePanels();
    }

    void hidePanels() {
        for (GraphPanel gp : graphPanels()) {
            if (gp.getGraph() != null) {
                gp.getGraph().mouseUse = GraphPanel.NONE;
                gp.repaint();
            }
        }
    }
}
