package sv.graph.event;

import java.util.EventListener;

/**
 * Interface to process Crosshair Events.
 * 
 *
 */
public interface CrosshairEventListener extends EventListener {
    /**
     * Implementations read the x position from the event with getCrosshairXValue.
     */
    public void crosshairEventOccurred ( CrosshairEvent event );	
}
