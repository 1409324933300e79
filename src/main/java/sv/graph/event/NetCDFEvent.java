/*
 * Mutable event that carries a URL string and a validity flag for NetCDF data. Both are set after
 * construction, so one instance can be reused and fired again with new contents. The public
 * waitFor and templateMismatch flags start as true and false.
 */
package sv.graph.event;

import java.util.EventObject;

/**
 * Signals the availability of new NetCDF data to import.
 * 
 *
 */
public class NetCDFEvent extends EventObject {
	
	private static final long serialVersionUID = -9064923452270564451L;
	boolean	valid = false;
	String	urlS;

	public boolean waitFor = true;
	public boolean templateMismatch = false;
	
    public NetCDFEvent(Object source) {
        super(source);
    }
    
    public boolean getValid() {
    	return valid;
    }
    
    public void setValid( boolean writeV ) {
    	valid = writeV;
    }
    
    public void setURL( String write ) {
    	urlS = write;
    }
    
    public String getURL() {
    	return urlS;
    }
}
