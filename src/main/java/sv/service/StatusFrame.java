package sv.service;

import javax.swing.JInternalFrame;

import sv.cppgservlet.CPPGRequest;

public class StatusFrame extends JInternalFrame {

	private static final long serialVersionUID = -5957587987698774609L;
	

	/**
	 * Opens a status window that polls a run log, copying it first from the remote path. The user
	 * string is the "el_" directory name: "el_abc" gives "a" and "abc".
	 */
	public StatusFrame(String title, String user, String sS, String name) {
        super(title, true, true, true, true);
        setSize(550, 480);
        StatusPanel sp = new StatusPanel(30);
        getContentPane().add(sp);

        CPPGRequest request = new CPPGRequest(sS);
  
        String userName = user.substring(3);
        
        sp.setRun(request, new String("/p/fgweb/lmhd/" + user + "/" + name + "/m3dp.log"), "Application", true, user);

        String firstLetter = userName.substring(0, 1);
        sp.setRemoteSource("hopper.nersc.gov:/global/u2/" + firstLetter + "/" + userName + "/fgweb/lmhd/" + name + "/m3dp.log");
        sp.commence();
 
	}
	}
