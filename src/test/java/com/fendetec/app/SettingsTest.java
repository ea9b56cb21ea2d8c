/*
 * Settings tests: each opens the settings screen from the main screen's menu, changes a preference
 * through its listener as the framework would, and checks the effect on the stored settings, the
 * database or the main screen once the result comes back. Background tasks run through an executor
 * the test controls, either inline or held for later.
 */
package com.fendetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.fendetec.app.activity.MainActivity;
import com.fendetec.app.activity.SettingsActivity;
import com.fendetec.app.fragment.SettingsFragment;
import com.fendetec.app.model.Question;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends AppTest {
  private ActivityController<SettingsActivity> controller;
  private SettingsActivity screen;
  private SettingsFragment fragment;
  private Intent request;

  /** Opens the settings from the main screen's menu. */
  private void openSettings() {
    launch("25", "5", 0);
    // Menu item 0 is the single settings entry; its intent is kept so the result can be paired
    // with the request.
    shadowOf(main).clickMenuItem(0);
    request = started();
    // Pausing the main screen matches the real hand-over to the settings screen.
    mainController.pause();
    controller = Robolectric.buildActivity(SettingsActivity.class, request).setup();
    screen = controller.get();
    fragment = (SettingsFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
  }

  /** Hands the settings' result back to the main screen, which then resumes. */
  private void closeSettings() {
    controller.pause().stop().destroy();
    // The settings screen's own result code, RESULT_CANCELED unless a change set RESULT_OK, is
    // delivered before the main screen resumes.
    shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), null);
    mainController.resume();
    idle();
  }

  private Preference pref(String key) {
    return fragment.findPreference(key);
  }

  /** Changes a preference the way the framework does: the listener first, then the stored value. */
  private boolean change(String key, Object value) {
    Preference p = pref(key);
    // A listener returning false vetoes the change, and the stored value is left as it was.
    if (!p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) return false;
    if (p instanceof EditTextPreference) ((EditTextPreference) p).setText((String) value);
    if (p instanceof ListPreference) ((ListPreference) p).setValue((String) value);
    if (p instanceof CheckBoxPreference) ((CheckBoxPreference) p).setChecked((Boolean) value);
    idle();
    return true;
  }

  private void click(String key) {
    pref(key).performClick(fragment.getPreferenceScreen());
    idle();
  }

  private int inStudySet() {
    int count = 0;
    for (Question q : db.getAllData()) if ("1".equals(q.getShow())) count++;
    return count;
  }

  private Fragment quiz() {
    return main.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  @Test public void wordsStudiedAtOnceRebuildsSetAndRestartsQuiz() {
    openSettings();
    assertEquals("25", pref("numberWordSimultaneousStudy").getSummary());
    // Zero, an empty string and a lone dot are each refused, and none of them sets a result.
    for (String refused : new String[]{"0", "", "."}) {
      assertFalse(refused, change("numberWordSimultaneousStudy", refused));
    }
    assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    assertTrue(change("numberWordSimultaneousStudy", "10"));
    assertEquals("10", pref("numberWordSimultaneousStudy").getSummary());
    assertEquals(10, settings.getNumWordSimStudy());
    // The accepted 10 rebuilds the study set at once to 10 rows.
    assertEquals(10, inStudySet());
    Fragment before = quiz();
    closeSettings();
    // Coming back with RESULT_OK replaces the quiz with a new fragment that starts again at house.
    assertNotSame(before, quiz());
    assertEquals("house", text(R.id.tvWord));
  }

  @Test public void correctAnswersNeededRefusesZero() {
    openSettings();
    assertFalse(change("numberCorrectAnswers", "0"));
    assertTrue(change("numberCorrectAnswers", "3"));
    assertEquals("3", pref("numberCorrectAnswers").getSummary());
    assertEquals(3, settings.getNumCorrectAnswers());
  }

  @Test public void markFirstWordsLearnedShowsProgressAndQuizFollows() {
    // Tasks run inline on the calling thread, so all of the marking is done by the time change
    // returns.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    openSettings();
    change("markFewWordsLearned", "10");
    ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
    assertEquals(10, progress.getMax());
    // Max and progress of 10 both come from the last progress report.
    assertEquals(10, progress.getProgress());
    assertFalse(progress.isShowing());
    assertEquals(1, db.getQuestion(10).getLearned());
    assertEquals(0, db.getQuestion(11).getLearned());
    // Rows 1 to 10 are learned, and the 25-row set now runs from row 11 to row 35.
    assertEquals("1", db.getQuestion(35).getShow());
    closeSettings();
    assertEquals(subTitle(10), subtitle());
    // The quiz restarts on row 11, the first unlearned row.
    assertEquals(db.getQuestion(11).getWord(), text(R.id.tvWord));
  }

  @Test public void cancellingProgressStopsTaskAndKeepsRows() {
    List<Runnable> pending = new ArrayList<>();
    // Tasks are held in a list, so the dialog can be cancelled before the background work starts.
    ShadowPausedAsyncTask.overrideExecutor(pending::add);
    openSettings();
    change("markFewWordsLearned", "10");
    ShadowDialog.getLatestDialog().cancel();
    idle();
    // Running the held task after the cancel changes no rows, yet the activity still gets
    // RESULT_OK.
    pending.get(0).run();
    idle();
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertEquals(0, db.getCounts().getInt("learnedCount"));
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
  }

  @Test public void wrongAnswerBehaviourSwitchesSummary() {
    openSettings();
    change("answerIsIncorrect", true);
    assertEquals(screen.getString(R.string.answer_is_incorrect_show_next_word), pref("answerIsIncorrect").getSummary());
    // The switch is stored, and the summary names the behaviour now chosen.
    assertTrue(settings.getAnswerIsIncorrect());
    change("answerIsIncorrect", false);
    assertEquals(screen.getString(R.string.answer_is_incorrect_show_translation), pref("answerIsIncorrect").getSummary());
  }

  @Test public void autoPronounceSpeaksEveryNewWord() {
    openSettings();
    click("autoArticulateWords");
    assertTrue(settings.isAutoArticulateWords());
    closeSettings();
    // After returning, know-word moves the quiz to dog, which is spoken without a tap.
    click(R.id.tvKnowWord);
    assertEquals("dog", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
  }

  @Test public void speechRateAndCountryReachTheEngine() {
    openSettings();
    // Both listeners return false, so change never sets the preference, yet the summary and the
    // engine still change: the listeners store the value themselves.
    assertFalse(change("speedReadingText", "1.3"));
    assertEquals("Rápida", pref("speedReadingText").getSummary());
    assertFalse(change("speechCountry", "GB"));
    assertEquals("Reino Unido", pref("speechCountry").getSummary());
    closeSettings();
    TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
    shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    assertEquals(new Locale("en", "GB"), shadowOf(tts).getCurrentLanguage());
    android.os.Bundle params = ReflectionHelpers.getField(tts, "mParams");
    // The engine keeps the rate as a percentage, so 1.3 becomes 130.
    assertEquals(130, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
  }

  /** At density 1.5 the 18sp base stays 18 before the offset. */
  @Config(qualifiers = "hdpi")
  @Test public void fontSizeOffsetsAnswerText() {
    openSettings();
    change("fontSize", "14");
    assertEquals("14", pref("fontSize").getSummary());
    closeSettings();
    // 22 sp at density 1.5 gives 33 px.
    assertEquals(22 * 1.5f, ((TextView) view(R.id.tvAnswer1)).getTextSize(), 0.01f);
  }

  @Test public void colourPickedInDialogRecoloursActionBar() {
    openSettings();
    click("colorDesign");
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    View wheel = ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
    // A tap near the right edge of the wheel at half its height picks the colour checked below,
    // hue 0 at saturation and value 0.8.
    float x = wheel.getWidth() * 0.95f;
    float y = wheel.getHeight() / 2f;
    wheel.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    int red = Color.HSVToColor(new float[]{0f, 0.8f, 0.8f});
    assertEquals(red, settings.getMainColor());
    View bar = screen.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
    // The settings screen's own bar takes the new colour without the screen being reopened.
    assertEquals(red, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
  }

  @Test public void resetLearningAsksFirstThenClearsProgress() {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    openSettings();
    change("markFewWordsLearned", "5");
    Question outsideSet = db.getQuestion(40);
    outsideSet.setCorrectAnswers(3);
    // After marking 5 the set runs from row 6 to row 30, so row 40 lies outside it and its count
    // checks that the reset reaches rows outside the set.
    db.updateQuestion(outsideSet);
    settings.setLastLearnedCount(50);
    click("resetLearningOutcomes");
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The confirmation cannot be cancelled, so it has to be answered with one of its buttons.
    assertFalse(shadowOf(dialog).isCancelable());
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    // Declining leaves the 5 learned rows untouched.
    assertEquals(5, db.getCounts().getInt("learnedCount"));
    click("resetLearningOutcomes");
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(0, db.getCounts().getInt("learnedCount"));
    assertEquals(0, db.getQuestion(40).getCorrectAnswers());
    assertEquals(0, settings.getLastLearnedCount());
    assertEquals(25, inStudySet());
    // The reset clears learning, answer counts and the milestone, and rebuilds the set of 25
    // starting from row 1.
    assertEquals("1", db.getQuestion(1).getShow());
  }

  @Test public void disableAdsBuysNothingButRecordedPurchaseRemovesAd() {
    openSettings();
    // Clicking disableAds records no purchase here, so a new main screen still shows the ad.
    click("disableAds");
    main = Robolectric.setupActivity(MainActivity.class);
    assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());
    // With a recorded off_ads purchase, a new main screen starts without the ad.
    BillingClient.setPurchasesForTest("off_ads");
    try {
      main = Robolectric.setupActivity(MainActivity.class);
      assertEquals(View.GONE, view(R.id.adView).getVisibility());
    } finally {
      // Clearing the recorded purchases keeps the ad state from leaking into other tests.
      BillingClient.setPurchasesForTest();
    }
  }

  @Test public void voiceHelpLinksToSpeechEngine() {
    openSettings();
    click("problemsWithVoice");
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The dialog text sits in a scroll view inside the custom panel.
    TextView text = (TextView) ((ScrollView) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).getChildAt(0);
    Spanned spanned = (Spanned) text.getText();
    ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
    assertEquals(screen.getString(R.string.problem_with_voice_clickable_text),
        spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
    // The first link covers the clickable text and opens the speech engine's store page.
    links[0].onClick(text);
    assertEquals("https://play.google.com/store/apps/details?id=com.google.android.tts", started().getDataString());
  }

  @Test public void feedbackOpensEmailToSupport() {
    openSettings();
    click("feedback");
    Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("mailto:support@mail.example", mail.getDataString());
    // Unlike the bug report, the feedback subject holds only the app name and the version.
    assertEquals(screen.getString(R.string.app_name) + " 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
  }
}
