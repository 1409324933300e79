package sv.graph.event;

import sv.graph.GraphPanel;

/**
 * <p>Contained by GraphEvent, this creates a simple pass-through
 * mechanism between an FxEvent and the Graph Event Queue.</p>
 * 
 * 
 */
public class GraphFxEvent extends GraphEvent {

	private static final long serialVersionUID = -1860316099920231130L;
	protected FxEvent event;

	/**
	 * The source here is the panel; the wrapped FxEvent keeps its own separate source.
	 */
	public GraphFxEvent(GraphPanel source, FxEvent event) {
		super(source, GraphEventType.FXEVENT);
		this.event = event;
	}

	public FxEvent getEvent() {
		return event;
	}

}
