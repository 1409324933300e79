package sv.graph;

/**
 * A Cloneable whose clone() is public and returns the implementing type, so callers need no cast.
 * It extends Cloneable, so Object.clone() works for every implementor.
 */
public interface GenericCloneable<T> extends Cloneable {
    T clone();
}
