package sv.graph;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JApplet;

import sv.whiteboard.WhiteBoardFrame;

public class GraphWindowServer extends Thread {

    public static final int PINGED = 0;
    public static final int REGISTER_DATASOURCE = 2;
    public static final int END_DATASOURCE = 10;
    public static final int CLOSE_WINDOWS = 54;
    public static final int DISPLAY = 55;
    public static final int UPDATE = 58;
    public static final int GRAPHWINDOW_DISPLAY = 56;
    public static final int PRINT = 57;
    public static final int DATASET_DISPLAY = 61;
    public static final int DATASET_ADD_POINTS = 70;
    public static final int VISUAL_STATE = 76;
    public static final int STOP_POLLING = 80;
    public static final int XML = 1010792557;
    ServerSocket serverSocket = null;
    int wellKnownPort = -1;
    String proxyName;
    int proxyPort;
    boolean monitoringData;
    private JFrameManager frameManager;
    private DataInputStream in;
    private URL gwURL;
    private boolean readingURL = false;
    private int bytesRead = 0;
    private int repaints = 0;
    private boolean isApplet = false;
    private JApplet applet;
    private CollaboratorFrame collaboratorFrame = null;
    private WhiteBoardFrame whiteboardFrame;
    private String myName;

    public GraphWindowServer(String fileName, JFrameManager frameManager, CollaboratorFrame collaboratorFrame, WhiteBoardFrame whiteboardFrame, String myName) {
	this.frameManager = frameManager;
	this.collaboratorFrame = collaboratorFrame;
	this.whiteboardFrame = whiteboardFrame;
	this.myName = myName;

	readFile(fileName);
    }

    public GraphWindowServer(URL gwURL, JFrameManager frameManager, boolean isApplet, JApplet applet) {
	this.frameManager = frameManager;
	this.gwURL = gwURL;
	this.isApplet = isApplet;
	this.applet = applet;

    }

    public GraphWindowServer(int wellKnownPort, JFrameManager frameManager) {
	this.wellKnownPort = wellKnownPort;
	this.frameManager = frameManager;

	// Keep trying ports
	while (serverSocket == null) {
	    try {
		serverSocket = new ServerSocket(this.wellKnownPort);
		serverSocket.setReuseAddress(true);
	    } catch (SocketException se) {
		System.out.println("Could not set reuse option. " + se.getMessage());
		this.wellKnownPort++;
		System.out.println("   Trying port " + this.wellKnownPort);
	    } catch (Exception ex) {
		System.out.println("\nPort " + this.wellKnownPort + ":  " + ex.getMessage());
		this.wellKnownPort++;
		System.out.println("   Trying port " + this.wellKnownPort);
	    }
	}
	System.out.println("GraphWindowServer running on port " + this.wellKnownPort);
    }

    public int getPort() {
	return this.wellKnownPort;
    }

    public void setCollaboratorFrame(CollaboratorFrame cf) {
	this.collaboratorFrame = cf;
    }

    public void setWhiteBoardFrame(WhiteBoardFrame wf) {
	this.whiteboardFrame = wf;
    }

    public void setClientName(String myName) {
	this.myName = myName;
    }

    public void stopMonitoring() {
	monitoringData = false;
    }

    public synchronized void run() {

	if (wellKnownPort != -1) {
	    readServerSocket();
	} else {
	    readURL();
	}
    }

    public synchronized void readServerSocket() {

	while (true) {
	    try {
		// Accept incoming connections
		Socket s = serverSocket.accept();
		s.setReceiveBufferSize(0x80000);

		in = new DataInputStream(new BufferedInputStream(s.getInputStream()));

		int command = in.readInt();
		int length = in.readInt();

		// Process the command
		processCommand(command);
		s.close();
	    } catch (Exception e) {
		System.err.println("GraphWindowServer::readServerSocket - exception: " + e);
	    }
	}
    }

    public synchronized void readURL() {

	int c;
	int stringLength = 0x400000;
	int stringLengthIncrement = 0x80000;
	byte[] buffer = new byte[stringLength];
	byte[] incomingBuffer = new byte[stringLengthIncrement];
	long myModified;

	monitoringData = true;
	myModified = 0;
	appletMessage("Start monitoring");

	while (monitoringData) {

	    int bufCount = 0;
	    int incomingBufferCount = 0;
	    boolean eof = false;
	    HttpURLConnection httpCon;

	    // Test for the existance of the URL and that it has been modifified.
	    try {
		httpCon = (HttpURLConnection) gwURL.openConnection();
	    } catch (Exception urle) {
		// Just wait until the file is created.
		appletMessage("Waiting for monitoring file to be created");
		sleepTime(5000);
		continue;
	    }

	    try {
		httpCon.setRequestMethod("HEAD");
		httpCon.connect();
	    } catch (Exception e) {
	    }

	    long newModified = httpCon.getLastModified();

	    // If not modified, wait a bit and try again
	    if (newModified == myModified) {
		appletMessage("Polling for data");
		httpCon.disconnect();
		sleepTime(2000);
		appletMessage("Polling for data .");
		sleepTime(2000);
		appletMessage("Polling for data . .");
		sleepTime(2000);
		appletMessage("Polling for data . . .");
		sleepTime(2000);
		appletMessage("Polling for data . . . .");
		sleepTime(2000);
		continue;
	    }

	    httpCon.disconnect();
	    myModified = newModified;

	    try {
		InputStream gwis;
		httpCon = (HttpURLConnection) gwURL.openConnection();
		httpCon.connect();
		gwis = httpCon.getInputStream();
		in = new DataInputStream(gwis);
	    } catch (Exception uce) {
		continue;
	    }

	    // Skip the data that has already been processed
	    int skip = 0;
	    int skipped = 1;
	    while (skip < bytesRead && skipped > 0) {
		try {
		    skipped = in.skipBytes(bytesRead - skip);
		    skip += skipped;
		} catch (Exception e) {
		    skipped = -1;
		}
	    }
	    // The data ended first: the file was rewritten shorter, so it is read again from its start
	    // at once; a failed skip waits for the next change, as a failed connection does
	    if (skip < bytesRead) {
		if (skipped == 0) {
		    bytesRead = 0;
		    myModified = 0;
		}
		httpCon.disconnect();
		continue;
	    }

	    // Read in all the incoming data
	    while (!eof) {
		// Fill the incoming buffer until it is full or the stream ends
		while (!eof && incomingBufferCount < stringLengthIncrement) {
		    try {
			c = in.read(incomingBuffer, incomingBufferCount, stringLengthIncrement - incomingBufferCount);
			if (c != -1) {
			    incomingBufferCount += c;
			    appletMessage("Reading data:  " + incomingBufferCount);
			} else {
			    eof = true;
			}
		    } catch (Exception exc) {
			System.out.println("readURL: " + exc);
			eof = true;
		    }
		}

		// Do we need to increase the string size
		if (bufCount + incomingBufferCount + 8 > stringLength) {
		    byte[] tmpBuffer = new byte[stringLength];
		    for (int i = 0; i < stringLength; i++) {
			tmpBuffer[i] = buffer[i];
		    }
		    buffer = new byte[stringLength + stringLengthIncrement];
		    for (int i = 0; i < stringLength; i++) {
			buffer[i] = tmpBuffer[i];
		    }
		    stringLength += stringLengthIncrement;
		    System.out.println("bufferSize = " + stringLength);
		    tmpBuffer = null;
		}

		// Copy the data just received to the local main buffer
		for (int i = 0; i < incomingBufferCount; i++) {
		    buffer[bufCount++] = incomingBuffer[i];
		}
		incomingBufferCount = 0;
	    }

	    // Clean up connection to URL
	    try {
		in.close();
		httpCon.disconnect();
	    } catch (Exception e) {
		System.out.println(e);
	    }

	    // Mark the end of this piece of data
	    // (a command word and a length word of 0: PINGED)
	    buffer[bufCount++] = 0;
	    buffer[bufCount++] = 0;
	    buffer[bufCount++] = 0;
	    buffer[bufCount++] = 0;
	    buffer[bufCount++] = 0;
	    buffer[bufCount++] = 0;
	    buffer[bufCount++] = 0;
	    buffer[bufCount++] = 0;

	    ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, bufCount);
	    in = new DataInputStream(bais);

	    // Process all data read in
	    eof = false;
	    readingURL = true;

	    while (!eof) {
		try {
		    int command = in.readInt();
		    int length = in.readInt();

		    System.out.println("repaints = " + repaints);
		    // Was a repaint skipped earlier
		    if (command == GraphWindowServer.PINGED || command == GraphWindowServer.STOP_POLLING || repaints == 100) {
			Iterator<GraphFrame> iterator = frameManager.getGraphFrames().iterator();
			while (iterator.hasNext()) {
			    GraphFrame aFrame = iterator.next();
			    aFrame.repaint();
			}
			repaints = 0;
		    }

		    if (command == GraphWindowServer.PINGED) {
			readingURL = false;
			eof = true;
		    } else if (command == GraphWindowServer.STOP_POLLING) {
			eof = true;
			monitoringData = false;
			appletMessage("Stopped polling.");
		    } else {
			bytesRead += 8; // keep track of the number of bytes that have been read
			// counted from the buffer, as not every command returns its byte count
			int before = in.available();
			if (processCommand(command) < 0) in.skipBytes(length);
			bytesRead += before - in.available(); // keep track of the number of bytes that have been read
		    }
		} catch (Exception ef) {
		    System.err.println("GraphWindowServer::readURL exception: " + ef);
		    monitoringData = false;
		    eof = true;
		}
	    }

	    // Clean up connection to URL
	    try {
		in.close();
		httpCon.disconnect();
	    } catch (Exception e) {
		System.err.println("GraphWindowServer::readURL exception: " + e);
		break;
	    }
	}

	System.out.println("total bytesRead = " + bytesRead);
    }

    public synchronized void readFile(String fileName) {

	FileInputStream fis = null;

	try {
	    fis = new FileInputStream(fileName);
	    in = new DataInputStream(fis);
	} catch (FileNotFoundException fnfe) {
	    System.out.println("File not found for reading:  " + fileName);
	    return;
	} catch (Exception fnfe) {
	    System.out.println("exception: " + fnfe);
	    return;
	}

	while (in != null) {
	    try {
		// Read command
		int command = in.readInt();
		System.out.println("  GraphWindowServer::readFile command: " + command);

		// Read length of this command
		int length = in.readInt();

		// Process command; an unknown one is passed over by its length
		if (processCommand(command) < 0) in.skipBytes(length);
	    } catch (EOFException eof) {
		// Close the file
		try {
		    in.close();
		    fis.close();
		} catch (Exception e) {
		    System.out.println("readFile close exception: " + e);
		}
		return;
	    } catch (Exception e) {
		System.out.println("readFile exception: " + e);
		return;
	    }
	}
    }

    // Process a command
    private int processCommand(int command) {
	int bytesRead = 0;
	switch (command) {
	    case PINGED:
		bytesRead = pinged();
		break;
	    case REGISTER_DATASOURCE:
		bytesRead = registerDataSource();
		break;
	    case END_DATASOURCE:
		break;
	    case CLOSE_WINDOWS:
		bytesRead = closeWindows();
		break;
	    case DISPLAY:
		bytesRead = display();
		break;
	    case GRAPHWINDOW_DISPLAY:
		displayGraphWindow();
		break;

	    case PRINT:
		print();
		break;
	    case UPDATE:
		bytesRead = update();
		break;
	    case DATASET_DISPLAY:
		bytesRead = datasetDisplay();
		break;
	    case DATASET_ADD_POINTS:
		bytesRead = datasetAddPoints();
		break;

	    case VISUAL_STATE:
		getVisualState();
		break;

	    case XML:
		EMLProc eml = new EMLProc();
		eml.proccessString(readXML());
		// append to or create new window
		setupWindow(eml.getGraphWindowVector());
		break;

	    case STOP_POLLING:
		break;

	    default:
		System.out.println("Got undefined command ... " + command);
		bytesRead = -1;
	}

	return bytesRead;
    }

    private synchronized int pinged() {
	System.out.println("pinged");
	ElVisSource source = new ElVisSource();
	return source.read(in);
    }

    private synchronized int registerDataSource() {
	ElVisSource source = new ElVisSource();
	return source.read(in);
    }

    private synchronized int closeWindows() {
	ElVisSource source = new ElVisSource();
	int bytesRead = source.read(in);
	frameManager.killAllFrames(false);
	return bytesRead;
    }

    private synchronized int display() {
	int bytesRead = 0;
	GraphWindow graphWindow = new GraphWindow("");
	ElVisSource source = new ElVisSource();
	bytesRead += source.read(in);
	bytesRead += graphWindow.read(in);
	graphWindow.originalClient = myName;

	// Type 8 windows append their points to an existing window
	if (graphWindow.getType() == 8) {
	    // append to existing window
	    for (GraphFrame aFrame : frameManager.getGraphFrames()) {
		if (graphWindow.getName().equals(aFrame.getFrameTitle())) {
		    aFrame.graphWindow.fxtAddPoints(graphWindow);
		    aFrame.repaint();
		    return bytesRead;
		}
	    }
	}
	setupWindow(graphWindow);
	return bytesRead;
    }

    private synchronized int update() {
	int bytesRead = 0;
	GraphWindow graphWindow = new GraphWindow("");
	ElVisSource source = new ElVisSource();
	bytesRead += source.read(in);
	bytesRead += graphWindow.read(in);
	graphWindow.originalClient = myName;

	// append to existing window
	for (GraphFrame aFrame : frameManager.getGraphFrames()) {
	    if (graphWindow.getName().equals(aFrame.getFrameTitle())) {
		aFrame.update(graphWindow);
		aFrame.repaint();
		return bytesRead;
	    }
	}

	setupWindow(graphWindow);
	return bytesRead;
    }

    private synchronized void displayGraphWindow() {
	ElVisSource source = new ElVisSource();
	source.read(in);
	GraphWindow graphWindow = new GraphWindow("");
	graphWindow = graphWindow.readSerial(in);
	setupWindow(graphWindow);
    }

    // Create a graph frame for the window or append it to a collector.
    private void setupWindow(GraphWindow graphWindow) {

	if (processTriMesh(graphWindow)) {
	    // A TriMesh parameter was applied to an existing frame; nothing else to do
	    return;
	}
	GraphFrame aFrame = null;

	aFrame = frameManager.getCollector(graphWindow);
	if (aFrame != null) {
	    // Append data to a collector
	    aFrame.append(graphWindow);
	    aFrame.revalidate();
	    aFrame.repaint();
	} else {
	    // Ok, create a new frame
	    int frameWidth = frameManager.getWidth() - 20;
	    int frameHeight = frameManager.getHeight() - 20;

	    aFrame = new GraphFrame(graphWindow, frameWidth, frameHeight, frameManager);
	    aFrame.updateVCR();
	    frameManager.receivedDataSet(aFrame);
	    aFrame.setCollaboratorFrame(collaboratorFrame);
	    aFrame.setGraphEditor(frameManager.getGraphEditor());
	    aFrame.setWhiteBoardFrame(whiteboardFrame);
	    if (graphWindow.collector) {
		aFrame.collector = true;
	    }
	}

	if (collaboratorFrame != null) {
	    collaboratorFrame.sendGraphWindow(graphWindow);
	}
    }

    private void setupWindow(Vector<GraphWindow> gwVector) {

	// Go through the vector and add these to frames
	for (int i = 0; i < gwVector.size(); i++) {
	    GraphWindow gw = gwVector.elementAt(i);
	    boolean processed = false;
	    if (gw.update) {
		// Look for this window name, if it doesn't exist, setup the window
		for (GraphFrame aFrame : frameManager.getGraphFrames()) {
		    if (gw.getName().equals(aFrame.getFrameTitle())) {
			aFrame.update(gw);
			aFrame.repaint();
			processed = true;
		    }
		}
	    }
	    if (processed == false) {
		setupWindow(gw);
	    }
	    // set editor field for tables
	    for (int g = 0; g < gw.graphV.size(); g++) {
		if (gw.graphV.get(g).getClass().getName().equals("sv.graph.DataTable")) {
		    DataTable dt = (DataTable) gw.graphV.get(g);
		    dt.getGraphPanel().graphEditor.setFields(dt, 7, dt.getGraphPanel().scopePanel);
		}
	    }
	}
    }

    // Apply the parameters of TriMeshes in this window to the matching meshes
    // of an existing frame. Returns true if any parameter was applied.
    private boolean processTriMesh(GraphWindow graphWindow) {
	boolean applied = false;

	for (int i = 0; i < graphWindow.graphV.size(); i++) {
	    if (graphWindow.graphV.elementAt(i).getClass().getName().equals("sv.graph.TriMesh")) {
		TriMesh tm = (TriMesh) graphWindow.graphV.elementAt(i);
		if (tm.param != null) {
		    // find frame that has the same name and set param
		    for (GraphFrame aWindow : frameManager.getGraphFrames()) {
			if (graphWindow.getName().equals(aWindow.getFrameTitle())) {
			    TriMesh win_tm = aWindow.getMesh(tm.name);
			    if (win_tm != null) {
				win_tm.setParameter(tm.paramName, tm.param);
				aWindow.repaint();
				applied = true;
				break;
			    }
			}
		    }
		}
	    }
	}
	return applied;
    }

    private synchronized void getVisualState() {
	ElVisSource source = new ElVisSource();
	source.read(in);
	VisualState visualState = new VisualState("");
	visualState = visualState.readSerial(in);

	// Ok, send it to anything that needs it
	if (collaboratorFrame != null) {
	    collaboratorFrame.observeVisualState(visualState);

	    if (visualState.requestReturn) {
		VisualState returnVisualState = collaboratorFrame.createVisualState(collaboratorFrame.myName, visualState.originator);
		collaboratorFrame.sendVisualState(returnVisualState);
	    }
	}

	int width = frameManager.getWidth() - 20;
	int height = frameManager.getHeight() - 20;

	Vector<GraphFrame> graphWindowV = frameManager.getGraphFrames();
	GraphWindow graphWindow;
	GraphFrame aFrame = null;

	// Go through the list of windows and open them

	for (int i = 0; i < visualState.graphWindowV.size(); i++) {
	    graphWindow = visualState.graphWindowV.elementAt(i);

	    // Is this window an interaction to another?
	    if (graphWindow.isInteraction) {
		// Yes a tile type?
		if (graphWindow.interaction.getType() == -1) {
		    frameManager.tile();
		    return;
		}
		// Yes, an iconify type?
		if (graphWindow.interaction.getType() == -2) {
		    frameManager.iconify(true);
		    return;
		}
		// Yes, an unconify type?
		if (graphWindow.interaction.getType() == -3) {
		    frameManager.iconify(false);
		    return;
		}

		// Yes, find the first window with the correct name
		Iterator<GraphFrame> iterator = graphWindowV.iterator();
		while (iterator.hasNext()) {
		    aFrame = iterator.next();
		    if (graphWindow.getName().equals(aFrame.getFrameTitle())) {
			if (graphWindow.interaction.getType() == 10) frameManager.unselectAll();
			aFrame.processInteraction(graphWindow);
			break;
		    }
		}
	    } else {
		// No, setup the window normally, unless it is shown already (a peer sends all its windows)
		boolean shown = false;
		for (GraphFrame f : graphWindowV) shown |= graphWindow.getName().equals(f.getFrameTitle());
		if (shown) continue;
		aFrame = new GraphFrame(graphWindow, width, height, frameManager);
		aFrame.updateVCR();
		frameManager.receivedDataSet(aFrame);
		aFrame.setCollaboratorFrame(collaboratorFrame);
		aFrame.setGraphEditor(frameManager.getGraphEditor());
		aFrame.setWhiteBoardFrame(whiteboardFrame);
	    }
	}
    }

    /**
     * Print a graph window. The window title, height, width and file name
     * are read from the stream.
     */
    private synchronized void print() {
	GraphFrame aFrame = null;
	boolean found = false;
	int height, width;
	String fileName;
	String windowTitle;

	ElVisSource source = new ElVisSource();
	source.read(in);

	try {

	    // Read the window name
	    int length = in.readInt();
	    byte[] buffer = new byte[length];
	    in.readFully(buffer);
	    windowTitle = new String(buffer);

	    // Read the height
	    height = in.readInt();

	    // Read the width
	    width = in.readInt();

	    // Read the fileName
	    length = in.readInt();
	    buffer = new byte[length];
	    in.readFully(buffer);
	    fileName = new String(buffer);

	} catch (Exception e) {
	    // Data is corrupted, give up on this command
	    System.out.println("Data receiving error(57).");
	    return;
	}

	// Look for our graph window
	Vector<GraphFrame> graphWindowV = frameManager.getGraphFrames();

	Enumeration<GraphFrame> enum1 = graphWindowV.elements();
	while (enum1.hasMoreElements()) {
	    aFrame = enum1.nextElement();
	    if (windowTitle.equals(aFrame.getFrameTitle())) {
		found = true;
		break;
	    }
	}
	if (!found) {
	    System.out.println("GraphwWindow " + windowTitle + " not found for printing graph");
	    return;
	}

	// The file is written inside the working folder only, where a relative name is taken
	try {
	    String folder = new File(".").getCanonicalPath();
	    fileName = new File(folder).toPath().resolve(fileName).toFile().getCanonicalPath();
	    if (!fileName.startsWith(folder + File.separator)) {
		System.out.println("GraphWindowServer::print - " + fileName + " is not inside " + folder);
		return;
	    }
	} catch (Exception e) {
	    System.out.println("GraphWindowServer::print - " + e);
	    return;
	}
	aFrame.printGraph(height, width, fileName, false);
    }

    /**
     * Read 1D indexed data and add it as an Fxt to the named window.
     */
    private synchronized int datasetDisplay() {
	int bytesRead = 0;
	int length;
	byte[] buffer;
	String windowName;
	String fxtName;
	Data1DIndex data1D;
	ElVisSource source = new ElVisSource();
	bytesRead = source.read(in);
	System.out.println("GraphWindowServer::datasetDisplay");

	try {
	    // Read the window name
	    length = in.readInt();
	    buffer = new byte[length];
	    in.readFully(buffer);
	    windowName = new String(buffer);
	    bytesRead += 4 + length;

	    // Read the fxtName, may be empty
	    length = in.readInt();
	    buffer = new byte[length];
	    in.readFully(buffer);
	    fxtName = new String(buffer);
	    bytesRead += 4 + length;

	    data1D = new Data1DIndex();
	    data1D.read(in);
	    bytesRead += data1D.bytesRead;
	} catch (Exception e) {
	    // Data is corrupted, give up on this command
	    System.out.println("Data receiving error(datasetDisplay).");
	    return bytesRead;
	}

	// Create the graph window
	GraphWindow graphWindow = new GraphWindow(windowName);
	Fxt fxt = new Fxt(fxtName);
	fxt.addDataset(data1D);
	graphWindow.addGraph(fxt);

	// Look for our graph window
	Vector<GraphFrame> graphWindowV = frameManager.getGraphFrames();
	GraphFrame aWindow = null;
	boolean found = false;

	Enumeration<GraphFrame> enum1 = graphWindowV.elements();
	while (enum1.hasMoreElements()) {
	    aWindow = enum1.nextElement();
	    if (graphWindow.getName().equals(aWindow.getFrameTitle())) {

		found = true;
		// Found our graph window
		aWindow.graphWindow.addFxt(graphWindow);
		if (!readingURL) {
		    aWindow.repaint();
		} else {
		    repaints++;
		}
		return bytesRead;
	    }
	}
	if (!found) {
	    System.out.println("GraphwWindow " + graphWindow.getName() + " not found for adding fxt");
	}
	return bytesRead;
    }

    private String readXML() {
	StringBuffer data = new StringBuffer();

	try {
	    int c;

	    // A NUL ends the document
	    in.mark(1);
	    for (c = in.read(); c > 0; c = in.read()) {
		data.append((char) c);
		in.mark(1);
	    }
	    // a document that ends the polled data ends on the end mark: leave the mark whole
	    if (readingURL && c == 0 && in.available() == 7) in.reset();
	} catch (Exception e) {
	    System.out.println("**Problem reading string stream!**");
	    e.printStackTrace();
	}

	// The command and length words consumed the first eight bytes of the XML header
	return "<?xml ve" + data.toString();
    }

    /**
     * Add 1D data as an Fx to the points of the named window.
     */
    private synchronized int datasetAddPoints() {
	int bytesRead = 0;
	int length;
	byte[] buffer;
	String windowName;
	String fxName;
	Data1D data;
	ElVisSource source = new ElVisSource();
	bytesRead = source.read(in);

	try {
	    // Read the window name
	    length = in.readInt();
	    buffer = new byte[length];
	    in.readFully(buffer);
	    windowName = new String(buffer);
	    bytesRead += 4 + length;

	    // Read the fxName, may be empty
	    length = in.readInt();
	    buffer = new byte[length];
	    in.readFully(buffer);
	    fxName = new String(buffer);
	    bytesRead += 4 + length;
	    System.out.println(windowName + " " + fxName);
	    data = new Data1D();
	    data.read(in);
	    bytesRead += data.bytesRead;
	} catch (Exception e) {
	    // Data is corrupted, give up on this command
	    System.out.println("Data receiving error(70).");
	    return bytesRead;
	}

	// Create the graph window
	GraphWindow graphWindow = new GraphWindow(windowName);
	Fx fx = new Fx(fxName);
	fx.addDataset(data);
	graphWindow.addGraph(fx, 0, 0);

	// Look for our graph window
	Vector<GraphFrame> graphWindowV = frameManager.getGraphFrames();
	GraphFrame aWindow;

	Enumeration<GraphFrame> enum1 = graphWindowV.elements();
	while (enum1.hasMoreElements()) {
	    aWindow = enum1.nextElement();
	    if (graphWindow.getName().equals(aWindow.getFrameTitle())) {
		// Found our graph window
		aWindow.graphWindow.addPoints(graphWindow);
		if (!readingURL) {
		    aWindow.repaint();
		} else {
		    repaints++;
		}
		return bytesRead;
	    }
	}
	System.out.println("GraphwWindow " + graphWindow.getName() + " not found for adding fx");
	return bytesRead;
    }

    public int readInt() {
	int tmpInt = 0;
	try {
	    tmpInt = in.readInt();
	} catch (Exception e) {
	    System.out.println(e);
	}
	return (tmpInt);
    }

    public float readFloat() {
	float tmpFloat = 0.0f;
	try {
	    tmpFloat = in.readFloat();
	} catch (Exception e) {
	    System.out.println("readFloat " + e);
	}
	return (tmpFloat);
    }

    private void sleepTime(int ms) {
	try {
	    sleep(ms);
	} catch (Exception pe) {
	    System.out.println("GraphWindowServer:  Could not sleep " + ms);
	}
    }

    private void appletMessage(String message) {
	if (isApplet) {
	    applet.showStatus(message);
	} else {
	    System.out.println(message);
	}
    }
}
