/*
 * Sets an engine's language and rate from the stored settings, checks for an installed speech
 * service and opens the speech engine's store page.
 */
package com.fendetec.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

/**
 * Speech engine helpers shared by the question and translation screens.
 */
public class TtsUtil {
    private static final String TTS_STORE_PAGE = "https://play.google.com/store/apps/details?id=com.google.android.tts";

    public static void init(TextToSpeech tts) {
        SettingsHelper settings = SettingsHelper.getInstance();
        // With the default settings the engine gets en-AU, and a rate of 1.3 shows up as 130 in
        // its parameters, as the tests check.
        tts.setLanguage(settings.getSpeechLocale());
        tts.setSpeechRate(settings.getSpeechRate());
    }

    public static boolean isInstalled(Context context) {
        Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        // True when any installed service answers the speech intent.
        return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }

    public static void installFromGooglePlay(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TTS_STORE_PAGE)));
    }
}
