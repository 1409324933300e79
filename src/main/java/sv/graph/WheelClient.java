package sv.graph;

/**
 * Receives the motion of a Wheel.
 */
public interface WheelClient {

    /**
     * The wheel was dragged by deltaAngle degrees since the last call.
     */
    void onWheelMotion(Wheel wheel, int deltaAngle);

    /**
     * The wheel was double-clicked: go back to the default angle.
     */
    void onWheelReset(Wheel wheel);

    /**
     * The wheel was released.
     */
    void onWheelStopMotion(Wheel wheel);
}
