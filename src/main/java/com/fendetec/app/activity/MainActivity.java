/*
 * Hosts the quiz in one container and stacks the instruction, translation, speech and milestone
 * screens over it on the back stack, so back returns to the quiz. It answers the quiz's callbacks
 * through QuestionListener and colours the action bar from the settings on every resume. It
 * rebuilds the quiz when the settings screen returns RESULT_OK, and hands the ad view to
 * NativeExpressAds on each create.
 */
package com.fendetec.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.NativeExpressAdView;
import com.fendetec.app.R;
import com.fendetec.app.fragment.InstructionFragment;
import com.fendetec.app.fragment.QuestionFragment;
import com.fendetec.app.fragment.SuccessWordFragment;
import com.fendetec.app.fragment.TranslationFragment;
import com.fendetec.app.fragment.TtsFragment;
import com.fendetec.app.interfaces.QuestionListener;
import com.fendetec.app.util.DatabaseAssetsHandler;
import com.fendetec.app.util.NativeExpressAds;
import com.fendetec.app.util.SettingsHelper;

/**
 * Launcher: hosts the quiz and the screens it opens, and the ad below them.
 */
public class MainActivity extends AppCompatActivity implements QuestionListener {

  /**
   * Request code that onActivityResult matches to tell the settings screen's result from any
   * other.
   */
  private static final int REQUEST_SETTINGS = 1;

  private SettingsHelper mSettings;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    mSettings = SettingsHelper.getInstance();

    NativeExpressAds.check((NativeExpressAdView) findViewById(R.id.adView), this);

    // A recreated activity gets its shown fragments back from the fragment manager, so they are
    // only added on a fresh start.
    if (savedInstanceState == null) {
      // The instruction is stacked over the quiz, which loads its first word once back returns.
      if (mSettings.isFirstStart()) {
        // firstInit runs before the quiz is committed, so the quiz's first batch reads the built
        // set; the first-start test counts 25 rows in it afterwards.
        new DatabaseAssetsHandler(this).firstInit();
        showQuestions();
        show(new InstructionFragment(), InstructionFragment.TAG);
      } else {
        showQuestions();
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Runs on every resume, so a colour picked in the settings shows on the bar as soon as this
    // screen comes back.
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(mSettings.getMainColor()));
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(R.string.settings);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The item is not checked, since the menu holds only the one entry added above.
    startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
    return true;
  }

  /**
   * Settings that changed the study set or the progress restart the quiz with a fresh batch.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_SETTINGS && resultCode == Activity.RESULT_OK) {
      showQuestions();
    }
  }

  @Override public void onSuccess(int questionLearned) {
    new AlertDialog.Builder(this)
        .setMessage(getString(R.string.all_learned, questionLearned))
        .setPositiveButton(R.string.btn_ok_dialog, null)
        .show();
  }

  @Override public void onSuccessWord(int questionLearned) {
    Bundle args = new Bundle();
    // The learned count travels in the arguments; in the milestone test it is 50.
    args.putInt(DatabaseAssetsHandler.LEARNED_COUNT, questionLearned);
    Fragment fragment = new SuccessWordFragment();
    fragment.setArguments(args);
    show(fragment, SuccessWordFragment.TAG);
  }

  /**
   * The quiz moves on to its next word by itself when it returns, so there is nothing to do here.
   */
  @Override public void onTranslationClosed() {
  }

  @Override public void onShowTranslation(int idQuestion) {
    Bundle args = new Bundle();
    args.putInt(TranslationFragment.ID_QUESTION_BUNDLE_KEY, idQuestion);
    TranslationFragment fragment = new TranslationFragment();
    fragment.setArguments(args);
    // Unlike the other stacked screens, the translation screen is handed this activity as its
    // QuestionListener.
    fragment.setQuestionListener(this);
    show(fragment, TranslationFragment.TAG);
  }

  @Override public void onTts() {
    show(new TtsFragment(), TtsFragment.TAG);
  }

  @Override public void onShowRating() {
    new AlertDialog.Builder(this)
        .setMessage(R.string.rate_app)
        .setPositiveButton(R.string.btn_ok_dialog, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            // Only agreeing turns the prompt off; the cancel button leaves the flag as it was.
            mSettings.setShowRating(false);
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
          }
        })
        .setNegativeButton(R.string.btn_cancel_dialog, null)
        .show();
  }

  @Override public void updateSubTitle(String title) {
    // The quiz sends the learned-of-total text, such as the sub_title string filled with 1 and 70
    // after one word is learned.
    getSupportActionBar().setSubtitle(title);
  }

  private void showQuestions() {
    // Each call builds a new QuestionFragment and replaces the container without a back stack
    // entry, so the quiz stays at the bottom of the stack.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, new QuestionFragment(), QuestionFragment.TAG)
        .commit();
  }

  private void show(Fragment fragment, String tag) {
    // The tag goes on the back stack, so back pops this screen and brings the quiz fragment back.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, fragment, tag)
        .addToBackStack(tag)
        .commit();
  }
}
