/*
 * Named filter with no next filter whose process always returns false, so it accepts no frames.
 */
package com.cylara.acsdk.media;

public final class FakeFilter extends BaseComponent {

    public FakeFilter(int chainId) {
        super("FakeFilter", chainId, null);
    }

    @Override
    public boolean process(Object item) {
        return false;
    }
}
