package sv.graph;

/**
 * Graph of y(x) datasets indexed by time. It is drawn and stepped like an Fxi; GraphPanel shows it as
 * graph type 3.
 */
public class Fxt extends Fxi {
    private static final long serialVersionUID = 3172644093513927731L;

    public Fxt(String n) {
        super(n);
    }
}
