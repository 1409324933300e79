/*
 * Builds the right-click menu of one GraphPanel and carries out its commands. createMenu lays out
 * the items, some only for certain graph types or when the panel holds a 2-D or 3-D graph. Every
 * item reports to actionPerformed, which matches the item's label text and then repaints the
 * panel. A static field shared by all menus carries a panel from Copy to Paste, and printTable
 * pages a table graph out through a PrinterJob.
 */
package sv.graph;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Popup menu of a GraphPanel in the grid layout: scaling, copy and paste,
 * clearing, CDL, quick look, and the presentation of indexed and 2-D graphs.
 */
public class ScopePanelPopupMenu extends GWPopupMenu implements ActionListener {

    private static final long serialVersionUID = 2406262391874021385L;
    /**
     * Shared by every menu instance, so Copy in one cell and Paste in another work across panels;
     * until a Copy it stays null and Paste does nothing.
     */
    static GraphPanel copied;   // the panel "Copy" took, for "Paste"

    public ScopePanelPopupMenu(GraphPanel graphPanel) {
        this.graphPanel = graphPanel;
        // GraphPanel.setFilmstrip(false) does not call createMenu
        createMenu();
    }

    /**
     * The item's action command is its label, so actionPerformed must test the exact same text; a
     * null menu puts the item at the top level of the popup.
     */
    private void item(JMenu menu, String label) {
        JMenuItem mi = new JMenuItem(label);
        mi.addActionListener(this);
        if (menu == null) add(mi);
        else menu.add(mi);
    }

    public void createMenu() {
        // Clearing first lets createMenu be called again after the panel's graph changes without
        // doubling the items.
        removeAll();
        JMenu autoscale = new JMenu("Autoscale");
        add(autoscale);
        item(autoscale, "Autoscale X");
        item(autoscale, "Autoscale Y");
        item(autoscale, "Autoscale X-Y");
        addSeparator();
        item(null, "Duplicate");
        item(null, "Copy");
        item(null, "Paste");
        item(null, "Clear");
        item(null, "Blank Graph");
        addSeparator();
        item(null, "Quick Look");
        item(null, "Quick Look End");
        item(null, "CDL");
        int type = graphPanel.getGraphType();
        if (type == 7) item(null, "Print Table");
        if (type == 1) item(null, "Fx -> Fxi");
        if (graphPanel.getGraph() instanceof Fxi) item(null, "Save As Images");
        // A panel with both a 2-D and a 3-D graph gets two Presentation submenus.
        if (graphPanel.graph2d != null) {
            JMenu presentation = new JMenu("Presentation");
            add(presentation);
            String[] types = {"Fx", "Fxi", "Surface", "Contour", "ColorMap"};
            for (String t : types) item(presentation, t);
        }
        if (graphPanel.graph3d != null) {
            JMenu presentation = new JMenu("Presentation");
            add(presentation);
            item(presentation, "3D ColorMap");
            item(presentation, "3D Contour");
        }
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        GraphPanel gp = graphPanel;
        // Commands are matched by label; one that matches no branch, such as Paste with nothing
        // copied, still reaches the repaint at the end.
        if (cmd.equals("Autoscale X")) gp.autoscale(true, false);
        else if (cmd.equals("Autoscale Y")) gp.autoscale(false, true);
        else if (cmd.equals("Autoscale X-Y")) gp.autoscale(true, true);
        else if (cmd.equals("Duplicate")) ElVis.duplicate(gp.scopePanel.graphFrame, gp);
        else if (cmd.equals("Copy")) copied = gp;
        else if (cmd.equals("Paste") && copied != null) gp.paste(copied);
        else if (cmd.equals("Clear")) gp.scopePanel.graphFrame.clear(gp);
        else if (cmd.equals("Blank Graph")) {
            // The outer graph is taken out of the window's graph list before the panel is emptied.
            gp.scopePanel.graphFrame.graphWindow.graphV.remove(GraphFrame.outerGraph(gp));
            gp.setEmpty();
        }
        else if (cmd.equals("Quick Look")) gp.quickLook();
        else if (cmd.equals("Quick Look End")) gp.quickLookEnd();
        else if (cmd.equals("CDL")) {
            JTextArea text = new JTextArea(gp.getCDL(), 30, 70);
            JOptionPane.showMessageDialog(gp, new JScrollPane(text), "CDL " + frameTitle, JOptionPane.PLAIN_MESSAGE);
        } else if (cmd.equals("Print Table")) printTable();
        else if (cmd.equals("Fx -> Fxi")) ElVis.toFxi(gp);
        else if (cmd.equals("Save As Images")) ((Fxi)gp.getGraph()).saveAsImage();
        else if (cmd.equals("Fx")) gp.graph2d.setGraphType(1);
        else if (cmd.equals("Fxi")) gp.graph2d.setGraphType(2);
        else if (cmd.equals("Surface")) gp.graph2d.setGraphType(4);
        else if (cmd.equals("Contour")) gp.graph2d.setGraphType(5);
        else if (cmd.equals("ColorMap")) gp.graph2d.setGraphType(12);
        else if (cmd.equals("3D ColorMap")) gp.graph3d.to(ColorMap.class);
        else if (cmd.equals("3D Contour")) gp.graph3d.to(Contour.class);
        gp.repaint();
    }

    // prints the table of a DataTable, one page after another
    private void printTable() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat pf, int page) {
                // Rows per page is pageHeight / 16 in integer division; for an imageable height of
                // 720 that is 45, so a 100-row table prints pages 0, 1 and 2, and page 3 (135 >
                // 100) ends the job.
                int rowHeight = 16, pageHeight = (int)pf.getImageableHeight();
                // The cast assumes the panel's graph is a DataTable.
                int rows = ((DataTable)graphPanel.getGraph()).table.getRowCount();
                if (page * (pageHeight / rowHeight) > rows) return NO_SUCH_PAGE;
                // Shifting the origin up by page * pageHeight lets printTable draw the whole table
                // each time while only this page's slice falls in the printable area.
                g.translate((int)pf.getImageableX(), (int)pf.getImageableY() - page * pageHeight);
                graphPanel.printTable(g, rowHeight, pageHeight);
                return PAGE_EXISTS;
            }
        });
        try {
            // Nothing prints when the dialog is cancelled, and print errors are only written to
            // standard output.
            if (job.printDialog()) job.print();
        } catch (Exception ex) {
            System.out.println("ScopePanelPopupMenu::printTable - " + ex);
        }
    }
}
