/*
 * Orders Entity objects by name in String's natural, case-sensitive order; SharePermissions uses
 * it to sort its entities after parsing.
 */
package com.rendavan.annotation;

import java.util.Comparator;

/**
 * Sort a list of users by name
 */
final class EntityComparator implements Comparator {

    final SharePermissions shares;

    EntityComparator(SharePermissions sharepermissions)
    {
        super();
        shares = sharepermissions;
    }

    @Override
    public final int compare(Object obj1, Object obj2)
    {
        Entity sk1 = (Entity)obj1;
        Entity sk2 = (Entity)obj2;
        return sk1.getName().compareTo(sk2.getName());
    }
}
