/*
 * Opens a mail-app chooser addressed to the support address, with a subject built from the app
 * name and the installed version name.
 */
package com.fendetec.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fendetec.app.R;

public class ReportUtil {
    private static final String MAIL_TO = "mailto:";
    private static final String EMAIL_DEVELOPER = "support@mail.example";

    public static void sendEmail(Context context) {
        String subject = context.getString(R.string.app_name) + " " + getVersionApp(context);
        String message = context.getString(R.string.send_email);
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
        Intent mailSender = new Intent(Intent.ACTION_SENDTO, Uri.parse(MAIL_TO + EMAIL_DEVELOPER));
        mailSender.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(mailSender, message));
    }

    public static void reportBug(Context context, String word) {
        // The subject appends " es " and the word, so version 1.2 with the word casa gives a
        // subject ending in 1.2 es casa.
        String subject = context.getString(R.string.app_name) + " " + getVersionApp(context) + " es " + word;
        String message = context.getString(R.string.report_bug);
        Intent mailSender = new Intent(Intent.ACTION_SENDTO, Uri.parse(MAIL_TO + EMAIL_DEVELOPER));
        mailSender.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(mailSender, message));
    }

    /**
     * Returns the installed versionName, or an empty string when the package lookup fails, which
     * leaves the subject with a trailing space.
     */
    private static String getVersionApp(Context context) {
        String version = "";

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
}
