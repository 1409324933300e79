package sv.service;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import sv.cppgservlet.CPPGRequest;
import sv.graph.DataExchange;
import sv.graph.event.NetCDFEvent;

/**
 * Lists past Balloon runs in a table of 40 rows, grown when more are needed. Update reads the run
 * history, Load puts a run's TRANSP parameters back into the Balloon panel, View plots its refined
 * equilibrium and balloon results, and Delete removes the run on the server.
 */
public class HistoryPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = -2109875635422338124L;

	private JTable historyT;
	private DefaultTableModel htm;
	private String servletS, usernameS, pshrS;
	private BalloonPanel balloonPanel;

	public HistoryPanel(String str, String servletS, String usernameS, String pshrS, BalloonPanel balloonPanel) {
		this.servletS = servletS;
		this.usernameS = usernameS;
		this.pshrS = pshrS;
		this.balloonPanel = balloonPanel;

		htm = new DefaultTableModel(new Object[40][4],
				new String[] {" Run ID", "Start Time & Date", "Size", "Status"}) {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		historyT = new JTable(htm);
		historyT.setPreferredScrollableViewportSize(new Dimension(500, 200));
		historyT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JPanel buttonP = new JPanel();
		buttonP.setLayout(new BoxLayout(buttonP, BoxLayout.X_AXIS));
		for (String command : new String[] {"Update", "Load", "View", "Delete"}) {
			JButton b = new JButton(command);
			b.addActionListener(this);
			buttonP.add(b);
		}

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(new JScrollPane(historyT));
		add(buttonP);

		update();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Update")) {
			update();
			return;
		}
		// The other buttons work on the selected run; an empty row has no run ID.
		int row = historyT.getSelectedRow();
		String runID = row < 0 ? null : (String) htm.getValueAt(row, 0);
		if (runID == null || runID.equals("")) return;

		if (e.getActionCommand().equals("Delete")) {
			int confirm = JOptionPane.showConfirmDialog(this, "Delete run: " + runID + " ?",
					"Delete Run", JOptionPane.YES_NO_OPTION);
			if (confirm != JOptionPane.YES_OPTION) return;
			new CPPGRequest(servletS).deleteRun(runID, usernameS, "balloon");
			htm.removeRow(row);
		}
		else if (e.getActionCommand().equals("Load")) {
			DataExchange dex = new CPPGRequest(servletS).getFile(
					"/p/fgweb/balloon/" + pshrS + "/" + runID + "/parameters.txt");
			String[] params = dex.textV.elementAt(0).split(" ");
			balloonPanel.transpPanel.load(params[0], params[1], params[2]);
		}
		else if (e.getActionCommand().equals("View")) {
			for (String file : new String[] {"refined.cdf", "balloon.cdf"}) {
				NetCDFEvent ne = new NetCDFEvent(this);
				ne.setURL("http://files.example/fgweb/balloon/" + pshrS + "/" + runID + "/" + file);
				balloonPanel.fireNetcdf(ne);
			}
		}
	}

	/**
	 * Rewrites the table from the top; each run takes four lines: path, start time, size, status.
	 */
	private void update() {
		DataExchange listDF = new CPPGRequest(servletS).updateRunHistory("balloon", usernameS);
		for (int r = 0; r < htm.getRowCount(); r++)
			for (int c = 0; c < 4; c++) htm.setValueAt(null, r, c);
		htm.setRowCount(Math.max(htm.getRowCount(), listDF.textV.size() / 4));
		for (int j = 0, i = 0; j + 3 < listDF.textV.size() && i < htm.getRowCount(); j += 4, i++) {
			String s = listDF.textV.elementAt(j);
			htm.setValueAt(s.substring(s.lastIndexOf("/") + 1), i, 0);
			htm.setValueAt(listDF.textV.elementAt(j + 1).replaceAll("--", "  "), i, 1);
			htm.setValueAt(listDF.textV.elementAt(j + 2), i, 2);
			htm.setValueAt(listDF.textV.elementAt(j + 3), i, 3);
		}
	}
}
