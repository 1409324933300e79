package sv.cppgservlet;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Shows who is signed in. The user name comes from the settings, or is asked for and checked
 * with the servlet's account list.
 */
public class CredentialPanel extends JPanel {

	private static final long serialVersionUID = 7731296620484127915L;

	private String servletS;
	private String userS;
	private JLabel userL = new JLabel("User: ");

	public CredentialPanel(String servlet, String user) {
		servletS = servlet;
		userS = user;
		if (user != null) userL.setText("User: " + user);
		add(userL);
	}

	/**
	 * Returns the user name, asking for it until the servlet knows the account; null when the
	 * question is cancelled.
	 */
	public synchronized String checkUsername(CredentialFrame frame) {
		while (userS == null) {
			String name = JOptionPane.showInputDialog(frame.getDesktopPane(), "User name:",
					"Credential", JOptionPane.QUESTION_MESSAGE);
			if (name == null) return null;
			if (new CPPGRequest(servletS).hasAccounts(name.trim())) {
				userS = name.trim();
				userL.setText("User: " + userS);
			} else {
				JOptionPane.showMessageDialog(frame.getDesktopPane(), "No account for " + name);
			}
		}
		return userS;
	}
}
