package sv.graph.event;

/**
 * <p>Possible values that signal the type of event which has just occurred
 *	on a GraphPanel.</p>
 * 
 *
 */
public enum GraphEventType {
	DESELECTED,
	/**
	 * Fired as GraphFxEvent, which wraps the FxEvent raised on the panel's F(x).
	 */
	FXEVENT,
	KEY_PRESSED,
	LOCATION_CHANGE,
	SELECTED,
	SIZE_CHANGE
	// Space for additional events to be detected
}
