/*
 * Shows an HTML page read from a URL in a read-only editor pane inside a scroll pane, and loads
 * any clicked link into the same pane.
 */
package sv.service;

import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class WebPanel extends JPanel
                          implements HyperlinkListener {
	
	private static final long serialVersionUID = -4430546861304029301L;

	JScrollPane scroller;
    
    JEditorPane contents;
    
    public WebPanel(URL startingURL, String srd, boolean bList, boolean bV, boolean bH,
                    boolean bAllowMaximizeControlAlways) 
    {
    	URL pageURL = startingURL;

        contents = new JEditorPane();

        contents.addHyperlinkListener(this);
        HTMLEditorKit kit = new HTMLEditorKit();
	    HTMLDocument doc = new HTMLDocument();
	    contents.setEditorKit(kit);
	    contents.setDocument(doc);
       
	    // Keeps a charset meta tag in the page from aborting the read with a charset-change
	    // exception.
	    doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);

	    // Gives the document its base URL so relative links and images resolve against the
	    // starting page.
	    doc.putProperty( Document.StreamDescriptionProperty, pageURL);
	    try {
	        contents.read( pageURL.openStream(), doc);
	      }
	      catch (Exception x) {
	        // On a read failure the user sees a dialog, but the panel is still built with an empty
	        // page.
	        JOptionPane.showMessageDialog(this, "trouble reading contents");
	      }
	      
	    contents.setVisible(true);
	    this.setVisible(true);
        // The pane must be non-editable, since JEditorPane fires hyperlink events only in that
        // state.
        contents.setEditable(false);
        scroller = new JScrollPane(contents, 
        			 		       JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
        			 		       JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setPreferredSize(new Dimension(645, 560));
        this.add(scroller);   
        //  Start at the top of the document.
        contents.setCaretPosition(0);
 } 

    public void hyperlinkUpdate(HyperlinkEvent event) { 
        // Only clicks are followed; hover enter and exit events are ignored.
        if(event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          try {
            contents.setPage(event.getURL());
          } 
          catch (IOException e) {
            // A failed link is only logged, and the current page stays shown.
            System.out.println("Can't follow link to " + event.getURL().toExternalForm()
                               + ": " + e);
          }
        }
    }
}
