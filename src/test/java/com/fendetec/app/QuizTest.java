/*
 * Quiz tests from the main screen: first start, answering up to and past the threshold, the
 * translation, speech, bug report, milestone, rating and ad screens, batch cycling, touch reach
 * under real layout, the download helper and the database listing. All of them start through
 * launch except the first-start, download and database tests, which work on the fresh database.
 */
package com.fendetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendetec.app.activity.MainActivity;
import com.fendetec.app.dialog.ReportBugDialog;
import com.fendetec.app.fragment.InstructionFragment;
import com.fendetec.app.fragment.SuccessWordFragment;
import com.fendetec.app.fragment.TranslationFragment;
import com.fendetec.app.fragment.TtsFragment;
import com.fendetec.app.model.Question;
import com.fendetec.app.model.Word;
import com.fendetec.app.util.DownloadManagerUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class QuizTest extends AppTest {

  private Fragment shown() {
    // The fragment now filling the quiz container, which is the top of the back stack.
    return main.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  private String dialogMessage() {
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
  }

  @Test public void firstStartBuildsSetShowsInstructionThenFirstWord() {
    // There is no launch here, so the first-start flag is still set and the activity builds the
    // study set itself.
    main = Robolectric.setupActivity(MainActivity.class);
    idle();
    assertTrue(shown() instanceof InstructionFragment);
    assertFalse(settings.isFirstStart());
    int inSet = 0;
    for (Question q : db.getAllData()) if ("1".equals(q.getShow())) inSet++;
    assertEquals(25, inSet);
    // Closing the instruction pops it off the back stack and reveals the quiz on row 1.
    click(R.id.tvClose);
    assertEquals("house", text(R.id.tvWord));
    assertEquals("[haʊs]", text(R.id.tvTranscription));
    assertEquals(subTitle(0), subtitle());
  }

  @Test public void rightAnswersCountUpToThresholdThenWordIsLearned() {
    launch("1", "2", 0);
    Question q = current();
    HashSet<String> options = new HashSet<>();
    for (int id : AppTest.ANSWERS) options.add(text(id));
    assertEquals(new HashSet<>(Arrays.asList(q.getCorrect(), q.getIncorrect1(), q.getIncorrect2(),
        q.getIncorrect3(), q.getIncorrect4())), options);
    TextView right = option(true);
    // A second tap before the delay ends is not counted: the row still has only 1 correct answer
    // after the wait.
    right.performClick();
    right.performClick();
    assertEquals(R.drawable.answer_background_correct, shadowOf(right.getBackground()).getCreatedFromResId());
    assertEquals(0, db.getQuestion(q.getId()).getCorrectAnswers());
    waitSecond();
    assertEquals(1, db.getQuestion(q.getId()).getCorrectAnswers());
    // One right answer of the 2 needed keeps the same word on screen.
    assertEquals(q.getWord(), text(R.id.tvWord));
    answer(true);
    Question learned = db.getQuestion(q.getId());
    // The second right answer reaches 2, so the row is learned and leaves the set, row 2 joins it
    // and is shown next.
    assertEquals(1, learned.getLearned());
    assertEquals("0", learned.getShow());
    assertEquals("1", db.getQuestion(2).getShow());
    assertEquals("dog", text(R.id.tvWord));
    assertEquals(subTitle(1), subtitle());
  }

  @Test public void wrongAnswerOpensTranslationOrNextWordBySetting() {
    launch("25", "5", 0);
    TextView wrong = option(false);
    // With the default setting a wrong answer opens the translation of house.
    answer(false);
    assertEquals(R.drawable.answer_background_incorrect, shadowOf(wrong.getBackground()).getCreatedFromResId());
    assertTrue(shown() instanceof TranslationFragment);
    assertEquals("house", text(R.id.tvWord));

    // Back pops the translation, and the quiz moves on to dog.
    main.onBackPressed();
    idle();
    assertEquals("dog", text(R.id.tvWord));
    wrongAnswerShowsNextWord();
    // With the setting on, a wrong answer goes straight to cat and leaves dog's count at 0.
    answer(false);
    assertEquals("cat", text(R.id.tvWord));
    assertEquals(0, db.getQuestion(2).getCorrectAnswers());
  }

  @Test public void knowWordLearnsAtOnceAndSchedulesNextWord() {
    launch("25", "5", 0);
    click(R.id.tvKnowWord);
    assertEquals(1, db.getQuestion(1).getLearned());
    // Rows 1 to 25 formed the set, so learning row 1 brings in row 26.
    assertEquals("1", db.getQuestion(26).getShow());
    assertEquals("dog", text(R.id.tvWord));
    assertEquals(subTitle(1), subtitle());
  }

  @Test public void translationShowsWordAndClosesToNextWord() {
    launch("25", "5", 0);
    Question q = current();
    click(R.id.tvShowTranslation);
    TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
    assertEquals(q.getWord(), text(R.id.tvWord));
    assertEquals("[" + q.getTranscription() + "]", text(R.id.tvTranscription));
    assertEquals(q.getCorrect(), text(R.id.tvCorrect));
    // The translations are joined with line breaks, and tvLearn stays hidden for a word not yet
    // learned.
    assertEquals("casa\nhogar\nvivienda", text(R.id.tvTranslation));
    assertEquals(View.INVISIBLE, view(R.id.tvLearn).getVisibility());
    click(R.id.tvClose);
    // Closing shuts down the engine the translation screen created and returns to the quiz on its
    // next word.
    assertTrue(shadowOf(engine).isShutdown());
    assertEquals("dog", text(R.id.tvWord));
  }

  @Test public void resetOfLearnedWordClearsItsProgress() {
    launch("25", "5", 0);
    Question q = current();
    // The row is marked learned directly, bypassing the quiz, so the translation screen shows
    // tvLearn.
    q.setCorrectAnswers(5);
    q.setLearned(1);
    db.updateQuestion(q);
    click(R.id.tvShowTranslation);
    assertEquals(View.VISIBLE, view(R.id.tvLearn).getVisibility());
    // The subtitle is set to one learned word by hand, so that its drop back to zero can be seen.
    main.getSupportActionBar().setSubtitle(subTitle(1));
    click(R.id.tvLearn);
    Question reset = db.getQuestion(q.getId());
    assertEquals(0, reset.getLearned());
    assertEquals(0, reset.getCorrectAnswers());
    // The reset row has no show value at all, not "0", so it no longer counts as part of the set.
    assertNull(reset.getShow());
    assertEquals(subTitle(0), subtitle());
    assertEquals(View.INVISIBLE, view(R.id.tvLearn).getVisibility());
  }

  @Test public void pronounceSpeaksWithEngineAndOffersInstallWithout() {
    launch("25", "5", 0);
    click(R.id.ivPlayWord);
    assertTrue(shown() instanceof TtsFragment);
    // No speech service is registered yet, so the speech screen offers the install link.
    click(R.id.tvInstall);
    assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts"), started().getData());
    // Closing the speech screen keeps the same word, unlike closing the translation.
    click(R.id.tvClose);
    assertEquals("house", text(R.id.tvWord));

    ComponentName engine = new ComponentName("com.example.tts", "com.example.tts.Engine");
    // Registering a service for the speech intent makes TtsUtil.isInstalled return true.
    shadowOf(main.getPackageManager()).addServiceIfNotPresent(engine);
    shadowOf(main.getPackageManager()).addIntentFilterForService(engine,
        new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE));
    TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
    // The shadow engine never finishes its init by itself, so the test fires the listener.
    shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    click(R.id.ivPlayWord);
    assertEquals("house", shadowOf(tts).getLastSpokenText());
    assertEquals(new Locale("en", "AU"), shadowOf(tts).getCurrentLanguage());

    shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
    assertEquals(main.getString(R.string.err_init_tts), ShadowToast.getTextOfLatestToast());
    // Pausing the activity shuts the engine down.
    mainController.pause();
    assertTrue(shadowOf(tts).isShutdown());
  }

  @Test public void longPressOnWordReportsBugByEmail() {
    launch("25", "5", 0);
    view(R.id.tvWord).performLongClick();
    ReportBugDialog dialog = (ReportBugDialog) ShadowDialog.getLatestDialog();
    // The bug report goes out as a chooser around a mail intent whose subject holds the app name,
    // the version, the language code and the shown word.
    dialog.getButton(ReportBugDialog.BUTTON_POSITIVE).performClick();
    idle();
    Intent chooser = started();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("mailto:support@mail.example", mail.getDataString());
    assertEquals(main.getString(R.string.app_name) + " 1.0 es house", mail.getStringExtra(Intent.EXTRA_SUBJECT));
  }

  @Test public void milestoneShowsOncePerCountAndClosesAfterAd() {
    // Rows 1 to 49 are learned and one right answer is needed, so the next answer learns the 50th
    // word and opens the milestone screen.
    launch("1", "1", 49);
    answer(true);
    assertTrue(shown() instanceof SuccessWordFragment);
    assertTrue(text(R.id.tvSuccess).contains("50"));
    click(R.id.tvSuccess);
    // Closing the milestone reveals the quiz, now on row 51.
    assertEquals(51, current().getId());
    wrongAnswerShowsNextWord();
    answer(false);
    // An empty back stack after the next answer shows that the milestone did not open again, and
    // 50 is stored as the last milestone count.
    assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    assertEquals(50, settings.getLastLearnedCount());
  }

  @Test public void allWordsLearnedIsReported() {
    // Learning row 70 of 70 leaves nothing to learn, so the all-learned dialog appears with 70.
    launch("1", "1", 69);
    answer(true);
    assertEquals(main.getString(R.string.all_learned, 70), dialogMessage());
  }

  @Test public void ratingPromptAtThresholdOpensStorePage() {
    // The 45th learned word brings up the prompt and moves the stored next count 20 further, to
    // 65.
    launch("1", "1", 44);
    answer(true);
    assertEquals(main.getString(R.string.rate_app), dialogMessage());
    assertEquals(65, settings.getRatingNextCount());
    ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    // Agreeing opens the store page of this package and turns the prompt off.
    assertEquals("https://play.google.com/store/apps/details?id=com.fendetec.app", started().getDataString());
    assertFalse(settings.isShowRating());
  }

  @Test public void ratingPromptOnlyAtStoredNextCount() {
    // On a fresh install 65 is not the stored next count, so the 65th word shows no dialog.
    launch("1", "1", 64);
    answer(true);
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test public void adShownWithoutPurchase() {
    launch("25", "5", 0);
    assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());
  }

  @Test public void batchCyclesThenReloads() {
    // A batch of 3 with the next-word setting: three wrong answers walk through house, dog and
    // cat, then the batch reloads at house.
    launch("3", "5", 0);
    wrongAnswerShowsNextWord();
    StringBuilder seen = new StringBuilder(text(R.id.tvWord));
    for (int i = 0; i < 3; i++) {
      answer(false);
      seen.append(' ').append(text(R.id.tvWord));
    }
    assertEquals("house dog cat house", seen.toString());
  }

  /** Real text measures, so that the layout is the one a user sees at the default screen. */
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Test public void everyQuizControlScrollsIntoViewAndTakesATap() {
    // Each control is reached by scrolling and a real touch through the window, so a clipped view
    // fails the visible-height check, and a view lying under another one would not get the touch.
    launch("25", "5", 0);
    assertEquals(main.getString(R.string.play_word), playLabel());
    tap(R.id.ivPlayWord);
    assertTrue(shown() instanceof TtsFragment);
    tap(R.id.tvClose);
    tap(R.id.tvShowTranslation);
    assertEquals(main.getString(R.string.play_word), playLabel());
    tap(R.id.tvClose);
    // Closing the translation moved the quiz on to row 2, so know-word learns row 2.
    tap(R.id.tvKnowWord);
    assertEquals(1, db.getQuestion(2).getLearned());
    tap(R.id.tvAnswer5);
    assertEquals(Color.WHITE, ((TextView) view(R.id.tvAnswer5)).getCurrentTextColor());
  }

  /** Scrolls the view fully into sight above the ad, as a user would, then taps its middle. */
  private void tap(int id) {
    View v = view(id);
    // immediate is true, so the scroll happens without animation and the position is final once
    // the looper idles.
    v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
    idle();
    Rect seen = new Rect();
    assertTrue(v.getGlobalVisibleRect(seen));
    // The whole height must be on screen, not just part of the view.
    assertEquals(v.getHeight(), seen.height());
    View root = main.getWindow().getDecorView();
    long now = SystemClock.uptimeMillis();
    for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      // The touch goes through the decor view at window coordinates, so whatever view lies on top
      // at that point receives it.
      root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, seen.centerX(), seen.centerY(), 0));
    }
    idle();
  }

  private String playLabel() {
    // The play label is the second child of the frame that holds the play icon.
    ViewGroup frame = (ViewGroup) view(R.id.ivPlayWord).getParent();
    return ((TextView) frame.getChildAt(1)).getText().toString();
  }

  @Test public void downloadRequestAndFinishedFile() {
    Context context = RuntimeEnvironment.getApplication();
    DownloadManager.Request request = DownloadManagerUtil.getRequest(context, "https://example.com/files/words.zip");
    File expected = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "words.zip");
    // The destination is the app's external downloads folder, with the file named after the last
    // path segment of the URL.
    assertEquals(expected, new File(shadowOf(request).getDestination().getPath()));
    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    long id = manager.enqueue(request);
    // A queued download has no file until its status becomes successful, and an unknown id also
    // gives null.
    assertNull(DownloadManagerUtil.getFile(context, id));
    ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
    shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    assertEquals(expected, DownloadManagerUtil.getFile(context, id));
    assertNull(DownloadManagerUtil.getFile(context, 999));
  }

  @Test public void databaseListsAllLearnedAndAddedQuestions() {
    List<Question> all = db.getAllData();
    // The shipped database holds 70 rows, ids 1 to 70 in order.
    assertEquals(70, all.size());
    assertEquals(1, all.get(0).getId());
    assertEquals(70, all.get(69).getId());
    for (int id : new int[]{3, 1, 2}) {
      Question q = db.getQuestion(id);
      q.setLearned(1);
      db.updateQuestion(q);
    }
    StringBuilder words = new StringBuilder();
    for (Word w : db.getLearnedWords()) words.append(w.getWord()).append(' ');
    // Learned words come back in id order, whatever order they were marked in.
    assertEquals("cat dog house ", words.toString());
    Question added = db.getQuestion(1);
    added.setId(71);
    added.setWord("home");
    db.addQuestion(db.getWritableDatabase(), added);
    assertEquals("home", db.getQuestion(71).getWord());
    assertEquals(71, db.getCounts().getInt("totalCount"));
  }
}
