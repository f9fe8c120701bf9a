// Stand-in: ConvenientBanner's holder factory (not served by any registry); the member that CBPageAdapter calls.
package com.bigkoo.convenientbanner.holder;

/** Makes a new Holder for each banner page. */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
