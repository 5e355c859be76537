package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

/**
 * Starts the screen chosen in the action bar's navigation list (an entry of
 * R.array.activity_classes); choosing the current screen does nothing.
 */
final class ActivityNavigationListener implements ActionBar.OnNavigationListener
{
    private final Context context;
    private final int position;
    private final ActionBar actionBar;

    ActivityNavigationListener(Context context, int position, ActionBar actionBar)
    {
        this.context = context;
        this.position = position;
        this.actionBar = actionBar;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId)
    {
        if(itemPosition == position)
            return false;
        String activityClass = context.getResources().getStringArray(R.array.activity_classes)[itemPosition];
        Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + activityClass);
        // As for the launcher intent in ActionBarHelper.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // The list goes back to this screen's entry, so it is right when the user returns.
        actionBar.setSelectedNavigationItem(position);
        return true;
    }
}
