/*
 * Wraps the default SharedPreferences as a process-wide singleton. initSettings must run before
 * getInstance, which returns null until then, and each call to initSettings replaces the instance.
 * Counts and the speech rate are stored as strings and parsed on every read, while flags, the
 * color and the counters use boolean and int entries. Each setter writes through the one shared
 * editor and applies the change at once.
 */
package com.fendetec.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

public class SettingsHelper {
    private static final String FIRST_START = "firstStart";
    public static final String MAIN_COLOR = "mainColor";
    public static final String RESET_LEARNING_OUTCOMES = "resetLearningOutcomes";
    public static final String NUM_WORD_SIM_STUDY = "numberWordSimultaneousStudy";
    public static final String NUM_CORRECT_ANSWERS = "numberCorrectAnswers";
    public static final String MARK_FEW_WORDS_LEARNED = "markFewWordsLearned";
    public static final String AUTO_ARTICULATE_WORDS = "autoArticulateWords";

    public static final String ANSWER_IS_INCORRECT = "answerIsIncorrect";
    public static final String LAST_LEARNED_COUNT = "lastLearnedCount";
    public static final String SHOW_RATING = "showRating";
    public static final String RATING_NEXT_COUNT = "ratingNextCount";

    public static final String COLOR_DESIGN = "colorDesign";
    public static final String FONT_SIZE = "fontSize";
    public static final String SPEECH_RATE = "speedReadingText";
    public static final String SPEECH_COUNTRY  = "speechCountry";

    public static final String DISABLE_ADS = "disableAds";

    public static final String PROBLEM_WITH_VOICE = "problemsWithVoice";
    public static final String FEEDBACK = "feedback";

    private SharedPreferences mSharedPreferences;
    /**
     * One editor reused by every setter; apply commits its pending change asynchronously.
     */
    private SharedPreferences.Editor mEditor;
    private static SettingsHelper mInstance = null;

    public static void initSettings(Context context) {
        mInstance = new SettingsHelper(context);
    }

    public static synchronized SettingsHelper getInstance() {
        return mInstance;
    }

    /**
     * While the first-start flag is unset or true, each construction seeds 25 words studied at
     * once, 5 correct answers and an empty mark-few-words value. The seeding repeats on every
     * construction until setFirstStart(false) has been stored.
     */
    private SettingsHelper(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mSharedPreferences.edit();
        if(isFirstStart()) {
            setNumWordSimStudy("25");
            setNumCorrectAnswers("5");
            setMarkFewWordsLearned("");
        }
    }

    public void setFirstStart(boolean firstStart) {
        mEditor.putBoolean(FIRST_START, firstStart);
        mEditor.apply();
    }

    public boolean isFirstStart() {
        return mSharedPreferences.getBoolean(FIRST_START, true);
    }

    public void setNumWordSimStudy(String val) {
        mEditor.putString(NUM_WORD_SIM_STUDY, val);
        mEditor.apply();
    }

    /**
     * Parses the stored string, giving 25 when nothing is stored; a value that is not an integer
     * throws NumberFormatException.
     */
    public int getNumWordSimStudy() {
        return Integer.valueOf(mSharedPreferences.getString(NUM_WORD_SIM_STUDY, "25"));
    }

    public void setNumCorrectAnswers(String val) {
        mEditor.putString(NUM_CORRECT_ANSWERS, val);
        mEditor.apply();
    }

    public int getNumCorrectAnswers() {
        // Parses the stored string the same way as getNumWordSimStudy, defaulting to 5.
        return Integer.valueOf(mSharedPreferences.getString(NUM_CORRECT_ANSWERS, "5"));
    }

    public void setMarkFewWordsLearned(String val) {
        mEditor.putString(MARK_FEW_WORDS_LEARNED, val);
        mEditor.apply();
    }

    public boolean getAnswerIsIncorrect() {
        return mSharedPreferences.getBoolean(ANSWER_IS_INCORRECT, false);
    }

    public void setLastLearnedCount(int count) {
        mEditor.putInt(LAST_LEARNED_COUNT, count);
        mEditor.apply();
    }

    public int getLastLearnedCount() {
        return mSharedPreferences.getInt(LAST_LEARNED_COUNT, 0);
    }

    public void setMainColor(int color) {
        mEditor.putInt(MAIN_COLOR, color);
        mEditor.apply();
    }

    public int getMainColor() {
        return mSharedPreferences.getInt(MAIN_COLOR, 0xFF4286F5);
    }

    public void setShowRating(boolean show) {
        mEditor.putBoolean(SHOW_RATING, show);
        mEditor.apply();
    }

    public boolean isShowRating() {
        return mSharedPreferences.getBoolean(SHOW_RATING, true);
    }

    public void setRatingNextCount(int count) {
        mEditor.putInt(RATING_NEXT_COUNT, count);
        mEditor.apply();
    }

    /**
     * Returns the stored count, falling back to 45 when none is stored.
     */
    public int getRatingNextCount() {
        int ratingNextCount;
        if("es".equals("ru")) {
            ratingNextCount = 65;
        } else {
            ratingNextCount = 45;
        }
        return mSharedPreferences.getInt(RATING_NEXT_COUNT, ratingNextCount);
    }

    public boolean isAutoArticulateWords() {
        return mSharedPreferences.getBoolean(AUTO_ARTICULATE_WORDS, false);
    }

    public String getFontSize() {
        return mSharedPreferences.getString(FONT_SIZE, "10");
    }

    public float getSpeechRate() {
        // Parses the stored string as a float, giving 1.0 when unset; a non-numeric value throws
        // NumberFormatException.
        return Float.valueOf(mSharedPreferences.getString(SPEECH_RATE, "1.0"));
    }

    public Locale getSpeechLocale() {
        // The language is always English; only the country comes from settings, defaulting to AU.
        String country = mSharedPreferences.getString(SPEECH_COUNTRY, "AU");
        return new Locale("en", country);
    }

    /**
     * Only the last learned count is reset; all other settings are kept.
     */
    public void clear() {
        setLastLearnedCount(0);
    }
}
