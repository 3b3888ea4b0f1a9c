package com.priroto.nightmode_protecteyes.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The support rows of the main screen: feedback mail, sharing and the store pages.
 */
public class SupportAction {

    private Activity activity;

    public SupportAction(Activity activity) {
        this.activity = activity;
    }

    // An e-mail to write, its subject naming the app by its label.
    public void sendFeedBack() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        activity.startActivity(intent);
    }

    public void shareApplication(String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    // The store's list of the publisher's apps.
    public void moreApplication() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:priroto")));
    }

    public void searchOnMarket(String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
