package sv.graph;

import javax.swing.SwingUtilities;

import sv.cppgservlet.CredentialFrame;
import sv.whiteboard.WhiteBoardFrame;

/*
 * Instantiates a GraphFrame with rplot within a thread
 */

public class RplotThread extends Thread {
           
    JFrameManager frameManager;
    WhiteBoardFrame whiteboardFrame;
    CredentialFrame credentialFrame;
    String elVisServlet;
    String hostName;        
    String runS;
    
    public GraphFrame rplotFrame;    
    
    public RplotThread(
            String runStringA,
            JFrameManager frameManagerA,
            WhiteBoardFrame whiteboardFrameA,
            CredentialFrame credentialFrameA,
            String elVisServletA,
            String hostNameA) {
        frameManager = frameManagerA;
        whiteboardFrame = whiteboardFrameA;
        credentialFrame = credentialFrameA;
        runS = new String(runStringA); 
        elVisServlet = new String(elVisServletA);
        hostName = new String(hostNameA);
        
        System.out.println("RplotThread - "+runS);
    }
    
    public void
    run() {
        System.out.println("running RplotThread -- "+runS);
        try {
            String nameS = credentialFrame.credentialPanel.checkUsername(credentialFrame);
            System.out.println("nameS: "+nameS);
        
            String pshrS = new String("el_"+nameS);
            System.out.println("pshrS: "+pshrS);
        
            rplotFrame = new GraphFrame("rplot", elVisServlet, hostName, nameS, pshrS, frameManager);
            rplotFrame.setWhiteBoardFrame(whiteboardFrame);
            frameManager.receivedDataSet(rplotFrame);
            
            rplotFrame.clPanel.input.requestFocusInWindow();
            
            // A run string with fewer than four "~" fields throws here; the outer catch only
            // prints it, and the frame already created stays open.
            String[] runS_a = runS.split("~"); // fields 2 and 3 hold the run ID and the TOI ID
            String runIdS=new String(runS_a[2]);
            String toiIdS=new String(runS_a[3]);
            System.out.println("  parsed: "+runIdS+" "+toiIdS);
            
            String contains = "*RPLOT*&#160;MAIN:&#160;&#160;ENTER&#160;RUN&#160;ID&#160;(MAX&#160;8&#160;CHARS)&#160;OR&#160;0&#160;TO&#160;QUIT";
            // Polls every 250 ms with no time limit, so the thread waits for as long as the prompt
            // never appears.
            boolean done=false; // give time for command line to produce response
            try {
                while(!done) {
                    if(rplotFrame.clPanel.getConsoleText().contains(contains))
                        done = true;
                    else
                        Thread.sleep(250);
                }
            } catch (Exception e){}
            
            // Sent only after the prompt is seen, so the console is ready to read the run ID.
            String command = new String("t s rplot-host.example y NSTX q "+runIdS);
            command = command.concat(new String("; @bstplot/toi="+toiIdS));
            rplotFrame.clPanel.enterText(command,true);
            
            try {
                // Polls every 500 ms with no time limit until at least nine rows exist; fewer
                // graphs keep this thread waiting.
                done=false; // give time for thread to finish creating graphs
                while(!done) {
                    if(rplotFrame.scopePanel.nRows>=9) 
                           done=true;
                    else {
                    	System.out.println("sleeping 500");
                        Thread.sleep(500);
                    }
                }
            } catch (Exception e){}

            // The 3x3 grid and the flags below must be set before PrintPDF, which writes
            // "<runId>.pdf" from the panel as it stands. Both run on the event thread, the PDF
            // after the layout that its cell sizes come from.
            SwingUtilities.invokeAndWait(() -> {
                rplotFrame.scopePanel.restructureTable(3, 3);
                rplotFrame.hideNetCDFPanel();
                rplotFrame.scopePanel.onePDFFile=false;
                rplotFrame.scopePanel.showLegendOutline(false);
                rplotFrame.scopePanel.enforceMinLabelHeight(false);
            });
            SwingUtilities.invokeAndWait(() -> new PrintPDF(runIdS+".pdf",rplotFrame.scopePanel));
            // Sent only after the PrintPDF constructor returns.
            rplotFrame.clPanel.enterText("*A!",true);
        } // try
        catch (Exception e) {
            e.printStackTrace();
        }     
    } // run()
    
} // class RplotThread
