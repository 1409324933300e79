package sv.graph.event;

import java.util.EventObject;

/**
 * Indicates that something has occurred on the F(x)
 * 
 *
 */
public class FxEvent extends EventObject {
	
	private static final long serialVersionUID = -489164056634202370L;
	protected FxEventType	type;
    // New contents of the axis mapping
    public float            xAxisMin, xAxisMax, yAxisMin, yAxisMax;	
	
    /**
     * The constructor leaves the four public axis bounds at 0; whoever fires the event assigns
     * them directly.
     */
    public FxEvent(Object source, FxEventType eventType) {
        super(source);
        type = eventType;
    }
    
    /**
     * Returns the type of fx event.
     * 
     * @return Fx event type.
     */
    public FxEventType getType() {
        return type;
    }
}
