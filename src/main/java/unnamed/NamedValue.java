/*
 * Holds a mutable name, and its self field points back at the instance from construction onward.
 */
package unnamed;

public class NamedValue {
    private String name = null;
    protected NamedValue self = null;

    public NamedValue(String name) {
        this.self = this;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    protected final void setName(String name) {
        this.name = name;
    }
}
