package sv.graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JInternalFrame;

/**
 * Button that shrinks the graphs of the selected frame when its left half is
 * clicked and enlarges them when its right half is clicked.
 */
public class NButton extends JButton {

    private static final long serialVersionUID = -5021790893574512437L;
    private JFrameManager frameManager;

    public NButton(String label) {
        super(label);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (frameManager == null) return;
                JInternalFrame frame = frameManager.getSelectedFrame();
                if (frame instanceof GraphFrame) {
                    // left half shrinks to 3/4, right half enlarges by half
                    ((GraphFrame)frame).scopePanel.sizeGraphs(e.getX() < getWidth() / 2 ? -0.5 : 0.5);
                }
            }
        });
    }

    public void setFrameManager(JFrameManager frameManager) {
        this.frameManager = frameManager;
    }
}
