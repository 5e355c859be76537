/*
 * Shared action bar wiring for the app's activities, driven by two parallel string arrays.
 * activity_classes holds class names relative to the package, and activity_titles holds the
 * matching titles at the same indexes. indexOfActivity finds the current activity's slot,
 * getActivityTitle and setupNavigationList use that slot for the title and the drop-down list, and
 * findActivityClass turns a name back into a full class name. inflateMenu and handleMenuItem
 * supply the options menu. Its home entry loads activity_launcher_name by reflection to build an
 * intent back to the launcher activity.
 */
package com.mivorio.dev86290.app252483;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import junit.framework.Assert;

final class ActionBarHelper
{
    /**
     * Returns null when the launcher name resource is empty, when the class cannot be loaded, when
     * it is not an Activity subclass, or when it is the calling activity itself. The home button
     * therefore never restarts the screen it is on.
     */
    private static Intent createLauncherIntent(Context context)
    {
        Intent intent = null;
        String pkg = context.getPackageName();
        String clsName = context.getClass().getName();
        String launcher = context.getResources().getString(R.string.activity_launcher_name);
        if(!launcher.equals(""))
        {
            // The resource holds a name relative to the package; for example, package com.a and
            // name Main give com.a.Main.
            String launcherClass = pkg + "." + launcher;
            try
            {
                Class<Activity> activityType = Activity.class;
                Class launcherType = Class.forName(launcherClass);
                if(activityType.isAssignableFrom(launcherType) && !clsName.equals(launcherType.getName()))
                {
                    intent = new Intent(context, launcherType);
                    // Activities above an existing launcher instance are finished.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }
            catch(ClassNotFoundException cnfex)
            {
                // A missing class is only logged, and the method then returns null.
                cnfex.printStackTrace();
            }
        }
        return intent;
    }

    /**
     * A null bar is ignored. Otherwise the home icon is shown and clickable, any custom view is
     * hidden, and title display follows titleEnabled.
     */
    static void configureHomeButton(ActionBar actionbar, boolean titleEnabled)
    {
        if(actionbar != null)
        {
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setHomeButtonEnabled(true);
            actionbar.setDisplayShowCustomEnabled(false);
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setDisplayShowTitleEnabled(titleEnabled);
        }
    }

    /**
     * Matching ignores case, and the last matching entry wins. The result keeps the array's own
     * spelling with the package prefix added, and it is an empty string when nothing matches.
     */
    static String findActivityClass(Context context, String activityName)
    {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        String activityClassArray[] = res.getStringArray(R.array.activity_classes);
        String activity = "";
        String prefix = pkg + ".";
        Object entries[] = activityClassArray;
        int count = entries.length;
        for(int i = 0; i < count; i++)
        {
            String activityClass = (String)entries[i];
            if(activityName.equalsIgnoreCase(activityClass))
                activity = prefix + activityClass;
        }

        return activity;
    }

    static String getActivityTitle(Context context, int idx)
    {
        Resources res = context.getResources();
        String titleArray[] = res.getStringArray(R.array.activity_titles);
        String title;
        // Out-of-range indexes, including the -1 that indexOfActivity returns, yield an empty
        // title instead of an exception.
        if(titleArray != null && idx >= 0 && idx < titleArray.length)
            title = titleArray[idx];
        else
            title = "";
        return title;
    }

    /**
     * Compares the context's full class name with the package plus each entry. For package com.a,
     * entries {Main, List} and activity com.a.List, the result is 1; it is -1 when no entry
     * matches.
     */
    static int indexOfActivity(Context context)
    {
        Resources res = context.getResources();
        String activityClassArray[] = res.getStringArray(R.array.activity_classes);
        String contextClass = context.getClass().getName();
        String prefix = context.getPackageName() + ".";
        int index = 0;
        Object entries[] = activityClassArray;
        int count = entries.length;
        for(int i = 0; i < count; i++)
        {
            String activity = (String)entries[i];
            if(contextClass.equals(prefix + activity))
                return index;
            else
                index++;
        }

        return -1;
    }

    static void inflateMenu(MenuInflater inflater, Menu menu)
    {
        // Both menu resources are inflated into the same Menu.
        inflater.inflate(R.menu.mivorio_preferences_options_menu, menu);
        inflater.inflate(R.menu.default_options_menu, menu);
    }

    /**
     * Returns true when the item was handled. It returns false for unknown ids, and for home when
     * no launcher intent could be built.
     */
    static boolean handleMenuItem(Activity activity, MenuItem item)
    {
        boolean success = true;
        switch(item.getItemId())
        {
        case android.R.id.home: 
            Intent intent = createLauncherIntent(activity);
            if(intent != null)
            {
                activity.startActivity(intent);
                break;
            }
            success = false;
            break;

        case R.id.about: 
            // Asks the activity to show its managed dialog with id 0, which the activity creates
            // in onCreateDialog.
            activity.showDialog(0);
            break;

        case R.id.preferences: 
            Intent i = new Intent(activity, MivorioPreferencesActivity.class);
            // CLEAR_TOP finishes the activities stacked above an existing preferences instance
            // instead of adding a second instance.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
            break;

        default:
            success = false;
            break;
        }
        return success;
    }

    static void selectNavigationItem(ActionBar actionbar, int item)
    {
        if(actionbar != null)
            actionbar.setSelectedNavigationItem(item);
    }

    static void setBarTitle(ActionBar actionBar, String title)
    {
        if(actionBar != null)
            actionBar.setTitle(title);
    }

    static void setupNavigationList(ActionBar actionbar, int position)
    {
        // A negative position fails the JUnit assertion with an AssertionFailedError, which is
        // raised whatever the build type.
        Assert.assertTrue(position >= 0);
        if(actionbar != null)
        {
            // The bar's themed context makes the drop-down items match the action bar theme.
            Context themedContext = actionbar.getThemedContext();
            ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(themedContext, R.array.activity_titles, R.layout.sherlock_spinner_dropdown_item);
            list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
            // Mode 1 is ActionBar.NAVIGATION_MODE_LIST, which shows the adapter as a drop-down
            // list in the bar.
            actionbar.setNavigationMode(1);
            // The list reads the same activity_titles array that getActivityTitle uses, so list
            // positions line up with activity_classes indexes. The listener receives the themed
            // context, the starting position and the bar.
            actionbar.setListNavigationCallbacks(list, new ActivityNavigationListener(themedContext, position, actionbar));
        }
    }
}
