package sv.graph.event;

import sv.graph.Fx;

/**
 * Indicates that the axis scale and / or rendering style have changed.
 * 
 *
 */
public class FxScaleStyleChangeEvent extends FxEvent {
	
	private static final long serialVersionUID = -3439916444090522855L;
	protected int	scale;
	protected int	style;
	
    /**
     * The type is always SCALESTYLE_CHANGE; scale and style are stored as given, with no range
     * check.
     */
    public FxScaleStyleChangeEvent(Fx source, int _scale, int _style) {
        super(source, FxEventType.SCALESTYLE_CHANGE);
    	scale = _scale;
    	style = _style;
    }
    
    public int getScale() {
    	return scale;
    }
    
    public int getStyle() {
    	return style;
    }

}
