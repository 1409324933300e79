package sv.graph.event;

/**
 * Possible values that signal the type of event which has just occurred
 * on the F(x)
 * 
 *
 */
public enum FxEventType {
	AUTOSCALE,
	DATASET_HIGHLIGHTED,
	PRESENTATION_CHANGE,
	SCALE_EQUAL_XY,
	/**
	 * Sent as FxScaleStyleChangeEvent, which adds the scale and style values.
	 */
	SCALESTYLE_CHANGE,
	TRANSLATION,
	ZOOM
	// Space for additional events to be detected
}
