package weldator.com.advancesmsapp.utils;

import java.util.TreeSet;

/**
 * A set of strings that ignores case, so "a" and "A" are one element.
 */
public class CastInsensitiveSet extends TreeSet<String> {
    public CastInsensitiveSet() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
