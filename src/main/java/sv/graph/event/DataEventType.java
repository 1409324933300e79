package sv.graph.event;

/**
 * Possible values that signal the type of data event which has just occurred.
 * 
 *
 */
public enum DataEventType {
	/**
	 * This is the only constant, so a DataEvent's type is either this or null.
	 */
	ELEVATION_CHANGE
	// Space for additional events to be detected
}
