package sv.graph;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * MDS+ data source of a TRANSP run: server, tokamak, two-digit year and run ID (six digits, a
 * letter and two digits, such as 118419S07). The server and tokamak lists may be typed into when
 * the panel is made editable.
 */
public class MDSPanel extends JPanel {

	private static final long serialVersionUID = 2211873401266580231L;

	private static final Color errorColor = new Color(255, 180, 180);

	private JComboBox<String> serverCB = new JComboBox<String>(new String[] { "PPPL",
			"transpgrid.lab.example", "MIT", "General Atomics" });

	private JComboBox<String> tokamakCB = new JComboBox<String>(new String[] { "NSTX", "D3D",
			"CMOD", "JET" });

	private JTextField yearTF = new JTextField("", 3);

	private JTextField runTF = new JTextField("", 10);

	public MDSPanel(boolean editable) {
		serverCB.setEditable(editable);
		tokamakCB.setEditable(editable);
		setLayout(new GridLayout(4, 2, 5, 5));
		add(new JLabel("Server"));
		add(serverCB);
		add(new JLabel("Tokamak"));
		add(tokamakCB);
		add(new JLabel("Year"));
		add(yearTF);
		add(new JLabel("Run ID"));
		add(runTF);
	}

	/**
	 * Checks every field, colouring the bad ones; true when all are valid.
	 */
	public boolean validateInput() {
		boolean server = check(serverCB, getServer().length() > 0);
		boolean tokamak = check(tokamakCB, getTokamak().length() > 0);
		boolean year = check(yearTF, yearTF.getText().trim().matches("\\d\\d"));
		boolean run = check(runTF, getRunID().matches("\\d{6}[A-Za-z]\\d{2}"));
		return server && tokamak && year && run;
	}

	private boolean check(javax.swing.JComponent c, boolean ok) {
		c.setBackground(ok ? Color.white : errorColor);
		return ok;
	}

	/**
	 * The rplot command that selects this run, as the TRANSP plot buttons build it.
	 */
	public String getRplotCommand() {
		String server = getServer();
		if (server.equals("transpgrid.lab.example") || server.equals("PPPL"))
			return "t s " + server + " y " + getTokamak() + " q " + getRunID();
		if (server.equals("MIT") || server.equals("General Atomics"))
			return "t s " + server + " t TRANSP n " + getRunID() + " q";
		return "t s " + server + " t " + getTokamak() + " n " + getRunID() + " q";
	}

	public String getServer() {
		return String.valueOf(serverCB.getSelectedItem()).trim();
	}

	public String getTokamak() {
		return String.valueOf(tokamakCB.getSelectedItem()).trim();
	}

	public String getYear() {
		return yearTF.getText().trim();
	}

	public String getRunID() {
		return runTF.getText().trim();
	}
}
