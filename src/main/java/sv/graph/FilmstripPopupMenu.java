/*
 * Builds a fixed popup of view, autoscale and layout items for one graph panel and acts on that
 * panel's GraphFrame when an item is chosen. Any command other than View, Autoscale X-Y and the
 * grid layout is passed to filmstrip as the layout name.
 */
package sv.graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Popup menu of a GraphPanel in a filmstrip: show it large, scale it, or
 * change the layout.
 */
public class FilmstripPopupMenu extends GWPopupMenu implements ActionListener {

    private static final long serialVersionUID = -3620405722212317457L;

    public FilmstripPopupMenu(GraphPanel graphPanel) {
        this.graphPanel = graphPanel;
        // GraphPanel.setFilmstrip does not call createMenu
        createMenu();
    }

    public void createMenu() {
        // Clears existing items first, so calling createMenu again does not duplicate them.
        removeAll();
        // A null entry adds a separator between the two panel actions and the layout items.
        String[] items = {"View", "Autoscale X-Y", null, EMenuBar.GRID_LAYOUT, EMenuBar.FILMSTRIP_LAYOUT_TOP,
            EMenuBar.FILMSTRIP_LAYOUT_BOTTOM, EMenuBar.FILMSTRIP_LAYOUT_LEFT, EMenuBar.FILMSTRIP_LAYOUT_RIGHT};
        for (String s : items) {
            if (s == null) {
                addSeparator();
                continue;
            }
            JMenuItem mi = new JMenuItem(s);
            mi.addActionListener(this);
            add(mi);
        }
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        GraphFrame frame = graphPanel.scopePanel.graphFrame;
        if (cmd.equals("View")) frame.showInMain(graphPanel);
        else if (cmd.equals("Autoscale X-Y")) graphPanel.autoscale(true, true);
        else if (cmd.equals(EMenuBar.GRID_LAYOUT)) frame.gridLayout();
        else frame.filmstrip(cmd);
    }
}
