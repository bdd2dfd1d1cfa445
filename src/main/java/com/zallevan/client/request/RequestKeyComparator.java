/*
 * Orders request keys by case-sensitive natural String order; only the two keys affect the result.
 */
package com.zallevan.client.request;

import java.util.Comparator;

class RequestKeyComparator implements Comparator<String> {
    final IRequest request;

    RequestKeyComparator(IRequest request) {
        this.request = request;
    }

    @Override
    public int compare(String k1, String k2) {
        return k1.compareTo(k2);
    }
}
