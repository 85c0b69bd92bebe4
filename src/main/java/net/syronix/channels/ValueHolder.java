/*
 * Holds one mutable String for ValueProvider; it is null until setValue runs.
 */
package net.syronix.channels;

public class ValueHolder implements ValueProvider {

    private String value;

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }
}
