package sv.graph;

/**
 * Thrown when there is not enough memory to build a graph's drawing structures. It is unchecked,
 * so the builders need not declare it.
 */
public class ElVisMemoryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ElVisMemoryException(String message) {
        super(message);
    }
}
