package sv.service;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import sv.cppgservlet.CPPGRequest;
import sv.graph.DataExchange;
import sv.graph.event.NetCDFEvent;

/**
 * Panel listing the user's runs in a read-only table, with buttons to update, load, view and
 * delete runs. It listens to both its own buttons and the table's row selection.
 */
public class CodeHistoryPanel extends JPanel implements ActionListener, ListSelectionListener {

    private JTable historyT;

    /**
     * Selection events from this model drive valueChanged, which keeps runID in step with the
     * chosen row.
     */
    private ListSelectionModel historySM; // selection model of historyT

    private HistoryTableModel htm; // file history table

    private int selectedRow; // the row clicked on in history table

    private String runID = new String(""); // runID selected by user

    public JButton updateB, monitorB;

    public String pshrS, solutionFile;

    private int row = 0; // table row number to append data

    private String servletS, elvisServletS, usernameS;

    private LmhdPanel lmhdPanel; //GUI panel

    public CodeHistoryPanel(String hostS, String elvisServlet, String servletS,
            String usernameS, String pshrS, LmhdPanel lmhdPanel) {

        this.servletS = servletS;
        elvisServletS = new String(elvisServlet);
        this.usernameS = usernameS;
        this.pshrS = pshrS;
        this.lmhdPanel = lmhdPanel;

        Object data[][];
        // The table starts with 20 empty rows. update and submitRun write into rows at index row,
        // adding a row when row reaches the end.
        data = new Object[20][5]; // empty cells for table

        // Column indexes are used directly elsewhere: 0 run ID, 1 start time, 2 size, 3 status, 4
        // code.
        String[] columns = { " Run ID", "Start Time & Date", "Size", "Status",
                "Code" }; // column headings

        htm = new HistoryTableModel(data, columns);
        historyT = new JTable(htm);
        historyT.setPreferredScrollableViewportSize(new Dimension(500, 200));

        historyT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With auto-resize off, the preferred widths below hold and a horizontal scroll bar
        // appears instead.
        historyT.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); // use horizontal
        // scroll bar
        historyT.setShowGrid(true); // grid on so use horizontal lines
        historyT.setShowHorizontalLines(true);
        historyT.setShowVerticalLines(true);

        historySM = historyT.getSelectionModel();
        historySM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        historySM.addListSelectionListener(this);

        TableColumn column = null;

        column = historyT.getColumnModel().getColumn(1);
        column.setPreferredWidth(140);
        column = historyT.getColumnModel().getColumn(2);
        column.setPreferredWidth(70);
        column = historyT.getColumnModel().getColumn(3);
        column.setPreferredWidth(90);

        JScrollPane scrollPane = new JScrollPane(historyT);

        // Buttons at bottom of panel
        updateB = new JButton("Update");
        updateB.setActionCommand("Update");
        updateB.addActionListener(this);

        JButton loadB = new JButton("Load");
        loadB.setActionCommand("Load");
        loadB.addActionListener(this);

        monitorB = new JButton("View");
        monitorB.setActionCommand("View");
        monitorB.addActionListener(this);

        JButton deleteB = new JButton("Delete");
        deleteB.setActionCommand("Delete");
        deleteB.addActionListener(this);

        JButton archiveB = new JButton("Archive");
        archiveB.setActionCommand("Archive");
        archiveB.addActionListener(this);
        // Archive and Restore stay disabled; their branches in actionPerformed do nothing.
        archiveB.setEnabled(false);

        JButton restoreB = new JButton("Restore");
        restoreB.setActionCommand("Restore");
        restoreB.addActionListener(this);
        restoreB.setEnabled(false);

        JPanel buttonsP = new JPanel();
        buttonsP.setLayout(new BoxLayout(buttonsP, BoxLayout.X_AXIS));
        buttonsP.add(updateB);
        buttonsP.add(new JLabel("           "));
        buttonsP.add(loadB);
        buttonsP.add(new JLabel("    "));
        buttonsP.add(monitorB);
        buttonsP.add(new JLabel("    "));
        buttonsP.add(deleteB);
        buttonsP.add(new JLabel("    "));
        buttonsP.add(archiveB);
        buttonsP.add(new JLabel("    "));
        buttonsP.add(restoreB);

        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS)); // components
                                                                // arranged in
                                                                // a
        // column, centered
        this.add(scrollPane);
        this.add(buttonsP);

        // Filling the table here contacts the servlet while the panel is being built.
        update(); // put run time data and status into history table to match
        // remote filesystem

    }

    public void valueChanged(ListSelectionEvent e) {
        // respond to JTable row selection - get the selected run into the
        // runID field

        selectedRow = historyT.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected; runID then keeps its previous value.
        if (selectedRow >= 0)
            runID = (String) htm.getValueAt(selectedRow, 0);
    }

    // do the following when a button has been pressed
    public void actionPerformed(ActionEvent e) {

        if (e.getActionCommand().equals("Delete")) {

            // remove run row from table
            if (runID == null || runID.equals("")) {
                return;
            } // needed in case of delete of deleted runs
            // Re-reads the run ID from the current selection rather than relying on the last
            // selection event.
            selectedRow = historyT.getSelectedRow();
            runID = (String) htm.getValueAt(selectedRow, 0);

            // JOptionPane YES-NO panel

            int k = JOptionPane
                    .showConfirmDialog(this, "Delete run: " + runID + " ?",
                            "Delete Run", JOptionPane.YES_NO_OPTION);
            // Any answer other than Yes, including closing the dialog, leaves the run and the
            // table untouched.
            if (k != JOptionPane.YES_OPTION)
                return; // abort
            // delete the run on the server

            if (selectedRow >= 0 && runID != null) {

                CPPGRequest cppgRequest = new CPPGRequest(servletS);

                cppgRequest.deleteRun(runID, usernameS, "lmhd"); 
          
                int row1 = selectedRow; // copy selectedRow before setting to
                // zero
                selectedRow = 0; // this row is removed from table
                // removeRow shrinks the model by one row, so the next write goes one row higher.
                htm.removeRow(row1);
                row--; // next row to write in is one higher up
                runID = ""; // the run is gone until another row is chosen
                repaint();
            }

        } else if (e.getActionCommand().equals("Load")) {
            // load parameters into transp panel
            if (runID == null || runID.equals("")) {
                return; // needed in case of attempt to load deleted runs
            }
            String pathName = new String("/p/fgweb/lmhd/" + pshrS + "/"
                    + runID + "/parameters.txt");

            CPPGRequest cppgRequest = new CPPGRequest(servletS);

            DataExchange exchange = cppgRequest.getFile(pathName);

            // Only the first line of parameters.txt is used. It must hold at least three
            // space-separated tokens; for example "a b c" becomes load("a", "b", "c").
            String s = exchange.textV.elementAt(0);

            String[] splitS = s.split(" ");

            lmhdPanel.transpPanel
                    .load(splitS[0], splitS[1], splitS[2]);

        } else if (e.getActionCommand().equals("View")) {
            // Display plots for the selected run

            if (selectedRow < 0) {
                return;
            } // a Delete clears the selection
            String rid = (String) htm.getValueAt(selectedRow, 0);
            String status = (String) htm.getValueAt(selectedRow, 3);

            // Unfilled rows hold null cells, so this also stops View on an empty row.
            if (rid == null || rid.equals("") || status == null) {
                return;
            } // needed in case of attempt to view deleted runs

            String code = (String) htm.getValueAt(selectedRow, 4);
            // submitRun leaves the code cell empty.
            if ("m3d".equals(code)) {
                // Only m3d runs get a status frame; both NetCDF files are requested for every
                // code.
                StatusFrame sf = new StatusFrame("m3d - run " + rid, pshrS,
                        elvisServletS, rid);
                lmhdPanel.desktopPane.add(sf); // Place status frame on
                // desktop
                sf.show();
            }

            // Two events go out, one for plasma.cdf and one for refined.cdf from the same run
            // directory. Both have monitorB as source.
            NetCDFEvent ne = new NetCDFEvent(monitorB);
            ne
                    .setURL("http://fgweb-host.example/fgweb/lmhd/" + pshrS + "/"
                            + rid + "/plasma.cdf");
            lmhdPanel.fireNetcdf(ne);

            NetCDFEvent nh = new NetCDFEvent(monitorB);
            nh.setURL("http://fgweb-host.example/fgweb/lmhd/" + pshrS + "/"
                    + rid + "/refined.cdf");
            lmhdPanel.fireNetcdf(nh);

        } else if (e.getActionCommand().equals("Archive")) {

           
        } else if (e.getActionCommand().equals("Restore")) {

 
        } else if (e.getActionCommand().equals("Update")) {
            // update run history list from files on remote filesystem

            update();

        } else
            return;
    }

    /**
     * Rebuilds the table from a flat list of strings. Each run takes five entries: path, start
     * time, code, size, status. Only the final run may omit its status. With 9 entries, run one
     * uses indexes 0–4 and run two uses 5–8, and its status becomes "Setup".
     */
    private void update() {
        // update run history list from files on remote filesystem

        CPPGRequest cppgRequest = new CPPGRequest(servletS);

        DataExchange exchange = cppgRequest.updateRunHistory("lmhd",
                usernameS);

        // Rows are rewritten from the top.
        row = 0; // row in table to receive file data - return to top

        // each run: path, start time, code, size and optional status
        for (int k = 0; k < exchange.textV.size(); k++) {

            // names are pathnames
            String s = exchange.textV.elementAt(k);
            // For example "/x/y/123" gives "123". With no slash, lastIndexOf gives -1 and the
            // whole string is kept.
            String ss = s.substring(s.lastIndexOf("/") + 1); // runID is
            // stripped of parent directories
            if (row == htm.getRowCount()) {
                htm.addRow(new Object[5]);
            }
            htm.setValueAt(ss, row, 0);
            // The index moves forward inside the body as well; the loop's own k++ then steps past
            // the status entry.
            k++;

            // Start time, code and size (indexes k to k+2) must all exist, otherwise the loop
            // stops.
            if (exchange.textV.size() < k + 3)
                break; // no start time yet
            String vd = exchange.textV.elementAt(k);
            if (vd == null)
                break; // may not have access to remote filesystem
            // Replacing two characters with two spaces keeps the length, e.g. "a--b" becomes "a
            // b".
            vd = vd.replaceAll("--", "  "); // insert some space

            htm.setValueAt(vd, row, 1);
            k++;

            String code = exchange.textV.elementAt(k);
            // A code of four spaces is shown as lmhd.
            if (code.equals("    ")) {
                code = new String("lmhd");
            }
            htm.setValueAt(code, row, 4);
            k++;

            String size = exchange.textV.elementAt(k);

            htm.setValueAt(size, row, 2);
            k++;

            String status;
            // The status entry is missing only when this record ends the list.
            if (k == exchange.textV.size()) {
                status = new String("Setup");
            } else {
                status = exchange.textV.elementAt(k);
            }

            htm.setValueAt(status, row, 3);
            row++;

        }
    }

    /**
     * Adds a run in the next free row. The size and code cells are left unset.
     */
    public void submitRun(String runID) { // add run to end of list in table
        if (row == htm.getRowCount()) {
            htm.addRow(new Object[5]);
        }
        htm.setValueAt(runID, row, 0);
        Date now = new Date();
        // Fields are not zero-padded and have no AM/PM marker, so 2:05:09 PM shows as "2:5:9". A
        // single y prints the year in full.
        SimpleDateFormat formatter = new SimpleDateFormat("h:m:s M/d/y");
        String nowS = formatter.format(now);
        htm.setValueAt(nowS, row, 1);
        htm.setValueAt("Submitted", row, 3);
        row++;

    }

    /**
     * Table model whose cells can never be edited, so clicking a cell only selects the row.
     */
    class HistoryTableModel extends DefaultTableModel {

        public HistoryTableModel(Object[][] data, Object[] columns) {
            super(data, columns);
        }

        public boolean isCellEditable(int row, int column) {
            // None are editable
            return false;
        }
    }

}
