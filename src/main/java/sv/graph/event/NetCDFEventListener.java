package sv.graph.event;

import java.util.EventListener;

/**
 * Interface to process NetCDF Events.
 * 
 *
 */
public interface NetCDFEventListener extends EventListener {
    /**
     * Read getURL from the event; BalloonPanel reuses one instance, so copy any values needed
     * later.
     */
    public void netCDFEventOccurred ( NetCDFEvent event );	
}
