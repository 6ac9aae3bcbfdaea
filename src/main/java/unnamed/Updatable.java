package unnamed;

/**
 * Marks the classes whose static tables are filled while a level loads.
 */
public interface Updatable {
}
