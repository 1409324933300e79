package sv.graph;

import java.io.Serializable;

/**
 * Holds the camera angles of a 3-D graph, in degrees: the rotation about the vertical axis and the
 * elevation above the floor. View does the projection itself.
 */
public class Projector implements Serializable {

    private static final long serialVersionUID = 1L;

    private float rotationAngle;

    private float elevationAngle;

    public Projector(float rotationAngle, float elevationAngle) {
        this.rotationAngle = rotationAngle;
        this.elevationAngle = elevationAngle;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    public float getElevationAngle() {
        return elevationAngle;
    }

    public void setElevationAngle(float elevationAngle) {
        this.elevationAngle = elevationAngle;
    }
}
