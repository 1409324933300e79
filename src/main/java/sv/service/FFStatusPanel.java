/*
 * Shows a read-only table of jobs, one per row of the job database held by the FFManager
 * singleton, with each job's size and status requested when the list is loaded. update rebuilds
 * the table, both in the constructor and on Update List. Every other button acts on the job id in
 * column 0 of the one selected row. get_fbm and Plot call openFBM on a SwingWorker background
 * thread, while the other commands run on the event thread.
 */
package sv.service;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingworker.SwingWorker;

/**
 * Job Status tab: lists the user's NUBEAM jobs from the job database with the size and status
 * polled from the server, and acts on the selected job (details, delete, download, get_fbm, plot).
 */
public class FFStatusPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = -7740268255161907318L;

	/**
	 * Cells refuse editing, so the table only displays and selects rows.
	 */
	private DefaultTableModel model = new DefaultTableModel(
			new String[] { "Job", "Run ID", "Time", "Start", "Size", "Status" }, 0) {
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	};

	private JTable jobsT = new JTable(model);

	private FFManager ffManager = FFManager.getInstance();

	public FFStatusPanel() {
		// Single selection lets actionPerformed act on exactly one job.
		jobsT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JPanel buttonP = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		for (String command : new String[] { "Update List", "View Details", "Delete", "Download",
				"get_fbm", "Plot" }) {
			JButton b = new JButton(command);
			b.addActionListener(this);
			buttonP.add(b);
		}
		setLayout(new BorderLayout());
		add(new JScrollPane(jobsT), BorderLayout.CENTER);
		add(buttonP, BorderLayout.SOUTH);
		update();
	}

	/**
	 * Reloads the job database and asks the server for each job's size and status.
	 */
	public void update() {
		// Clearing first keeps a reload from appending duplicate rows.
		model.setRowCount(0);
		Vector<String> db = ffManager.getDB(true);
		if (db.isEmpty()) return;
		List<String> headers = Arrays.asList(ffManager.getDBHeaders());
		// Row 0 of the database is skipped; each later row is split on commas, with the id and run
		// ID in its first two fields and Time and Start found at the positions of toi and start in
		// getDBHeaders.
		for (int i = 1; i < db.size(); i++) {
			String[] job = db.elementAt(i).split(",");
			String status;
			// A NumberFormatException from the status lookup shows as ? instead of ending the
			// reload; other exceptions are not caught here.
			try {
				status = ffManager.getJobStatus(job[0]);
			} catch (NumberFormatException e) {
				status = "?";
			}
			model.addRow(new Object[] { job[0], job[1], job[headers.indexOf("toi")],
					job[headers.indexOf("start")], ffManager.getJobSize(job[0]), status });
		}
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("Update List")) {
			update();
			return;
		}
		int row = jobsT.getSelectedRow();
		// With no row selected the command is ignored.
		if (row < 0) return;
		final String jobId = (String) model.getValueAt(row, 0);
		if (command.equals("View Details")) {
			FFDetailInternalFrame detail = new FFDetailInternalFrame(jobId);
			ffManager.getFrame().getDesktopPane().add(detail);
			detail.setVisible(true);
			detail.moveToFront();
		}
		else if (command.equals("Delete")) {
			if (JOptionPane.showConfirmDialog(this, "Delete job " + jobId + " ?", "Delete Job",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
			// The list is reloaded only after a successful delete; a failure leaves the rows as
			// they were and shows a message.
			if (ffManager.deleteJob(jobId)) update();
			else JOptionPane.showMessageDialog(this, "Job " + jobId + " could not be deleted.");
		}
		else if (command.equals("Download")) {
			JOptionPane.showMessageDialog(this, ffManager.prepareDownload(jobId) + "\n"
					+ ffManager.getUserPath());
		}
		else {
			// get_fbm opens a session on the job; Plot also asks it for its standard plots.
			final String options = command.equals("Plot") ? "plot" : "";
			// Running openFBM in doInBackground keeps the event thread free while the session
			// opens.
			new SwingWorker<Boolean, Void>() {
				protected Boolean doInBackground() {
					return ffManager.openFBM(jobId, options);
				}
			}.execute();
		}
	}
}
