package sv.graph;

/**
 * Static helpers for cloning fields that may not have been created.
 */
public class Cloner {

    /**
     * Returns a clone of o, or null if o is null.
     */
    public static <T extends GenericCloneable<T>> T cloneIfNotNull(T o) {
        return (o == null ? null : o.clone());
    }
}
