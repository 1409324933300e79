package sv.graph;

import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import sv.graph.event.CrosshairEvent;
import sv.graph.event.CrosshairEventListener;

/**
 * The desktop holding the GraphFrames. It places new frames, tiles and
 * iconifies them, keeps the single GraphEditor and passes crosshair events
 * between frames.
 */
public class JFrameManager extends JDesktopPane {

    private static final long serialVersionUID = -4404906315279813017L;
    private GraphEditor graphEditor;
    private Vector<CrosshairEventListener> crosshairListenerV = new Vector<CrosshairEventListener>();
    private int placed = 0;

    /**
     * The GraphFrames on the desktop, iconified ones included.
     */
    public Vector<GraphFrame> getGraphFrames() {
        Vector<GraphFrame> frames = new Vector<GraphFrame>();
        for (JInternalFrame f : getAllFrames())
            if (f instanceof GraphFrame) frames.add((GraphFrame)f);
        return frames;
    }

    /**
     * Closes every GraphFrame: by its close action (which frames may veto)
     * when byUser, else disposed at once (a client's CLOSE_WINDOWS).
     */
    public void killAllFrames(boolean byUser) {
        for (GraphFrame f : getGraphFrames()) {
            try {
                if (byUser) f.setClosed(true);
                else f.dispose();
            } catch (PropertyVetoException e) {}
        }
        placed = 0;
        repaint();
    }

    /**
     * The frame collecting windows, or null if no frame collects.
     */
    public GraphFrame getCollector(GraphWindow gw) {
        for (GraphFrame f : getGraphFrames())
            if (f.collector) return f;
        return null;
    }

    /**
     * Adds a new frame to the desktop, cascaded from the last one, shows and
     * selects it. The graph server and the consoles call it from their own
     * threads; the frame is then added on the event thread.
     */
    public void receivedDataSet(GraphFrame frame) {
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(() -> receivedDataSet(frame));
            } catch (Exception e) {
                System.out.println("JFrameManager::receivedDataSet - " + e);
            }
            return;
        }
        int offset = 20 * (placed++ % 10);
        frame.setLocation(offset, offset);
        add(frame);
        frame.setVisible(true);
        try {
            frame.setSelected(true);
        } catch (PropertyVetoException e) {}
    }

    /**
     * The one graph editor of the desktop.
     */
    public GraphEditor getGraphEditor() {
        if (graphEditor == null) graphEditor = new GraphEditor();
        return graphEditor;
    }

    /**
     * Arranges the GraphFrames in a grid filling the desktop.
     */
    public void tile() {
        Vector<GraphFrame> frames = getGraphFrames();
        if (frames.size() == 0) return;
        int cols = (int)Math.ceil(Math.sqrt(frames.size()));
        int rows = (frames.size() + cols - 1) / cols;
        int w = getWidth() / cols, h = getHeight() / rows;
        for (int i = 0; i < frames.size(); i++) {
            GraphFrame f = frames.get(i);
            try {
                f.setIcon(false);
                f.setMaximum(false);
            } catch (PropertyVetoException e) {}
            f.setBounds((i % cols) * w, (i / cols) * h, w, h);
            f.scopePanel.fillGraphs();
        }
    }

    /**
     * Iconifies (true) or restores (false) every GraphFrame.
     */
    public void iconify(boolean icon) {
        for (GraphFrame f : getGraphFrames()) {
            try {
                f.setIcon(icon);
            } catch (PropertyVetoException e) {}
        }
    }

    /**
     * Deselects the graphs of every frame.
     */
    public void unselectAll() {
        for (GraphFrame f : getGraphFrames())
            for (GraphPanel gp : f.scopePanel.graphPanels()) {
                gp.selectBorder(false);
                if (gp.getGraph() != null) gp.getGraph().setSelected(false);
                gp.repaint();
            }
    }

    public void addCrosshairEventListener(CrosshairEventListener l) {
        if (!crosshairListenerV.contains(l)) crosshairListenerV.add(l);
    }

    public void removeCrosshairEventListener(CrosshairEventListener l) {
        crosshairListenerV.remove(l);
    }

    /**
     * Passes a crosshair event to the registered listeners.
     */
    public void fireCrosshairEvent(CrosshairEvent e) {
        for (CrosshairEventListener l : new Vector<CrosshairEventListener>(crosshairListenerV))
            l.crosshairEventOccurred(e);
    }
}
