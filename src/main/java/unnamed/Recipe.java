package unnamed;

/**
 * A combination recipe as the forge screen reads it: contents holds three ingredient kind/variant
 * pairs (-1 = none), code the kind and variant of the result. Crate (kind 18) fills both.
 */
public abstract class Recipe extends Item {
    public byte[] contents;
    public byte[] code;

    protected Recipe(byte kind, byte variant) {
        super(kind, variant);
    }
}
