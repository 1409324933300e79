package sv.service;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import sv.cppgservlet.CPPGRequest;
import sv.graph.CLPanel;
import sv.graph.DataExchange;
import sv.graph.ElVis;
import sv.graph.GraphFrame;

public class FFManager {

	private static FFManager instance = null;

	private String pshrS, userS, uServlet, eServlet, host, userPath;
	private ElVis elvis;
	private FFInternalFrame ffFrame;
	private GraphFrame fbmFrame;
	private GraphFrame rplotFrame;
	private Vector<String> cachedDB;





	/**
	 * Manages Servlet connection details and
	 * performs ElVis interactions for the service
	 */
	protected FFManager () {}



	/**
	 * Prepares the FFManager for usage
	 *
	 * @param	ff	   	Reference to the main InternalFrame
	 * @param	pshr   	PSHR to run the job for
	 * @param	user	Username of the user
	 * @param	usServ  Full URL for UtilityServlet
	 * @param	exServ  Full URL for ExchangeServlet
	 * @param	evis	Reference to the ElVis service
	 */
	public void setup (FFInternalFrame ff, String pshr, String user, String usServ, String exServ, ElVis evis) {
		System.out.println("### FFManager.setup ###");
		ffFrame = ff;
		pshrS = new String(pshr);
		userS = new String(user);
		uServlet = new String(usServ);
		eServlet = new String(exServ);
		elvis = evis;
		userPath = "/p/fgweb/nubeam/"+pshrS;
	    CPPGRequest request = new CPPGRequest(uServlet);
	    request.initUser(userS, "nubeam", pshrS);
		System.out.println("FFManager initialized successfully");
	}



	/**
	 * Returns the main InternalFrame
	 *
	 * @return	Reference to the main FFInternalFrame
	 */
	public JInternalFrame getFrame () {
		return ffFrame;
	}



	public String getUserPath() {
	  return userPath;
	}



	public String getUtilityServlet () {
		return uServlet;
	}



	/**
	 * Returns the current username
	 *
	 * @return	String containing username
	 */
	public String getUsername () {
		return userS;
	}



	/**
	 * Creates a URL connection
	 *
	 * @param	address	String containing full web address
	 * @return	HttpURLConnection for the specified address
	 */
	public HttpURLConnection openURL (String address) {
		try {
			URL url = new URL(address);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.getResponseCode();
			return conn;
	    }
		catch (Exception e) {
			System.err.println("ERROR: Could not reach servlet");
			System.err.println(e);
		}
		return null;
	}



	/**
	 * Requests the contents of a file from the server
	 *
	 * @param	filePath	String containing the absolute path to the file
	 * @return  Vector containing each line of the file as a separate element; empty if the file
	 *          could not be retrieved
	 */
	public Vector<String> getFileContents (String filePath) {
		String request = uServlet+"?loadfile="+filePath;
		DataExchange dx = new DataExchange();
		try {
			HttpURLConnection conn = openURL(request);
			DataInputStream response = new DataInputStream(conn.getInputStream());
			return dx.readSerial(response).textV;
		}
		catch (Exception e) {
			System.err.println("ERROR: Could not retrieve file");
			String textS = "Could not retrieve file "+filePath;
			Vector<String> errorV = new Vector<String>();
			System.err.println(textS);
			return errorV;
		}
	}



    /**
     * Requests information about each job that was submitted
     * through the Nubeam web service
     *
     * @return  Vector containing all the database entries, along with the headers
     */
    public Vector<String> getDB () {
		return getDB(false);
	}



    /**
     * Requests information about each job that was submitted
     * through the Nubeam web service
     *
     * @param   refresh  True if an update should be forced
	 * @return  Vector containing all the database entries, along with the headers
     */
    public Vector<String> getDB (boolean refresh) {
    	if ( refresh ) {
	    	String filePath = userPath+"/jobs.csv";
			cachedDB = getFileContents(filePath);
		}
		return cachedDB;
    }



    /**
     * Retrieves the header fields of the job database
     *
     * @return  Array containing each header's name
     */
    public String[] getDBHeaders() {
    	System.out.println("### FFManager.getDBHeaders ###");
    	return getDB().elementAt(0).split(",");
    }



    /**
     * Retrieves the values for each field in a specific job's record
     *
     * @param	jobId	String containing the job's unique identifier
     * @return  Array containing each field's value
     */
    public String[] getJobValues (String jobId) {
    	Vector<String> lines = getDB();
	    for (int i = 1; i < lines.size(); i++) {
	      String[] lineS = lines.elementAt(i).split(",");
	      if ( lineS[0].equals(jobId) ) {
	        return lineS;
	      }
	    }
	    return null;
    }



    /**
     * Retrieves the full path to a job's run directory
     *
     * @param	jobId	String containing the job's unique identifier
     * @return  the job's path
     */
    public String getJobPath (String jobId) {
	    return getJobValues(jobId)[12];
    }



    /**
     * Retrieves the runID of the specified job
     *
     * @param	jobId	String containing the job's unique identifier
     * @return  the job's runID
     */
    public String getRunID (String jobId) {
	    return getJobValues(jobId)[1];
    }



	public String getDFFilePath (String jobId) {
	    return getJobPath(jobId)+"/"+getRunID(jobId)+"_fbm_data.cdf";
	}



	public String getLogText (String type, String jobId) {
		System.out.println("### FFManager.getLogText ###");
		String jobPath = getJobPath(jobId);
		String logPath = jobPath+"_logs/"+type;
		System.out.println("Log Path: "+logPath);
		Vector<String> txtV = getFileContents(logPath);
		String logText = "";
	    for (Iterator<String> it = txtV.iterator(); it.hasNext();) {
	      String line = it.next();
	      logText += line+"\n";
	    }
		return logText;
	}



	public boolean openRplot (String runID, String options) {
		System.out.println("### FFManager.openRplot ###");
		String prompt = "*RPLOT*&#160;MAIN:&#160;&#160;ENTER&#160;RUN&#160;ID&#160;(MAX&#160;8&#160;CHARS)&#160;OR&#160;0&#160;TO&#160;QUIT";
		try {
        	elvis.serviceNameS = "rplot";
        	CLPanel rpPanel = onEDT(() -> elvis.startRplot());
			while ( !rpPanel.getConsoleText().contains(prompt) ) Thread.sleep(250);
        	rpPanel.enterText(runID+" "+options, false);
        	System.out.println("Opened rplot successfully");
        	return true;
        }
        catch (Exception e) {
         	System.err.println("ERROR: Can't open rplot window");
         	return false;
         }
	}



	public boolean openFBM (String jobId, String options) {
		System.out.println("### FFManager.openFBM ###");
		String jobPath = getJobPath(jobId);
		String runID = getRunID(jobId);
		String dataFile = runID+"_fbm_data.cdf";
		String fbmInputS = "n "+jobPath+" q "+dataFile+" ";
		// Spaces in the console text appear as "&#160;"
		String prompt = "GET_FBM".replace(" ","&#160;");
		System.out.println("Opening get_fbm with input: "+fbmInputS);
		try {
        	elvis.serviceNameS = "get_fbm";
        	CLPanel fbmPanel = onEDT(() -> elvis.startRplot());
		while ( !fbmPanel.getConsoleText().contains(prompt) ) Thread.sleep(250);
        	fbmPanel.enterText(fbmInputS+options, false);
        	System.out.println("Opened get_fbm successfully");
        	return true;
        }
        catch (Exception e) {
         	System.err.println("ERROR: Can't open get_fbm window");
         	return false;
        }
	}



	/**
	 * Writes the name list parameters to a file and submits the job through the UtilityServlet
	 *
	 * @param	args	String containing the additional arguments to be sent to the function
	 * @return  True if the upload was successful, otherwise false
	 */
	public boolean sendJob (String args) {
		System.out.println("### FFManager.sendJob ###");
		// Extract the name list to a file
		NameListTable nlt = ffFrame.getNameListPanel().nlt;
		DataExchange dx = onEDT(() -> nlt.getNameList());
		CPPGRequest request = new CPPGRequest(eServlet);
		String namelistPath = userPath+"/nameList.txt";
		request.saveFile(namelistPath, pshrS, dx);
		// Create the full URL for the request
		String requestUrl = uServlet+"?runNubeam="+userS+"&pshrNNNN="+pshrS+"&args="+args;
		// Send request to the UtilityServlet
		boolean success = false;
		HttpURLConnection conn = openURL(requestUrl);
		try {
			if ( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
				success = true;
		    }
		}
		catch (Exception e) { }
		return success;	
	}



	/**
	 * Calculates the size of a job's results
	 *
	 * @param	jobId	String containing the job's unique identifier
	 * @return  String containing the formatted file size
	 */
	public String getJobSize (String jobId) {
		String sizeS = manageJob("size", jobId);
		int bytes = 0;
		try {
			bytes = Integer.parseInt(sizeS);
		}
		catch (Exception ex) {
			System.err.println("Job Size could not be parsed");
			return "?";
		}
		return formatFileSize(bytes);
	}



	public String formatFileSize (int bytes) {
		String dataS = "";
		int K = 1024;
		int Mb = (int)Math.pow(K,2);
		int Gb = (int)Math.pow(K,3);
		if ( bytes > Gb ) {
			dataS = (bytes/Gb)+" GB";
		}
		else if ( bytes > Mb ) {
			dataS = (bytes/Mb)+" MB";
		}
		else if ( bytes > K ) {
			dataS = (bytes/K)+" KB";
		}
		else if ( bytes > 0 ) {
			dataS = "< 1 KB";
		}
		else if ( bytes == 0 ) {
			dataS = "0";
		}
		else {
			dataS = "?";
		}
		return dataS;
	}



	/**
	 * Checks the current status of a job
	 *
	 * @param	jobId	String containing the job's unique identifier
	 * @return  String containing the job's status
	 */
	public String getJobStatus (String jobId) {
		String statS = manageJob("status", jobId);
		int status = Integer.parseInt(statS);
		String statusS = "Complete";
		if ( status < 0 ) {
			statusS = "Submitted";
		}
		if ( status == 0 ) {
			statusS = "Running";
		}
		return statusS;
	}



	/**
	 * Tells the UtilityServlet to package a job's results for retrieval
	 *
	 * @param	jobId	String containing the job's unique identifier
	 * @return  String containing the response returned by the UtilityServlet
	 */
	public String prepareDownload (String jobId) {
		return manageJob("download", jobId);
	}



	/**
	 * Asks the UtilityServlet to delete a job
	 *
	 * @param	jobId	String containing the job's unique identifier
	 * @return  True if the job was successfully deleted, otherwise false
	 */
	public boolean deleteJob (String jobId) {
		String resultS = manageJob("delete", jobId);
		if ( resultS.equals("") ) {
			return false;
		}
		return true;
	}



	/**
	 * Handles UtilityServlet communication with the Nubeam web service
	 *
	 * @param	action	String containing Nubeam job action
	 * @param	jobId	String containing the job's unique identifier
	 * @return  String containing the reponse returned by the UtilityServlet
	 */
	private String manageJob (String action, String jobId) {
		// Used to store the result
		String status = "";
		// Create a temporary file name
		String filePath = "/tmp/"+pshrS+"manager.out";
		// Determine if we need to manage the job
		boolean runManager = false;
		Vector<String> resultV = new Vector<String>();
		String requestUrl = "";
		// If completing a task using manageNubeam
		if ( action.equals("download") || action.equals("delete") ) {
			runManager = true;
		}
		if ( runManager ) {
			// Prepare the manager's arguments
			String args = "-a"+action+":-j"+jobId+":-p"+getJobPath(jobId);
			// Create the full URL for the request
			requestUrl = uServlet+"?manageNubeam="+userS+"&pshrNNNN="+pshrS+"&args="+args;
		}
		// If requesting the file size
		if ( action.equals("size") ) {
			requestUrl = uServlet+"?getSize="+getDFFilePath(jobId)+"&outFile="+filePath;
		}
		// If requesting the job status
		if ( action.equals("status") ) {
			requestUrl = uServlet+"?getNubeamStatus="+getDFFilePath(jobId)+"&outFile="+filePath;
		}
		// Open the URL
		openURL(requestUrl);
		// Read the file that was produced
		try {
			if ( runManager ) {
				resultV = getFileContents(userPath+"/manager.out");
			}
			else {
				resultV = getFileContents(filePath);
		    }
			status = resultV.elementAt(0);
		}
		catch (Exception e) {
			System.err.println("ERROR: Could not manage job with ID "+jobId);
		}
		return status;
	}



	/**
	 * Runs c on the event thread and returns its result; the service's workers read the form,
	 * open consoles and read the name list through it.
	 *
	 * @param	c	the Swing work
	 * @return  what c returns
	 */
	public static <T> T onEDT (Callable<T> c) {
		FutureTask<T> task = new FutureTask<T>(c);
		try {
			SwingUtilities.invokeAndWait(task);
			return task.get();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}



	/**
	 * Creates the Singleton instance
	 *
	 * @return	FFManager object instance
	 */
	public static synchronized FFManager getInstance () {
		if ( instance == null ) {
			instance = new FFManager();
		}
		return instance;
	}

}
