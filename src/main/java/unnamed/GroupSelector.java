/*
 * Returns the name of the first group whose currency exactly equals the given one, case included;
 * otherwise it returns the first group's name, and null for a null or empty list.
 */
package unnamed;

import java.util.List;

import net.syronix.metatrader5.types.ServerLabelInfo;

/**
 * Picks the group a demo account is opened in: the first in the deposit currency, else the first.
 */
public class GroupSelector {
    public String select(List<ServerLabelInfo.Group> groups, String currency, String country) {
        if (groups == null || groups.isEmpty())
            return null;
        for (ServerLabelInfo.Group group : groups)
            if (group.currency != null && group.currency.equals(currency))
                return group.name;
        return groups.get(0).name;
    }
}
