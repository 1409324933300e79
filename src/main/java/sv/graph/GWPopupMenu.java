package sv.graph;

import javax.swing.JPopupMenu;

/**
 * Popup menu of a GraphPanel. The panel sets graphPanel and calls createMenu
 * whenever it gets a new graph, and sets frameTitle before showing the menu.
 */
public abstract class GWPopupMenu extends JPopupMenu {

    private static final long serialVersionUID = 1780265540391625014L;
    public GraphPanel graphPanel;
    public String frameTitle;

    /**
     * Builds the items for the current graph of graphPanel, removing the old
     * ones first.
     */
    public abstract void createMenu();
}
