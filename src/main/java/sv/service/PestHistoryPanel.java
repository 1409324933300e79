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

import sv.cppgservlet.CPPGRequest;
import sv.graph.DataExchange;
import sv.graph.event.NetCDFEvent;

/**
 * Lists past Pest runs in a table of 40 rows, grown when more are needed, and handles Update, Load,
 * View and Delete. Field nextRow is the next free row, used by update and submitRun.
 */
public class PestHistoryPanel extends JPanel implements ActionListener, ListSelectionListener {

	private JTable historyT;
	private ListSelectionModel historySM;
	private HistoryTableModel htm;
	private int selectedRow;
	private String runID = new String("");
	public JButton updateB, monitorB;
	public String pshrS, solutionFile;
	private int nextRow = 0;
	private String servletS, usernameS;
	private PestPanel pestPanel;

	public PestHistoryPanel(String str, String servletS, String usernameS, String pshrS, PestPanel pestPanel) {
		this.servletS = servletS;
		this.usernameS = usernameS;
		this.pshrS = pshrS;
		this.pestPanel = pestPanel;

		// The table starts with 40 empty rows, and rows are written in place by index; update and
		// submitRun add a row when nextRow reaches the end.
		final Object[][] data = new Object[40][4];
		final String[] columnNames = {" Run ID", "Start Time & Date", "Size", "Status"};

		htm = new HistoryTableModel(data, columnNames);
		historyT = new JTable(htm);
		historyT.setPreferredScrollableViewportSize(new Dimension(500, 200));
		historyT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		historyT.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		historyT.setShowGrid(true);
		historyT.setShowHorizontalLines(true);
		historyT.setShowVerticalLines(true);

		historySM = historyT.getSelectionModel();
		historySM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		historySM.addListSelectionListener(this);

		historyT.getColumnModel().getColumn(1).setPreferredWidth(140);
		historyT.getColumnModel().getColumn(2).setPreferredWidth(100);
		historyT.getColumnModel().getColumn(3).setPreferredWidth(180);

		JScrollPane scrollPane = new JScrollPane(historyT);

		updateB = new JButton("Update");
		updateB.setActionCommand("Update");
		updateB.addActionListener(this);

		JButton loadB = new JButton("Load");
		loadB.setActionCommand("Load");
		loadB.addActionListener(this);

		monitorB = new JButton("View");
		monitorB.setActionCommand("View");
		monitorB.addActionListener(this);

		JButton delB = new JButton("Delete");
		delB.setActionCommand("Delete");
		delB.addActionListener(this);

		JButton arcB = new JButton("Archive");
		arcB.setActionCommand("Archive");
		arcB.addActionListener(this);
		arcB.setEnabled(false);

		JButton restB = new JButton("Restore");
		restB.setActionCommand("Restore");
		restB.addActionListener(this);
		restB.setEnabled(false);

		JPanel buttonP = new JPanel();
		buttonP.setLayout(new BoxLayout(buttonP, BoxLayout.X_AXIS));
		buttonP.add(updateB);
		buttonP.add(new JLabel("           "));
		buttonP.add(loadB);
		buttonP.add(new JLabel("    "));
		buttonP.add(monitorB);
		buttonP.add(new JLabel("    "));
		buttonP.add(delB);
		buttonP.add(new JLabel("    "));
		buttonP.add(arcB);
		buttonP.add(new JLabel("    "));
		buttonP.add(restB);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(scrollPane);
		add(buttonP);

		update();

	}

	public void valueChanged(ListSelectionEvent e) {

		selectedRow = historyT.getSelectedRow();
		// When the selection is cleared the row is -1 and runID keeps the last selected run.
		if (selectedRow>=0) runID = (String) htm.getValueAt(selectedRow, 0);
		return;

	}

	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals("Delete")) {
			// Delete needs a run to have been selected at least once. The ID is then re-read from
			// the current row so the dialog names that row.
			if (runID == null || runID.equals("")) return;
			selectedRow = historyT.getSelectedRow();
			if (selectedRow < 0) return;
			runID = (String) htm.getValueAt(selectedRow, 0);

			int confirm = JOptionPane.showConfirmDialog(this,
					"Delete run: "+runID + " ?", "Delete Run",
					JOptionPane.YES_NO_OPTION);
			if (confirm != JOptionPane.YES_OPTION) return;

			if (selectedRow >=0  && runID != null) {
				new CPPGRequest(servletS).deleteRun(runID, usernameS, "pest");
				int row = selectedRow;
				selectedRow = 0;
				// Removing the row shifts later rows up, so nextRow is lowered to keep pointing at the
				// next free row.
				htm.removeRow(row);
				nextRow--;
				// The run is gone, so Load and Delete have no run until another row is chosen.
				runID = "";
				repaint();
			}
		}

		else if (e.getActionCommand().equals("Load")) {
			if (runID == null || runID.equals("")) return;
			String path = new String("/p/fgweb/pest/" + pshrS + "/" + runID + "/parameters.txt"); 
			DataExchange dex = new CPPGRequest(servletS).getFile(path);
			String[] params = (dex.textV.elementAt(0).split(" "));
			pestPanel.load(params);
		}

		else if (e.getActionCommand().equals("View")) {
			String id, status;
			// A Delete clears the selection, which leaves selectedRow at -1.
			if (selectedRow < 0) return;
			id = (String) htm.getValueAt(selectedRow, 0);
			status = (String) htm.getValueAt(selectedRow, 3);

			if (id == null || id.equals("") || status == null) return;
			// The run's Pest results: EIGVEC<t>.cdf for each time of a shot run (parameters.txt
			// "shot efitDir t1_t2..."), EIGVEC.cdf for a GEQ file run.
			DataExchange dex = new CPPGRequest(servletS).getFile("/p/fgweb/pest/" + pshrS + "/" + id + "/parameters.txt");
			String[] params = (dex.textV.elementAt(0).split(" "));
			String[] times = params.length > 2 ? params[2].split("_") : new String[] {""};
			for (int k = 0; k < times.length; k++) {
				NetCDFEvent ne = new NetCDFEvent(monitorB);
				ne.setURL("http://w3.lab.example/fgweb/pest/" + pshrS + "/" + id + "/EIGVEC" + times[k] + ".cdf");
				pestPanel.fireNetCDF(ne);
			}
		}

		else if (e.getActionCommand().equals("Archive") || e.getActionCommand().equals("Restore")) {
			// nothing to do; these buttons are disabled
		}

		else if (e.getActionCommand().equals("Update")) {
			update();
		}
		
	}

	private void update() {

		DataExchange listDF = new CPPGRequest(servletS).updateRunHistory("pest", usernameS);

		// Rewrites from row 0. Rows past the new count keep their old contents.
		nextRow=0;
		String s, id, stime, ssize, status;
		// each run takes four lines: path, start time, size, status
		for (int j=0; j<listDF.textV.size(); j++) {
			s = listDF.textV.elementAt(j);
			// The run ID is the last path segment, so ".../runs/123" gives "123".
			id = s.substring(s.lastIndexOf("/")+1);
			if (nextRow == htm.getRowCount()) htm.addRow(new Object[4]);
			htm.setValueAt(id, nextRow, 0);
			j++;
			// Three more lines (time, size, status) must remain. For example, 8 lines give runs in
			// rows 0 and 1.
			if(listDF.textV.size() < j+3) break;
			stime = listDF.textV.elementAt(j);
			if (stime == null) break;
			// Each "--" becomes two spaces, so the length is unchanged.
			stime = stime.replaceAll("--", "  ");
			htm.setValueAt(stime, nextRow, 1);
			j++;
			ssize = listDF.textV.elementAt(j);
			htm.setValueAt(ssize, nextRow, 2);
			j++;
			status = listDF.textV.elementAt(j);
			htm.setValueAt(status, nextRow, 3);
			nextRow++;
		}
	}

	/**
	 * Adds a "Submitted" row after the last filled row. The size column is left as it was.
	 */
	public void submitRun(String id) {
		
		if (nextRow == htm.getRowCount()) htm.addRow(new Object[4]);
		htm.setValueAt(id, nextRow, 0);
		Date d = new Date();
		// Fields are not zero-padded, so 3:05:09 shows as "3:5:9".
		String stime = new SimpleDateFormat("h:m:s M/d/y").format(d);
		htm.setValueAt(stime, nextRow, 1);
		htm.setValueAt("Submitted", nextRow, 3);
		nextRow++;

	}

	class HistoryTableModel extends DefaultTableModel {

		public HistoryTableModel(Object[][] data, Object[] cols) {
			super(data, cols);
		}

		/**
		 * History cells are read-only. Runs change only through update, submitRun and Delete.
		 */
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}

}
