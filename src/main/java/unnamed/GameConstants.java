package unnamed;

/**
 * Marks the loaders of level data.
 */
public interface GameConstants {
}
