package sv.graph;

import java.io.Serializable;

/**
 * An indexed graph built from 3-D data (frame x y x x) that can be rebuilt as another such graph
 * from its State (see Fx3D.to). Implementors extend Fxi and have a public constructor taking a
 * State.
 */
public interface Animated3D {

    State get3DState();

    int getGraphType();

    Animated3D newGraphFrom(Animated3D g);

    /**
     * The data a 3-D graph was built from: data[i][j][k] is the value at x[k], y[j] in frame
     * index[i]. The axis labels are filled in by the graph that hands the state on.
     */
    static class State implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;

        private float[][][] data;

        private float[] x, y, index;

        public String xLabel, yLabel;

        public State(String name, float[][][] data, float[] x, float[] y, float[] index) {
            this.name = name;
            this.data = data;
            this.x = x;
            this.y = y;
            this.index = index;
        }

        public String name() {
            return name;
        }

        public float[][][] data() {
            return data;
        }

        public float[] x() {
            return x;
        }

        public float[] y() {
            return y;
        }

        public float[] index() {
            return index;
        }
    }
}
