package weldator.com.advancesmsapp.utils;

import java.util.TreeSet;

/**
 * A set of strings that ignores case, so "a" and "A" are one element.
 */
public class CaseInsensitiveSet extends TreeSet<String> {
    public CaseInsensitiveSet() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
