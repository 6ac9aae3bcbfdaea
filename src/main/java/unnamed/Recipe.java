package unnamed;

/**
 * A combination recipe as the forge screen reads it: ingredients holds three ingredient
 * kind/variant pairs (-1 = none), result the kind and variant it makes. Crate (kind 18) fills both.
 */
public abstract class Recipe extends Item {
    public byte[] result = new byte[]{-1, -1};
    public byte[] ingredients = new byte[]{-1, -1, -1, -1, -1, -1};

    protected Recipe(byte kind, byte variant) {
        super(kind, variant);
    }
}
