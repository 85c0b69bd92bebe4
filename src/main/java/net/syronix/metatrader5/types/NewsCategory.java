/*
 * A news category with a name, an item count and a visibility flag. Only name and count are kept
 * for reflective filling.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

@Keep
public class NewsCategory {
    @Keep public String name;
    @Keep public int count;

    public boolean isVisible;

    /**
     * Leaves name null; equals on such an instance throws NullPointerException, because equals
     * calls name.equals.
     */
    public NewsCategory() {
        this.count = 0;
        this.isVisible = false;
    }

    /**
     * @param o NewsCategory
     * @return true if each object has the same name
     */
    @Override
    public boolean equals(Object o) {
        // Compares names only, so two categories with different counts or visibility are equal.
        // Any non-NewsCategory object gives false.
        if (o instanceof NewsCategory) {
            NewsCategory r = (NewsCategory)o;
            return name.equals(r.name);
        }
        return false;
    }

    @Keep
    public NewsCategory(String name, int count, boolean visible) {
        this.name = name;
        this.count = count;
        this.isVisible = visible;
    }
}
