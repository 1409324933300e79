package sv.graph.event;

import java.util.EventObject;

/**
 * Indicates that something has occurred on a GraphPanel object.
 * 
 *
 */
public class GraphEvent extends EventObject {
	
	/**
	 * This value equals FxEvent's; serialization still tells the classes apart, because it also
	 * matches by class name.
	 */
	private static final long serialVersionUID = -489164056634202370L;
	protected GraphEventType	type;
	
    public GraphEvent(Object source, GraphEventType eventType) {
        super(source);
        type = eventType;
    }
    
    /**
     * Returns the type of event.
     * 
     * @return GraphEvent type.
     */
    public GraphEventType getType() {
        return type;
    }
}
