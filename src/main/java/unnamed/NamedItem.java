package unnamed;

/**
 * BaseItem that carries a name fixed at construction.
 */
public class NamedItem extends BaseItem {
    private final String name;

    public NamedItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
