/*
 * Callback through which a registered listener receives each DataEvent that is fired.
 */
package sv.graph.event;

import java.util.EventListener;

/**
 * Interface to process DataEvents.
 * 
 *
 */
public interface DataEventListener extends EventListener {
    public void dataEventOccurred ( DataEvent event );	
}
