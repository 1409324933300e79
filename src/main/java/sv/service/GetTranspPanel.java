package sv.service;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sv.cppgservlet.CPPGRequest;

/**
 * Data source panel for a TRANSP run: the server, tree and run ID of the run, and the time and
 * averaging interval of the slice to retrieve. Its buttons, "Retrieve TRANSP Run" and (for a
 * LmhdPanel, the one owner that handles it) "Plot TRANSP Run", are handled by the owning panel.
 */
public class GetTranspPanel extends JPanel {

	private static final long serialVersionUID = 4462155061213301721L;

	private JInternalFrame frame;

	public JComboBox<String> serverCB = new JComboBox<String>(new String[] { "PPPL",
			"transpgrid.lab.example", "MIT", "General Atomics" });

	public JTextField treeTF = new JTextField("NSTX", 10);

	public JTextField runTF = new JTextField("", 10);

	public JTextField timeTF = new JTextField("", 10);

	public JTextField avgTF = new JTextField("0.005", 10);

	public GetTranspPanel(ActionListener owner, JInternalFrame frame) {
		this.frame = frame;

		JPanel fieldPanel = new JPanel(new GridLayout(5, 2, 5, 5));
		fieldPanel.add(new JLabel("Server"));
		fieldPanel.add(serverCB);
		fieldPanel.add(new JLabel("Tree"));
		fieldPanel.add(treeTF);
		fieldPanel.add(new JLabel("Run ID"));
		fieldPanel.add(runTF);
		fieldPanel.add(new JLabel("Time (s)"));
		fieldPanel.add(timeTF);
		fieldPanel.add(new JLabel("Average (s)"));
		fieldPanel.add(avgTF);

		JButton retrieveB = new JButton("Retrieve TRANSP Run");
		retrieveB.addActionListener(owner);
		JButton plotB = new JButton("Plot TRANSP Run");
		plotB.addActionListener(owner);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
		buttonPanel.add(retrieveB);
		if (owner instanceof LmhdPanel) buttonPanel.add(plotB);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(fieldPanel);
		add(buttonPanel);
		TitledBorder titledBorder = BorderFactory.createTitledBorder(
				BorderFactory.createRaisedBevelBorder(), "TRANSP Run");
		titledBorder.setTitleColor(Color.blue);
		setBorder(titledBorder);
	}

	/**
	 * True when the tree and run ID are given and the time and average are numbers; otherwise
	 * the first bad field turns red and a message names it.
	 */
	public boolean checkInputs() {
		JTextField[] fields = { treeTF, runTF, timeTF, avgTF };
		String[] names = { "Tree", "Run ID", "Time", "Average" };
		for (int i = 0; i < fields.length; i++) {
			String s = fields[i].getText().trim();
			boolean ok = s.length() > 0;
			if (ok && i >= 2) {
				try {
					Float.parseFloat(s);
				} catch (NumberFormatException e) {
					ok = false;
				}
			}
			fields[i].setBackground(ok ? Color.white : Color.red);
			if (!ok) {
				JOptionPane.showMessageDialog(frame, "Please enter a valid " + names[i] + ".");
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks the servlet to retrieve the selected run slice into the given run directory.
	 */
	public boolean retrieve(String servlet, String user, String pshr, String service, String run) {
		return new CPPGRequest(servlet).retrieveTransp(user, getServer(), getTree(), getRunID(),
				timeTF.getText().trim(), avgTF.getText().trim(), service, pshr, run);
	}

	public String getServer() {
		return (String) serverCB.getSelectedItem();
	}

	public String getTree() {
		return treeTF.getText().trim();
	}

	public String getRunID() {
		return runTF.getText().trim();
	}

	/**
	 * Fills the server, tree and run ID from a saved run's parameters.
	 */
	public void load(String server, String tree, String run) {
		serverCB.setSelectedItem(server);
		treeTF.setText(tree);
		runTF.setText(run);
	}
}
