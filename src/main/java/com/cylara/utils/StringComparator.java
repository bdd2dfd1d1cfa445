/*
 * Orders strings by String.compareTo, by UTF-16 code unit; a null on either side throws.
 */
package com.cylara.utils;

import java.util.Comparator;

final class StringComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
    }
}
