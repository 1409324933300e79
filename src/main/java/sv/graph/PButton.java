/*
 * Shows the first selected graph of the selected GraphFrame full size while the mouse is held: a
 * press calls quickLook on it and remembers the panel, and the release ends that look. Presses do
 * nothing until setFrameManager is called.
 */
package sv.graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JInternalFrame;

/**
 * Button that shows the selected graph of the selected frame full size while
 * it is held down (quick look).
 */
public class PButton extends JButton {

    private static final long serialVersionUID = 3017493532147719230L;
    private JFrameManager frameManager;
    /**
     * Kept from press to release, so the release ends the look on the same panel even if the
     * selection changed meanwhile.
     */
    private GraphPanel looking;

    public PButton(String label) {
        super(label);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Cleared first so that a press finding no panel leaves nothing for the release to
                // end.
                looking = null;
                if (frameManager == null) return;
                JInternalFrame frame = frameManager.getSelectedFrame();
                if (frame instanceof GraphFrame) {
                    looking = ((GraphFrame)frame).scopePanel.getFirstSelected();
                    if (looking != null) looking.quickLook();
                }
            }
            public void mouseReleased(MouseEvent e) {
                if (looking != null) looking.quickLookEnd();
                looking = null;
            }
        });
    }

    public void setFrameManager(JFrameManager frameManager) {
        this.frameManager = frameManager;
    }
}
