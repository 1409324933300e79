package sv.graph.event;

import java.util.EventListener;

/**
 * Interface to process GraphEvent Events.
 * 
 *
 */
public interface GraphEventListener extends EventListener {
    /**
     * FXEVENT events arrive as GraphFxEvent; call getEvent to reach the wrapped FxEvent.
     */
    public void graphEventOccurred ( GraphEvent event );	
}
