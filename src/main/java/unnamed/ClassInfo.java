/*
 * Holds a name and an extra value, both set once in the constructor; no getters.
 */
package unnamed;

/**
 * What ClassInfoFactory tells of an object: its simple class name and a second value it leaves null.
 */
public final class ClassInfo {
    private final String name;
    private final Object extra;

    public ClassInfo(String name, Object extra) {
        this.name = name;
        this.extra = extra;
    }
}
