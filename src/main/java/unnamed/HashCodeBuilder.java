/*
 * Accumulates a hash in the same way as List.hashCode: it starts at 1, and each added value
 * multiplies the running result by HASH_PRIME and adds the value's own hash.
 */
package unnamed;

public class HashCodeBuilder {
    static int HASH_PRIME = 31;
    private int result = 1;

    public HashCodeBuilder addObject(Object obj) {
        // Null adds 0, so a null and an object whose hash is 0 give the same result.
        result = HASH_PRIME * result + (obj == null ? 0 : obj.hashCode());
        return this;
    }

    public int toHashCode() {
        return result;
    }

    public final HashCodeBuilder addBoolean(boolean flag) {
        // True adds 1 and false adds 0; for example, from the start value 1, addBoolean(true)
        // gives 31*1+1 = 32.
        result = HASH_PRIME * result + (flag ? 1 : 0);
        return this;
    }
}
