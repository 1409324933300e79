/*
 * Client-side wrapper that asks a remote servlet to perform account, file, run and plotting
 * operations, one HTTP request per method call. Each method appends a query string naming the
 * action to the base URL held in servlet and opens its own connection. Most replies are read with
 * DataInputStream as a 4-byte status int, optionally followed by a readUTF string or a serialized
 * DataExchange or VisualState. runNovak, runGTC, saveFile and sendPython instead POST a body
 * written to the connection's output stream. Failures during the exchange are caught and printed,
 * and the method returns a fallback value such as false, null, "", "exception", -1 or an empty
 * DataExchange. The base URL is set in the constructor and read by every call, and no call depends
 * on another having run first.
 */
package sv.cppgservlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Vector;

import sv.graph.DataExchange;
import sv.graph.VisualState;

public class CPPGRequest  
{
/**
 * Base servlet URL that every request builds on; each method appends a query beginning with '?',
 * so a base that already carries a query would end up with a second '?'.
 */
protected String servlet;
public String getServlet(){return servlet;}

public CPPGRequest(   String servlet)
{
	this.servlet = servlet;
}

/**
 * URL-encodes one query value so characters such as '&', '=', '/' and spaces cannot split or
 * change the query built around it.
 */
private static String param(String value)
{
	try
	{
		// String.valueOf turns a null argument into the text "null" rather than failing; as an
		// example, "a b&c" encodes to "a+b%26c" and "/home/f.txt" to "%2Fhome%2Ff.txt".
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	catch (UnsupportedEncodingException e)
	{
		// UTF-8 is a charset every Java platform must support, so this only converts the checked
		// exception into an unchecked one.
		throw new IllegalStateException(e);
	}
}

/**
 * Checks to see if user has access to a shot.
 * Sends a request to the server to see if user 'username' has the correct credentials to
 * retrieve shot 'shot' from server 'server'.
 * 
 * @param server MDS server name
 * @param shot shot number
 * @param username username
 * @return true if user has access, false otherwise
 */ 

public boolean getCredential(String shot, String server, String username)
{
	// result stays false unless a status of 0 is actually read, so an unreachable server and a
	// denial look the same to the caller.
	int response = 0;
	boolean result = false;
	// Unlike the other requests, the values are appended raw and separated by '%' instead of going
	// through param; shot "123", server "s" and user "u" give "?retrievecredential%123%s%u".
	String fullName = new String(servlet+"?retrievecredential%" + shot + "%" + server + "%" + username );
	System.out.println(fullName);

	try{
		URL url = new URL(fullName);
		URLConnection urlConnection = url.openConnection();
		DataInputStream input = new DataInputStream(urlConnection.getInputStream());
		// readInt reads four big-endian bytes; a reply shorter than that throws EOFException,
		// which the catch turns into false.
		response = input.readInt();
		System.out.println("response = "+response);
		if (response == 0) result = true;
	}catch(Exception e)
	{
		System.err.println("getCredential "+e);
	}	
	return result;
}

/**
 * Does the user exist within Gaggle?
 * <p>
 * @param username user name
 * @return true if the servlet reports an account for the user
 */
public boolean hasAccounts(String username)
{
	int response = 0;
	boolean result = false;
	// The username is encoded with param, so a name with spaces or '&' still arrives as a single
	// value.
	String fullName = new String(servlet+"?hasAccount=" + param(username));
	System.out.println(fullName);

	try{
		URL url = new URL(fullName);
		URLConnection urlConnection = url.openConnection();
		DataInputStream input = new DataInputStream(urlConnection.getInputStream());
		response = input.readInt();
		System.out.println("response = "+response);
		// A status of 0 means the account exists; any other value, or any failure, gives false.
		if(response == 0) result = true;
	}catch(Exception e)
	{
		e.printStackTrace();
	}
	return result;
}

/**
 * Get the user's MDS credential info
 */
public DataExchange getProxyInfo(String username)
{
	// getInfo spots the "getproxyinfo=" key in this URL and skips the leading status int before
	// reading the DataExchange; null comes back on failure.
	return getInfo(servlet + "?getproxyinfo=" + param(username));
}

/**
 * Get the user's server/FTP credential info
 * <p>
 * @param username user name
 * @return credentialInfo input to RetrieveShot
 */
public DataExchange getCredentialInfo(String username)
{
	// This reply is read directly as a DataExchange with no status int skipped, and the result is
	// null if the request or the read fails.
	return getInfo(servlet + "?getcredentialinfo=" + param(username));
}

/**
 * Load a user's file into an input field
 * <p>
 * @param filename file name with full path
 * @return info file input to corresponding tree
 */
public DataExchange getFile(String filename)
{
	// The full path is encoded by param, so its '/' separators travel as %2F inside the single
	// loadfile value.
	return getInfo(servlet + "?loadfile="+param(filename));
}

/**
 * Like getInfo, but it always skips a status int and returns the freshly created, empty
 * DataExchange instead of null when anything fails.
 */
public DataExchange getEfitTimes(String treeName)
{
	DataExchange dataExchange = new DataExchange();
	String urlString =  servlet +"?getEfitTimes=" + param(treeName);
	try{
		URL url = new URL(urlString);
	    URLConnection urlConnection = url.openConnection();
	    System.out.println("urlConnection = "+urlConnection);
	    DataInputStream inputStream = new DataInputStream(urlConnection.getInputStream());
	    // The status value is read only to move past it and is not checked.
	    inputStream.readInt();
	    // The object returned by readSerial is kept, not the instance it was called on.
	    dataExchange = dataExchange.readSerial(inputStream);
	}
	catch(Exception e)
	{
		System.err.println("Could not communicate with servlet");
		System.err.println(e);
	}
	return dataExchange;
}

/**
 * Sends a delete request and discards the status int; the caller gets no result, and failures only
 * show up in the error log.
 */
public void deleteFile(String username,String filename)
{
	String urlString =  servlet + "?deleteFile=" + param(filename) + "&username="+ param(username);
	try{
		URL url = new URL(urlString);
	    URLConnection urlConnection = url.openConnection();
	    System.out.println("urlConnection = "+urlConnection);
	    DataInputStream inputStream = new DataInputStream(urlConnection.getInputStream());
	    inputStream.readInt();
	}
	catch(Exception e)
	{
		System.err.println("Could not delete file "+filename);
		System.err.println(e);
	}
}
 
/**
 * Shared reader for getProxyInfo, getCredentialInfo and getFile; it returns the DataExchange
 * parsed from the reply, or null on any failure, so callers must check for null.
 */
protected DataExchange getInfo(String urlString)
{
	DataExchange dataExchange = new DataExchange();

	try
	{
		URL url = new URL(urlString);
		URLConnection urlConnection = url.openConnection();
		DataInputStream inputStream = new DataInputStream(urlConnection.getInputStream());
		// only the proxy info response starts with a status word
		if (urlString.indexOf("getproxyinfo=") != -1)
		{
			// param encodes '=' as %3D, so the "getproxyinfo=" marker tested above can only come
			// from the query key itself and never from an encoded value.
			inputStream.readInt();			
		}
		// The parsed object from readSerial is returned, not the empty instance made at the start.
		return dataExchange.readSerial(inputStream);
	}
	catch (Exception e)
	{
		System.err.println("Could not communicate with servlet");
		System.err.println(e);
		return null;
	}
}

/**
 * Cancel a specific run
 * @param runID the run to cancel
 * @param username the user running the app
 */
public void cancelJob(String runID, String username)
{
	// Same request shape as cancelGTC but with the cancelJob key; the reply's status int is read
	// and dropped, and the caller gets no result.
	String urlString =  servlet + "?cancelJob=" + param(runID) + "&username="+ param(username);
	try
	{
		URL url = new URL(urlString);
	    URLConnection urlConnection = url.openConnection();
	    System.out.println("urlConnection = "+urlConnection);
	    DataInputStream inputStream = new DataInputStream(urlConnection.getInputStream());
	    inputStream.readInt();
	}
	catch(Exception e)
	{
		System.err.println("Could not communicate with servlet");
		System.err.println(e);
	}
}
public void cancelGTC(String runID, String username)
{

	// Same as cancelJob except for the "cancel-gtc" key.
	String urlString =  servlet + "?cancel-gtc=" + param(runID) + "&username="+ param(username);
	try
	{
		URL url = new URL(urlString);
	    URLConnection urlConnection = url.openConnection();
	    System.out.println("urlConnection = "+urlConnection);
	    DataInputStream inputStream = new DataInputStream(urlConnection.getInputStream());
	    inputStream.readInt();
	}
	catch(Exception e)
	{
		System.err.println("Could not communicate with servlet");
		System.err.println(e);
	}
}

/**
 * Import the specified file
 * @param filespec file specification
 * @param filename file name
 * @param username user name
 * @return the servlet's reply, or "exception" on failure
 */
public String importFile(String filespec, String filename, String username)
{
	// Each of the three values is encoded separately, so a filespec containing '&' cannot spill
	// into the filename or username parameters.
	String urlString =  servlet + "?import="+param(filespec)+"&filename="+param(filename)+"&username="+param(username);
	try
	{
		URL url = new URL(urlString);
	    URLConnection urlConnection = url.openConnection();
	    System.out.println("urlConnection = "+urlConnection);
	    DataInputStream inputStream = new DataInputStream(urlConnection.getInputStream());
	    // The status int is skipped, then readUTF reads a 2-byte length followed by that many
	    // bytes of modified UTF-8 as the reply.
	    inputStream.readInt();
	    return inputStream.readUTF();
	}
	catch(Exception e)
	{
		System.err.println("Could not communicate with servlet");
		System.err.println(e);
		
		return "exception";
	}
}

/**
 * Copy a user's file, renaming it from old filename to new filename
 * <p>
 * @param oldfile old filename
 * @param newfile new filename
 * @param user user name
 * @return the servlet's reply, or "exception" on failure
 */
public String copyFile(String oldfile,String newfile,String user)
{ 
	// The new name is sent as the destination parameter; the reply is read the same way as in
	// importFile.
	String urlString =  servlet+"?copyFile="+param(oldfile)+"&destination="+param(newfile)+"&username="+param(user) ;
	try
	{
		URL url = new URL(urlString);
    	URLConnection urlConnection = url.openConnection();
    	System.out.println("urlConnection = "+urlConnection);
    	DataInputStream inputStream = new DataInputStream(urlConnection.getInputStream());
    	inputStream.readInt();
      	return inputStream.readUTF();
    }
	catch(Exception e)
	{
    	System.err.println("Could not communicate with servlet");
       	System.err.println(e);
        return "exception";
	}
}

/**
 * Copy a user's remote file
 * <p>
 * @param file filename
 * @param server destination
 * @param user user name
 * @return the servlet's reply, or "exception" on failure
 */
public String copyRemoteFile(String file,String server,String user)
{   
	// Here destination carries the server argument rather than a file name.
	String urlString =  servlet+"?copyRemoteFile="+param(file)+"&destination="+param(server)+"&username="+param(user) ;
	try
	{
    	URL url = new URL(urlString);
        URLConnection urlConnection = url.openConnection();
     	System.out.println("urlConnection = "+urlConnection);
	    DataInputStream inputStream = new DataInputStream(urlConnection.getInputStream());
        inputStream.readInt();
        return inputStream.readUTF();
	}
	catch(Exception e)
	{
		System.err.println("Could not communicate with servlet");
       	System.err.println(e);
        return "exception";
	}
}

/**
 * Import plasma state
 * <p>
 * @param file file name
 * @param user user name
 * @return imported plasma state
 */
public String importPlasmaStateFile(String file,String user,String pshr,String service,String runnumber)
{
	// importPlasmaStateFile, importGEQFile, importEqdskaFile and importRefEq send the same five
	// values under the same parameter names and differ only in the action key; each returns the
	// reply string after the status int.
	String urlString =  servlet+"?importPlasmaStateFile="+param(file)+"&username="+param(user)+"&pshrNNNN="+param(pshr)+"&service="+param(service)+"&runNumber="+param(runnumber) ;
	try
    {
    	URL url = new URL(urlString);
        URLConnection urlConnection = url.openConnection();
     	System.out.println("urlConnection = "+urlConnection);
      	DataInputStream inputStream = new DataInputStream(urlConnection.getInputStream());
     	inputStream.readInt();
   		return inputStream.readUTF();
    }
    catch(Exception e)
    {
        System.err.println("Could not communicate with servlet");
        System.err.println(e);
        return "exception";
    }
}

/**
 * load any .geq file into the tree specified through the username-pshrNNNN-service-runNumber in the combo boxes
 * @param file this is the fully specified (from the servlet's pov) location and name of the file
 */
public String importGEQFile(String file, String user,String pshr,String service,String runnumber)
{
	// The file path is encoded whole, for example "/a/b.geq" becomes "%2Fa%2Fb.geq", and the
	// servlet gets it back decoded as one value.
	String urlString =  servlet+"?importGEQFile="+param(file)+"&username="+param(user)+"&pshrNNNN="+param(pshr)+"&service="+param(service)+"&runNumber="+param(runnumber) ;
	try
	{
		URL url = new URL(urlString);
	    URLConnection urlConnection = url.openConnection();
	    System.out.println("urlConnection = "+urlConnection);
	    DataInputStream inputStream = new DataInputStream(urlConnection.getInputStream());
	    inputStream.readInt();
	    return inputStream.readUTF();
	}
	catch(Exception e)
	{
		System.err.println("Could not communicate with servlet");
	    System.err.println(e);
	    return "exception";
	}
}

/**
 * load an eqdska file into the tree specified through the username-pshrNNNN-service-runNumber
 */
public String importEqdskaFile(String file,String user,String pshr,String service,String runnumber)
{
	String urlString =  servlet+"?importEqdskaFile="+param(file)+"&username="+param(user)+"&pshrNNNN="+param(pshr)+"&service="+param(service)+"&runNumber="+param(runnumber) ;
	try
    {
   		URL url = new URL(urlString);
        URLConnection urlConnection = url.openConnection();
     	System.out.println("urlConnection = "+urlConnection);
     	DataInputStream inputStream = new DataInputStream(urlConnection.getInputStream());
        inputStream.readInt();
   		return inputStream.readUTF();
    }
    catch(Exception e)
    {
      	System.err.println("Could not communicate with servlet");
      	System.err.println(e);
        return "exception";
    }
}

/**
 * copies the file in question to the appropriate user home directory
 */
public String importRefEq(String file,String user,String pshr,String service,String runnumber)
{
	String urlString =  servlet+"?importRefEq="+param(file)+"&username="+param(user)+"&pshrNNNN="+param(pshr)+"&service="+param(service)+"&runNumber="+param(runnumber) ;
	try
    {
    	URL url = new URL(urlString);
        URLConnection urlConnection = url.openConnection();
      	System.out.println("urlConnection = "+urlConnection);
      	DataInputStream inputStream = new DataInputStream(urlConnection.getInputStream());
      	inputStream.readInt();
       	return inputStream.readUTF();
    }
    catch(Exception e)
    {
      	System.err.println("Could not communicate with servlet");
      	System.err.println(e);
        return "exception";
    }
}


public String getNextRunID(String username,String service)
{
	// The username is sent as the value of the getnextrunid key, and service travels under the
	// name app.
	String urlString =  servlet+"?getnextrunid="+param(username)+"&app="+param(service);
  	try
	{
          URL url = new URL(urlString);
          URLConnection urlConnection = url.openConnection();
          System.out.println("getNextRunID  urlConnection = "+urlConnection);
		  DataInputStream inputStream = new DataInputStream(urlConnection.getInputStream());
          // The status is printed but does not change what is returned.
          int status = inputStream.readInt();
          System.out.println("  status = "+status);
		  String runIdentifier = inputStream.readUTF();
          System.out.println("  runID string = "+runIdentifier);
          // trim removes surrounding whitespace and line endings from the reply, so " 12\n"
          // becomes "12".
          runIdentifier = runIdentifier.trim();
          System.out.println("  runID = "+runIdentifier);
              
     	  return runIdentifier;
 	}
    catch(Exception e)
    {
    	System.err.println("getNextRunID:  Could not communicate with servlet");
    	System.err.println(e);
        // An empty string marks failure, so callers can tell it apart from a real run id with
        // isEmpty.
        return "";
    }
}

/**
 * Delete a run
 * @param runid the run to delete
 * @param username the user owning the run
 * @param service the service to delete the run from
 */
public String deleteRun(String runid, String username,String service)
{
	// The service is part of the key: service "gtc" and run "7" give
	// "?deleteRun-gtc=7&webdir=webdir&username=...", where webdir is always the literal text
	// "webdir".
	String urlString =  servlet+"?deleteRun-"+param(service)+"="+param(runid)+"&webdir="+"webdir"+"&username="+param(username) ;
  	try{
        URL url = new URL(urlString);
        URLConnection urlConnection = url.openConnection();
       	System.out.println("urlConnection = "+urlConnection);
      	DataInputStream inputStream = new DataInputStream(urlConnection.getInputStream());
      	// "OK" is returned whenever a status int arrives, whatever its value; the status is only
      	// printed.
      	int status = inputStream.readInt();
      	System.out.println("  deleteRun status = "+status);
     	return "OK";
 	}
    catch(Exception e)
    {
    	System.err.println("Could not communicate with servlet");
    	System.err.println(e);
        return "exception";
    }
}

/**
 * TRANSP output profiles require some post-processing.
 * I.E. NOVAK needs to be run to generate the profiles; this happens when
 * the next page requesting profiles is loaded
 */
public VisualState getNovakProfiles(String username, String server , String savedIn, String shotString, String time, String timeAverage, String treeName )
{
	// The arguments are renamed on the wire: server goes out as host, savedIn as path, shotString
	// as runid and treeName as novakRunID.
	String urlString = servlet +"?novakProfiles="+param(username)+"&host="+param(server)+"&path="+param(savedIn)+"&runid="+param(shotString)+"&time="+param(time)+"&timeAverage="+param(timeAverage)+"&novakRunID="+param(treeName) ;
    VisualState visualState = new VisualState();
 	try{
        URL url = new URL(urlString);
        URLConnection urlConnection = url.openConnection();
        System.out.println("urlConnection = "+urlConnection);
        DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
        // The leading status int is skipped so the VisualState is read from the right byte offset.
        dataInputStream.readInt();
        return visualState.readSerial(dataInputStream);
    }
    catch(Exception e)
    {
        System.err.println("Could not communicate with servlet");
        System.err.println(e);
        // Unlike getEfitTimes, this returns null rather than an empty object when the request or
        // the read fails.
        return null;
    }
}

/**
 * Post the given data to the servlet to run NOVAK
 */
public void runNovak(String username, String runIdentifier, DataExchange dataExchange)
{
	// Only the username and run id go in the query; the DataExchange itself travels in the POST
	// body.
	String urlString =  servlet+"?runNovak="+param(username)+"&runid="+param(runIdentifier)  ;
    try
 	{
           URL url = new URL(urlString);
           // The cast needs an http or https servlet URL; any other scheme raises
           // ClassCastException, which the catch below prints.
           HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
           System.out.println("urlConnection = "+urlConnection);
           urlConnection.setRequestMethod("POST");
           urlConnection.setDoInput(true);
           urlConnection.setDoOutput(true);
           urlConnection.setUseCaches(false);
           // The Content-Length header is taken from the object's own getSize before writeSerial
           // writes the body.
           int ds = dataExchange.getSize();
           Integer iLength = new Integer(ds);
     	   urlConnection.setRequestProperty("Content-Length", iLength.toString() );
     	   System.out.println("   "+iLength.toString() );
     	   // The body written below is writeSerial output, even though the declared type is
     	   // form-urlencoded.
     	   urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" );
     	   DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream ());
     	   System.out.println("outputStream "+outputStream);

    			dataExchange.writeSerial( outputStream);
                             
    			// Closing the output stream ends the body before getResponseCode sends the request
    			// and waits for the reply.
    			outputStream.close();
     			// The HTTP code is only printed; no reply body is read, and the caller gets no
     			// result.
     			int code = urlConnection.getResponseCode();
     			System.out.println("code "+code);
    }									       
     catch(Exception e)
    {
        System.err.println("Could not communicate with servlet");
        System.err.println(e);
    }                      
}                                                                               
                                                                                
/**
 * View GTC plot
 * @return the data returned by the servlet
 */
public DataExchange runGTC(String username, String masterTreeName, DataExchange dataExchange, String service)
{
	// The service is glued onto the key: service "x" and user "u" give "?runGTCx=u&runid=...".
	String urlString =  servlet+"?runGTC"+param(service)+"="+param(username)+"&runid="+param(masterTreeName)  ;
    DataExchange dataExchangeIn = new DataExchange();
    try
 	{
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        System.out.println("urlConnection = "+urlConnection);
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);
        int ds = dataExchange.getSize();
        Integer iLength = new Integer(ds);
     	urlConnection.setRequestProperty("Content-Length", iLength.toString() );
     	System.out.println("   "+iLength.toString() );
     	urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" );
     	DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream ());
     	System.out.println("outputStream "+outputStream);
    	dataExchange.writeSerial( outputStream);
    	outputStream.close();
     	// The code is only printed; for an HTTP error status getInputStream throws, and the empty
     	// DataExchange made above is returned.
     	int code = urlConnection.getResponseCode();
     	System.out.println("runGTC response code = "+code);
     	// Unlike runUread, no status int comes before the serialized reply here.
     	DataInputStream dataInputStream = new DataInputStream( urlConnection.getInputStream());
     	dataExchangeIn = dataExchangeIn.readSerial(dataInputStream);
    }
    catch(Exception e)
    {
        System.err.println("Could not communicate with servlet");
        System.err.println(e);
    }
    return dataExchangeIn;
}



/**
 * A user has specified a user-specifiable file to be saved remotely
 *
 * @param filename file name
 * @param username user to save file 'filename' as
 *
 */
public void saveFile(String filename, String username, DataExchange dataExchange)
{
     // Same POST pattern as runNovak: the file's content is the serialized DataExchange body and
     // the query names the file and user; no reply is read beyond the response code.
     String urlString =  servlet+"?saveFile="+param(filename)+"&username="+param(username)	;
 	try{
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            System.out.println("urlConnection = "+urlConnection);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            int ds = dataExchange.getSize();
            Integer iLength = new Integer(ds);
     	    urlConnection.setRequestProperty("Content-Length", iLength.toString() );
     	    System.out.println("   "+iLength.toString() );
     	    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" );
     	    DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream ());
     	    System.out.println("outputStream "+outputStream);
    		dataExchange.writeSerial( outputStream);
    		outputStream.close();
     		int code = urlConnection.getResponseCode();
     		System.out.println("response code = "+code);
    }
     catch(Exception e)
    {
      System.err.println("Could not communicate with servlet");
       System.err.println(e);
    }
}

/**
 * Get the history of GTC runs
 */
public DataExchange updateGTCRunHistory(String user)
{  
      DataExchange dataExchange = new DataExchange();
       // Equivalent to updateRunHistory with server "gtc"; the reply is read as a DataExchange
       // with no leading status int.
       String urlString =  servlet+"?getRunHistory-gtc="+param(user)	;
         try{
                URL url = new URL(urlString);
                URLConnection urlConnection = url.openConnection();
                System.out.println("urlConnection = "+urlConnection);
		DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
          	// On failure the empty DataExchange created above is returned, never null.
          	dataExchange = dataExchange.readSerial(dataInputStream);
         }
         catch(Exception e)
         {
      		System.err.println("Could not communicate with servlet");
       		System.err.println(e);
         }
	return dataExchange;
}

/**
 * Send a python script to the server to be processed by the Elpy servlet
 * @param cdl string containing the python code to be runs. Note: the contents of this code are completely up to the
 *            clients encoder, they have the responsibility to include logging information and otherwise follow good coding
 *            practice etc
 * @param pname String a name to give this particular instance of code
 */
public void sendPython(String user,String cdl,String pname)
{
    // size is the number of chars in cdl and spaces in pname become underscores before encoding,
    // so "my run" is sent as "my_run"; a null cdl or pname throws here, before the try, so the
    // exception reaches the caller.
    String urlString =  servlet+"?sendPython=elpy&size="+cdl.length()+"&name="+param(pname.replace(" ","_"));
    try
    {
        // The loop has no attempt cap, so it keeps posting the whole script again for as long as
        // the server answers 505.
        boolean flag = true;
        while (flag)  // retry as long as response code is 505 - the servlet server is busy
        {
            try{Thread.sleep(200);} catch(Exception e2){} // wait a bit before each attempt
            // Each attempt opens a fresh connection because an HttpURLConnection carries only one
            // request.
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            System.out.println("urlConnection = "+urlConnection);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Length", (""+cdl.length()));
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" );
            DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream ());
            System.out.println("outputStream "+outputStream);
            try 
            {
            	// writeUTF throws UTFDataFormatException, before writing anything, when the
            	// encoded script is longer than 65535 bytes; the catch then sends "quit" as the
            	// body.
            	outputStream.writeUTF(cdl);
            }
            catch (Exception e)
            { 
            	outputStream.writeUTF("quit"); 
            	System.err.println("cdl String exceeds maximum");
            	e.printStackTrace();
            }
            outputStream.close();
            System.out.println("closed");
            // getResponseCode sends the request and blocks until the servlet answers; its value
            // decides whether the loop runs again.
            int code = urlConnection.getResponseCode();
            System.out.println("Python response code = "+code);
            flag = code == 505;  // keep checking the response code until it is not 505 - this means the server is busy
        	System.out.println("Servlet: "+servlet+" pname: "+pname+" url: "+url.getPath());
        }
    }
    catch(Exception e)
    {
        System.err.println("Could not communicate with servlet");
        e.printStackTrace();
    }
}

/**
 * The server name becomes part of the key, so server "gtc" and user "u" produce the same
 * "?getRunHistory-gtc=u" URL that updateGTCRunHistory uses.
 */
public DataExchange updateRunHistory(String server,String user)
{  
      DataExchange dataExchange = new DataExchange();
       String urlString =  servlet+"?getRunHistory-" + param(server) + "=" + param(user)	;
         try{
                URL url = new URL(urlString);
                URLConnection urlConnection = url.openConnection();
                System.out.println("urlConnection = "+urlConnection);
		DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
      		dataExchange = dataExchange.readSerial(dataInputStream);
         }
         catch(Exception e)
         {
      			System.err.println("Could not communicate with servlet");
       			System.err.println(e);
         }
	return dataExchange;
}

/**
 * Probes the servlet with "?test=test" and reports true only for HTTP 200; any other code or any
 * failure gives false.
 */
public boolean isAuthenticated()
{
	boolean status = false;
	String urlString =  servlet+"?test=test"	;
	 try{
                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                System.out.println("urlConnection = "+urlConnection);
    	        // getResponseCode alone sends the GET request, and no body is read.
    	        int code = urlConnection.getResponseCode();
         	System.out.println("isAuthenticated response code = "+code);
                if(code ==HttpURLConnection.HTTP_OK) status = true;
		 }
         catch(Exception e)
         {
      			System.err.println("isAuthenticated() could not communicate with servlet");
       			System.err.println(e);
         }
	 return status;

}

/**
 * Replaces each letter in the run id with a two-digit number and leaves every other character as
 * it is, for example "ab3" becomes "01023".
 */
public String fixRunID(String runid)
{
	StringBuffer buf = new StringBuffer(runid);
	for (int jj=0;jj<buf.length();jj++)
	{
		char c = buf.charAt(jj);
		if ( (Character.getType(c) == Character.LOWERCASE_LETTER) || (Character.getType(c) == Character.UPPERCASE_LETTER) )
		{
			// For ASCII letters getNumericValue gives 10 for 'a' or 'A' up to 35 for 'z' or 'Z',
			// so subtracting 9 maps them onto 1 to 26, with case ignored.
			int newi = Character.getNumericValue(c) - 9;
			String newi_string = (new Integer(newi)).toString();
			// Values 1 to 9 are padded to two digits, so 'c' becomes "03" and 'z' becomes "26".
			if (newi_string.length() == 1) newi_string = new String("0"+newi_string) ;
			buf = buf.replace(jj,jj+1, newi_string);
			// The replacement grew the buffer by one char, so this extra step together with the
			// loop's own increment moves past both new digits and they are never looked at again.
			jj++;
		}
	}
	return buf.toString();
}

/**
 * Calls to the Elpy service to check for the existence/create user account specified by
 * username, service and pshr. Returns the status of the servlet.
 * @param username the user 
 * @param service the service
 * @param pshr the user's directory name on the server
 * @return int the status
 */
public int initUser(String username, String service, String pshr)
{
	// -1 is returned whenever no status could be read, which keeps failure apart from any status
	// the servlet sends.
	int status = -1;
	 String urlString =  servlet+"?initUser="+param(username)+"&service="+param(service)+"&pshrNNNN="+param(pshr)	;
	 try{
		 URL url = new URL(urlString);
		 HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		 System.out.println("urlConnection = "+urlConnection);
		 int code = urlConnection.getResponseCode();
		 // HttpURLConnection's getInputStream throws IOException for error codes of 400 and up, so
		 // in that case status stays -1.
		 DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
		 status = dataInputStream.readInt();
     	 System.out.println("initUser response code, status = "+code+", "+status);
         
 	 }
     catch(Exception e)
     {
		System.err.println("initUser() could not communicate with servlet");
		System.err.println(e);
     }
	 return status;
}
public boolean retrieveTransp(String username, 
							  String server, 
							  String tree,
							  String run, 
							  String time, 
							  String avg, 
		                      String service,
		                      String pshr,
		                      String runnumber)
{
	boolean status = false;
	// All nine values are encoded separately; pshr goes out as pshrNNNN and runnumber as
	// runNumber.
	String urlString =  servlet+"?retrieveTransp="+param(username)+"&pshrNNNN="+param(pshr)+"&server="+param(server)+"&tree="+param(tree)+"&run="+param(run)+"&time="+param(time)+"&avg="+param(avg)+"&service="+param(service)+"&runNumber="+param(runnumber)	;
	try{
		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		System.out.println("urlConnection = "+urlConnection);
		int code = urlConnection.getResponseCode();
    	System.out.println("retrieveTransp response code = "+code);
		// the servlet's status word is read but only the HTTP code decides the result
		DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
		dataInputStream.readInt();
		// A 2xx code other than 200 whose body still holds a status int gives false, and for error
		// codes getInputStream has already thrown, so the result is false there too.
		if ( code == HttpURLConnection.HTTP_OK)
		{
			status = true;
		}
 	}
    catch(Exception e)
    {
		System.err.println("retrieveTransp() could not communicate with servlet");
		System.err.println(e);
    }
	return status;
}


public int runJSolver(String username, String service, String pshr, String runnumber)
{
	// status is never changed, so this method and the other int-returning run and plot calls below
	// always return 1, whatever the HTTP code or status word.
	int status = 1;
	// The reply's status int is read so the exchange completes, and then it is dropped.
	String urlString =  servlet+"?runJSolver="+param(username)+"&pshrNNNN="+param(pshr)+"&service="+param(service)+"&runNumber="+param(runnumber);
	try{
		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		System.out.println("urlConnection = "+urlConnection);
		int code = urlConnection.getResponseCode();
    	System.out.println("runJSolver response code = "+code);
		DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
		dataInputStream.readInt();
 	}
    catch(Exception e)
    {
		System.err.println("runJSolver() could not communicate with servlet");
		System.err.println(e);
    }
	return status;
}
public int runBalloon(String username, String service, String pshr, String runnumber)
{
	int status = 1;
	// Same request and reply handling as runJSolver, with only the action key changed.
	String urlString =  servlet+"?runBalloon="+param(username)+"&pshrNNNN="+param(pshr)+"&service="+param(service)+"&runNumber="+param(runnumber);
	try{
		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		System.out.println("urlConnection = "+urlConnection);
		int code = urlConnection.getResponseCode();
    	System.out.println("runBalloon response code = "+code);
		DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
		dataInputStream.readInt();
 	}
    catch(Exception e)
    {
		System.err.println("runBalloon() could not communicate with servlet");
		System.err.println(e);
    }
	return status;
}

public int runM3D(String username, String service, String pshr, String runnumber, String queue)
{
	int status = 1;
	// Same as runBalloon plus a queue parameter, encoded like the others.
	String urlString =  servlet+"?runM3D="+param(username)+"&pshrNNNN="+param(pshr)+"&service="+param(service)+"&runNumber="+param(runnumber)+"&queue="+param(queue);
	try
	{
		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		System.out.println("urlConnection = "+urlConnection);
		int code = urlConnection.getResponseCode();
    	System.out.println("runBalloon response code = "+code);
		DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
		dataInputStream.readInt();
	}
    catch(Exception e)
    {
		System.err.println("runM3D() could not communicate with servlet");
		System.err.println(e);
    }
	return status;
}

public int runNubeam(String username, String service, String pshr, String runnumber, String args)
{
	int status = 1;
	// args travels as one encoded value, so "-a 1" is sent as "-a+1" and arrives as a single
	// string.
	String urlString =  servlet+"?runNubeam="+param(username)+"&pshrNNNN="+param(pshr)+"&service="+param(service)+"&runNumber="+param(runnumber)+"&args="+param(args);
	try{
		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		System.out.println("urlConnection = "+urlConnection);
		int code = urlConnection.getResponseCode();
    	System.out.println("  runNubeam response code = "+code);
		DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
		dataInputStream.readInt();
 	}
    catch(Exception e)
    {
		System.err.println("runNubeam() could not communicate with servlet");
		System.err.println(e);
    }
	return status;
}

public int runPest(String username, String service, String pshr, String runnumber, String efitDir, String shot, Vector<String> tVec)
{
	int status = 1;
	// The query ends with an empty "t=" so the loop below can append the time list straight after
	// it.
	String urlString =  servlet+"?runPest="+param(username)+"&pshrNNNN="+param(pshr)+"&service="+param(service)+"&runNumber="+param(runnumber)+"&efitDir="+param(efitDir)+"&shot="+param(shot)+"&t=";
	for (int m=0; m<tVec.size();m++)
	{
		// Each time is encoded and the values are joined with '_'; ["1.5","2.0"] gives
		// "t=1.5_2.0", and an empty vector leaves "t=" empty.
		urlString = urlString.concat(param(tVec.elementAt(m)));
		if ( m < (tVec.size() - 1) ) urlString = urlString.concat("_");
	}
	try{
		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		System.out.println("urlConnection = "+urlConnection);
		int code = urlConnection.getResponseCode();
    	System.out.println("runPest response code = "+code);
		DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
		dataInputStream.readInt();
 	}
    catch(Exception e)
    {
		System.err.println("runPest() could not communicate with servlet");
		System.err.println(e);
    }
	return status;
}

public int runPestGEQ(String username, String service, String pshr, String runnumber, String filename)
{
	int status = 1;
	// The GEQ variant sends a single filename instead of efitDir, shot and the time list.
	String urlString =  servlet+"?runPestGEQ="+param(username)+"&pshrNNNN="+param(pshr)+"&service="+param(service)+"&runNumber="+param(runnumber)+"&filename="+param(filename);
	try{
		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		System.out.println("urlConnection = "+urlConnection);
		int code = urlConnection.getResponseCode();
    	System.out.println("runPest response code = "+code);
		DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
		dataInputStream.readInt();
 	}
    catch(Exception e)
    {
		System.err.println("runPest() could not communicate with servlet");
		System.err.println(e);
    }
	return status;
}


public int plotPestInput(String username, String service, String runnumber, String efitDir, String shot, Vector<String> tVec)
{
	int status = 1;
	// pshrNNNN is built here as "el_" plus username ("u1" gives "el_u1"), where runPest takes it
	// as its pshr argument.
	String urlString =  servlet+"?plotPestInput="+param(username)+"&pshrNNNN="+param("el_"+username)+"&service="+param(service)+"&runNumber="+param(runnumber)+"&efitDir="+param(efitDir)+"&shot="+param(shot)+"&t=";
	for (int m=0; m<tVec.size();m++)
	{
		urlString = urlString.concat(param(tVec.elementAt(m)));
		if ( m < (tVec.size() - 1) ) urlString = urlString.concat("_");
     }
	try
	{
		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		System.out.println("urlConnection = "+urlConnection);
		int code = urlConnection.getResponseCode();
    	System.out.println("plotPestInput response code = "+code);
		DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
		dataInputStream.readInt();
    }
    catch(Exception e)
	{
		System.err.println("plotPestInput() could not communicate with servlet");
		System.err.println(e);
    }
	return status;
}
public int plotPestInputGEQ(String username, String service, String pshr, String runnumber, String filename)
{
	int status = 1;
	// Unlike plotPestInput, pshr is taken from the caller and not built from the username.
	String urlString =  servlet+"?plotPestInputGEQ="+param(username)+"&pshrNNNN="+param(pshr)+"&service="+param(service)+"&runNumber="+param(runnumber)+"&filename="+param(filename);
	try
	{
		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		System.out.println("plotPestInputGEQ - urlConnection = "+urlConnection);
		int code = urlConnection.getResponseCode();
    	System.out.println("plotPestInputGEQ response code = "+code);
		DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
		dataInputStream.readInt();
    }
    catch(Exception e)
	{
		System.err.println("plotPestInputGEQ() could not communicate with servlet");
		System.err.println(e);
    }
	return status;
}

/**
 * Reads the status int and then a serialized DataExchange; on any failure the empty DataExchange
 * created here is returned rather than null.
 */
public DataExchange runUread(String username, String service, String pshr, String runnumber, String args)
{
	DataExchange dataExchange = new DataExchange();
	String urlString =  servlet+"?runUread="+param(username)+"&pshrNNNN="+param(pshr)+"&service="+param(service)+"&runNumber="+param(runnumber)+"&args="+param(args);
	try
	{
		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		System.out.println("urlConnection = "+urlConnection);
		int code = urlConnection.getResponseCode();
    	System.out.println("  runUread response code = "+code);
		DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
		// Skipping the status int first keeps readSerial aligned with the start of the serialized
		// data.
		dataInputStream.readInt();
		dataExchange = dataExchange.readSerial(dataInputStream);
    }
    catch(Exception e)
	{
		System.err.println("runUread() could not communicate with servlet");
		System.err.println(e);
    }
	return dataExchange;
}



} // public class CPPGRequest
