package sv.whiteboard;

import javax.swing.JInternalFrame;

/**
 * The "Whiteboard" tool window: its ToolPanel chooses what a press in a graph's plot area
 * does. Closing only hides it, since the GraphPanels keep reading its tools.
 */
public class WhiteBoardFrame extends JInternalFrame {

    private static final long serialVersionUID = 2236508170396345521L;

    public ToolPanel toolPanel = new ToolPanel();

    public WhiteBoardFrame() {
        super("Whiteboard", true, true, false, true);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        getContentPane().add(toolPanel);
        pack();
    }
}
