/*
 * Immutable encoding identified only by its name, created through of(), which rejects null with
 * NullPointerException.
 */
package unnamed;

public final class Encoding {
    private final String name;

    private Encoding(final String name) {
        if (name == null) {
            throw new NullPointerException("name is null");
        } else {
            this.name = name;
        }
    }

    public static Encoding of(final String name) {
        return new Encoding(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof Encoding) {
            Encoding that = (Encoding) o;
            // String.equals is case-sensitive, so "UTF-8" and "utf-8" are different encodings.
            return name.equals(that.name);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        // The hash is 1 multiplied by 1000003, then XORed with the name's hash, so equal names
        // give equal hashes.
        h$ ^= name.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "Encoding{name=\"" + name + "\"}";
    }
}
