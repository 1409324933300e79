package sv.graph;

/**
 * Indexed graph of the "Monitor SWIM" window, filled from a polled URL. GraphPanel shows it as an Fxi
 * (graph type 2).
 */
public class FxiMonitor extends Fxi {
    private static final long serialVersionUID = -2785106324183366402L;

    public FxiMonitor(String n) {
        super(n);
    }
}
