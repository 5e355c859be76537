package com.mivorio.dev86290.app252483;

import android.view.View;

/**
 * Stand-in for the LeadBolt ad network banner (no ad SDK is on the classpath): a plain framework
 * one-line layout that goes into the R.id.ad_stub ViewStub and is shown as it is, with no ad.
 */
final class LeadBoltNetwork extends SlidingBanner
{
    @Override
    protected int getStubId()
    {
        return R.id.ad_stub;
    }

    @Override
    protected int getLayoutId()
    {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    protected boolean isEnabled()
    {
        return true;
    }

    @Override
    protected boolean bindView(View view)
    {
        view.setVisibility(View.VISIBLE);
        return true;
    }
}
