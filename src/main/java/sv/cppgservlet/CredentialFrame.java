package sv.cppgservlet;

import javax.swing.JInternalFrame;

/**
 * Frame holding the user's credential panel; consoles and services ask it for the user name.
 */
public class CredentialFrame extends JInternalFrame {

	private static final long serialVersionUID = -2471183554839206615L;

	public CredentialPanel credentialPanel;

	/**
	 * @param servlet servlet that knows the users' accounts
	 * @param user the user name from the settings, or null to ask for it
	 */
	public CredentialFrame(String servlet, String user) {
		super("Credential", false, true, false, false);
		credentialPanel = new CredentialPanel(servlet, user);
		getContentPane().add(credentialPanel);
		pack();
	}
}
