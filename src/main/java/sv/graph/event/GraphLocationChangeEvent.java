/*
 * Graph event of type LOCATION_CHANGE that carries the row and column a GraphPanel held before it
 * moved. Both values are fixed at construction and exposed through read-only getters.
 */
package sv.graph.event;

import sv.graph.GraphPanel;

/**
 * Indicates that the location of the GraphPanel has changed.
 * 
 * 
 */
public class GraphLocationChangeEvent extends GraphEvent {
	
	private static final long serialVersionUID = 1915186564172268204L;
	protected int 	prevRow;
	protected int	prevColumn;
	
	public GraphLocationChangeEvent(GraphPanel source, int _prevRow, int _prevColumn) {
		super(source, GraphEventType.LOCATION_CHANGE);	
		prevRow = _prevRow;
		prevColumn = _prevColumn;
	}
	
	public int getPrevRow() {
		return prevRow;
	}
	
	public int getPrevColumn() {
		return prevColumn;
	}

}
