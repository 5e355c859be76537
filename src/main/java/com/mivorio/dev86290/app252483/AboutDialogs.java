/*
 * Builds the About dialog and keeps its analytics notice current. createAboutDialog inflates the
 * about layout in a themed context and fills in the version line and a clickable developer link.
 * It hides the brand views and shows the analytics notice only when Analytics requires it. It then
 * logs a shown event and returns an AlertDialog with one OK button. updateAnalyticsNotice
 * re-checks that notice on a dialog that is already built, and getAppVersion supplies the version
 * text from the package manager.
 */
package com.mivorio.dev86290.app252483;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs
{

    static AlertDialog createAboutDialog(Context context)
    {
        String title = String.format("About %s", context.getString(R.string.app_name));
        // Inflating through the themed wrapper makes both the layout and the builder below use
        // R.style.AboutDialog, while string lookups still go through the plain context.
        ContextThemeWrapper themed = new ContextThemeWrapper(context, R.style.AboutDialog);
        View layout = View.inflate(themed, R.layout.about_dialog, null);
        TextView version = (TextView)layout.findViewById(R.id.app_version);
        // Each view lookup is null-checked, so a layout that lacks one of these views still
        // produces a dialog.
        if(version != null)
            version.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        TextView developer = (TextView)layout.findViewById(R.id.app_developer);
        if(developer != null)
        {
            // Without LinkMovementMethod the anchors that Html.fromHtml produces would render but
            // would not respond to taps.
            developer.setMovementMethod(LinkMovementMethod.getInstance());
            developer.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
            developer.setVisibility(View.VISIBLE);
        }
        View sep = layout.findViewById(R.id.about_separator);
        if(sep != null)
            sep.setVisibility(View.VISIBLE);
        // The about_mivorio, logo and banner views are always hidden, while the developer link and
        // separator are always shown.
        View drmy = layout.findViewById(R.id.about_mivorio);
        if(drmy != null)
            drmy.setVisibility(View.GONE);
        View logo = layout.findViewById(R.id.mivorio_logo);
        if(logo != null)
            logo.setVisibility(View.GONE);
        View banner = layout.findViewById(R.id.mivorio_banner);
        if(banner != null)
            banner.setVisibility(View.GONE);
        View ana = layout.findViewById(R.id.analytics_notice);
        if(ana != null)
            ana.setVisibility(Analytics.isNoticeRequired(context) ? View.VISIBLE : View.GONE);
        // The event is logged on every call, so each newly built dialog counts as a new showing.
        Analytics.trackEvent("About Dialog", "Shown", null);
        // The OK button has no listener of its own, because an AlertDialog button press dismisses
        // the dialog by itself.
        return (new android.app.AlertDialog.Builder(themed)).setTitle(title).setView(layout).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    static void updateAnalyticsNotice(Dialog dialog)
    {
        // Nothing is done while analytics is disabled, so the notice keeps the visibility chosen
        // when the dialog was created.
        if(Analytics.isEnabled())
        {
            View ana = dialog.findViewById(R.id.analytics_notice);
            if(ana != null)
                ana.setVisibility(Analytics.isNoticeRequired(dialog.getContext()) ? View.VISIBLE : View.GONE);
        }
    }

    private static String getAppVersion(Context context)
    {
        // If the package lookup fails, the version stays an empty string and the version line is
        // formatted with no number.
        String s = "";
        try
        {
            // Flag 128 is PackageManager.GET_META_DATA, and only versionName is read from the
            // result.
            s = context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
        }
        catch(PackageManager.NameNotFoundException namenotfoundexception)
        {
        }
        return s;
    }
}
