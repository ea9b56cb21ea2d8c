/*
 * Shared base for the Robolectric tests: each test gets the asset database and the settings
 * singleton, launch prepares rows and settings and then starts MainActivity, and the helpers read
 * and tap its views. The main looper is paused, so the helpers run idle after each action and
 * waitSecond to move the clock past the quiz's delayed steps.
 */
package com.fendetec.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.fendetec.app.activity.MainActivity;
import com.fendetec.app.model.Question;
import com.fendetec.app.util.DatabaseAssetsHandler;
import com.fendetec.app.util.SettingsHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app from its launcher on the shipped qt.db, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  /**
   * The five answer views; option searches them in this order.
   */
  static final int[] ANSWERS = {R.id.tvAnswer1, R.id.tvAnswer2, R.id.tvAnswer3, R.id.tvAnswer4, R.id.tvAnswer5};
  protected DatabaseAssetsHandler db;
  protected SettingsHelper settings;
  protected MainActivity main;
  protected ActivityController<MainActivity> mainController;

  @Before public void setUpApp() {
    db = new DatabaseAssetsHandler(RuntimeEnvironment.getApplication());
    settings = SettingsHelper.getInstance();
  }

  /** Starts past the first-start instruction with this batch size and threshold, the first `learned` words learned. */
  protected MainActivity launch(String batch, String needed, int learned) {
    // Skips the first-start path, so MainActivity opens straight on the quiz with no instruction.
    settings.setFirstStart(false);
    settings.setNumWordSimStudy(batch);
    settings.setNumCorrectAnswers(needed);
    db.firstInit();
    for (Question q : db.getAllData()) {
      // Ids 1 to learned become learned before the activity starts; with learned 49, one right
      // answer brings the count to 50.
      if (q.getId() <= learned) {
        q.setLearned(1);
        db.updateQuestion(q);
        db.setNeedShowLastQuestion();
      }
    }
    mainController = Robolectric.buildActivity(MainActivity.class).setup();
    main = mainController.get();
    // Lets the fragment transactions posted during setup run before the test reads any view.
    idle();
    return main;
  }

  /** A wrong answer then moves on to the next word instead of the translation. */
  protected void wrongAnswerShowsNextWord() {
    // commit writes at once, so the quiz reads the new value on the next answer.
    PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("answerIsIncorrect", true).commit();
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected void answer(boolean correct) {
    option(correct).performClick();
    // The quiz records an answer only after a delay; the threshold test sees 0 correct answers
    // before this wait and 1 after it.
    waitSecond();
  }

  protected static void waitSecond() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  protected TextView option(boolean correct) {
    String right = current().getCorrect();
    for (int id : ANSWERS) {
      // Returns the first view whose text matches the correct answer when correct is true, or the
      // first that does not when it is false.
      if (text(id).equals(right) == correct) return (TextView) view(id);
    }
    throw new AssertionError("no option");
  }

  protected Question current() {
    for (Question q : db.getAllData()) {
      // Matches the shown word against every row, since the screen shows no id.
      if (q.getWord().equals(text(R.id.tvWord))) return q;
    }
    throw new AssertionError("no word shown");
  }

  protected View view(int id) {
    return main.findViewById(id);
  }

  protected String text(int id) {
    return ((TextView) view(id)).getText().toString();
  }

  protected void click(int id) {
    view(id).performClick();
    idle();
  }

  protected String subtitle() {
    return main.getSupportActionBar().getSubtitle().toString();
  }

  protected String subTitle(int learned) {
    // 70 is the number of rows in the shipped database.
    return main.getString(R.string.sub_title, learned, 70);
  }

  protected Intent started() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }
}
