package sv.graph.event;

import java.util.EventObject;

/**
 * The type is fixed at construction; there is no setter, and null is stored unchecked.
 */
public class DataEvent extends EventObject {
	
	private static final long serialVersionUID = 8454104250782121749L;
	protected DataEventType	type;
	
    public DataEvent(Object source, DataEventType eventType) {
        super(source);
        type = eventType;
    }
    
    /**
     * Returns the type of data event.
     * 
     * @return Data event type.
     */
    public DataEventType getType() {
        return type;
    }
}
