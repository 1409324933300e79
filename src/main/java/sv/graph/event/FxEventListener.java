package sv.graph.event;

import java.util.EventListener;

/**
 * Interface to process FxEvent Events.
 * 
 *
 */
public interface FxEventListener extends EventListener {
    /**
     * Switch on event.getType(); subclasses such as FxScaleStyleChangeEvent carry extra data.
     */
    public void fxEventOccurred ( FxEvent event );	
}
