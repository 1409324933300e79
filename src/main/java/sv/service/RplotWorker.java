/*
 * SwingWorker that opens an rplot console window through ElVis, waits for its prompt, and then
 * types a command selecting a server, tree and run. The command is built once in the constructor,
 * and doInBackground waits before sending it. The window title is set to the same server, tree and
 * run. The returned string reports whether the window opened.
 */
package sv.service;

import org.jdesktop.swingworker.SwingWorker;

import sv.graph.CLPanel;
import sv.graph.ElVis;

class RplotWorker extends SwingWorker<String, Integer> {

	private ElVis elvis;
	private String com =new String("");
	private String server;
	private String tree;
	private String runID;
	
	public RplotWorker(String serverName, String treeName, String run, ElVis theElVis) {
		super();
		System.out.println("RplotWorker Constructed");
		elvis = theElVis;
		// getRplotCommand also assigns com itself; its return value is stored here as well.
		com = getRplotCommand(serverName,treeName, run);
		server=new String(serverName);
		tree=new String(treeName);
		runID=new String(run);
	}
	
	@Override
	public String doInBackground() 
	{
		boolean cont = true;
		// The prompt is matched exactly as the console text holds it, with &#160; entities where
		// the spaces are, so a different encoding would never match.
		String searchS=new String("*RPLOT*&#160;MAIN:&#160;&#160;ENTER&#160;RUN&#160;ID&#160;(MAX&#160;8&#160;CHARS)&#160;OR&#160;0&#160;TO&#160;QUIT");
		CLPanel clp;
		try {
		    //launch rplot window
			elvis.serviceNameS="rplot";
			clp = elvis.startRplot();
			//wait until rplot console is ready 
			while (cont) {
				String text = clp.getConsoleText();
				if ( text.contains(searchS))
				{
					//it was there, ready to use!
					cont = false;				
				}
				else { Thread.sleep(250); }
			}

			clp.enterText(com,false);
			System.out.println("Opened rplot successfully");
			
			clp.parentFrame.setTitle("RPLOT   "+server+":"+tree+"  "+runID);
			
		} 
		catch (Exception e) {
			System.err.println("ERROR: Can't open rplot window");
			return "RplotWorker did not start rplot";
		}
		
		return "RplotWorker: rplot called";
	}
	
	@Override
	public void done() {
		System.out.println("RplotWorker done.");
	}
	
// build the rplot console command that selects the server, tree and run
	private String getRplotCommand(String server, String tree, String runID) {
		// Servers fall into three command forms; for the default form, server "X", tree "T" and
		// run "12345" give "t s X t T n 12345 q".
		if (server.equals("transpgrid.lab.example") || server.equals("PPPL")) {
		 	com= "t s "+server+" y "+tree+" q "+runID;
		}
		else if (server.equals("MIT") || server.equals("General Atomics")) {
		   	// For these two servers the tree argument is ignored and TRANSP is always used, so
		   	// "MIT" with run "12345" gives "t s MIT t TRANSP n 12345 q".
		   	com= "t s "+server+" t "+"TRANSP n "+runID+" q";  
		}		    
		else com= "t s "+server+" t "+tree+" n "+runID+" q";
		
		return com;
	}

}
