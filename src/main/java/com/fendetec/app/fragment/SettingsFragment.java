/*
 * Presents the settings screen inflated from R.xml.settings, keeps each wired preference's summary
 * in step with its value, and acts as the one change and click listener for the preferences it
 * registers in initView. Numeric text entries pass through getCorrectValue, which removes dots and
 * maps empty input to "0". For some keys "0" rejects the edit. Some changes reach past the stored
 * preference: the simultaneous-study count is written to the database and the activity result is
 * set to RESULT_OK, the "mark words learned" entry starts ProcessAsyncTask mode 1, and the reset
 * dialog starts mode 2. The BillingManager lives from onCreate to onDestroy.
 */
package com.fendetec.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.fendetec.app.R;
import com.fendetec.app.activity.SettingsActivity;
import com.fendetec.app.asynctask.ProcessAsyncTask;
import com.fendetec.app.billing.BillingManager;
import com.fendetec.app.util.DatabaseAssetsHandler;
import com.fendetec.app.util.ReportUtil;
import com.fendetec.app.util.SettingsHelper;
import com.fendetec.app.util.TtsUtil;

public class SettingsFragment extends PreferenceFragment implements
    Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener {

  /**
   * These handles are filled once in initView by key. Each cast requires the XML to declare that
   * key with exactly this preference type.
   */
  private EditTextPreference numberWordSimStudy;
  private EditTextPreference numberCorrectAnswers;
  private EditTextPreference markFewWordsLearned;
  private CheckBoxPreference answerIsIncorrect;
  private CheckBoxPreference autoArticulateWords;
  private ListPreference speedReadingText;
  private ListPreference speechCountry;
  private ListPreference fontSize;
  private PreferenceScreen problemsWithVoice;
  private PreferenceScreen colorDesign;
  private PreferenceScreen resetLearningOutcomes;
  private PreferenceScreen disableAds;
  private PreferenceScreen feedback;

  /**
   * This shared settings store supplies the initial summaries and the main color for the color
   * picker.
   */
  private SettingsHelper mSettings;
  /**
   * This fragment owns the manager: it is created in onCreate and released in onDestroy.
   */
  private BillingManager mBillingManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Load the preferences from an XML resource
    addPreferencesFromResource(R.xml.settings);

    // The manager is bound to the host activity, which the purchase flow started from
    // onPreferenceClick runs against.
    mBillingManager = new BillingManager(getActivity());
    mSettings = SettingsHelper.getInstance();

    // This runs only after addPreferencesFromResource, because findPreference can only find
    // preferences that are already inflated.
    initView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // This releases the manager created in onCreate.
    mBillingManager.destroy();
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    String number;

    switch (preference.getKey()) {
      // For example, "1.5" becomes "15", which is shown, written to the database, and reported to
      // the caller through RESULT_OK. Input of "." or an empty string becomes "0" and is refused.
      case "numberWordSimultaneousStudy" :
        number = getCorrectValue(newValue);
        if (!number.equals("0")) {
          numberWordSimStudy.setSummary(number);
          new DatabaseAssetsHandler(getActivity()).changeNumWordSimStudy(number);
          getActivity().setResult(Activity.RESULT_OK);
        } else {
          // Refusing here leaves the stored count, the database and the summary untouched.
          return false;
        }
        break;

      case "numberCorrectAnswers" :
        number = getCorrectValue(newValue);
        if (!number.equals("0")) {
          numberCorrectAnswers.setSummary(number);
        } else {
          return false;
        }
        break;

      // The normalized count goes to ProcessAsyncTask mode 1. A "0" only skips the task; the
      // method still returns true, so the framework stores it.
      case "markFewWordsLearned" :
        number = getCorrectValue(newValue);
        if (!number.equals("0")) {
          new ProcessAsyncTask(getActivity(), 1).execute(number);
        }
        break;

      // The checkbox passes a Boolean, which setSummary unboxes to pick one of two texts.
      case "answerIsIncorrect" :
        setSummary("answerIsIncorrect", newValue);
        break;

      // The summary shows the normalized raw value rather than a list entry label.
      case "fontSize" :
        number = getCorrectValue(newValue);
        fontSize.setSummary(number);
        break;

      // setValue stores the choice, so getEntry then returns the label for the new value.
      // Returning false stops the framework from applying the same value a second time.
      case "speedReadingText" :
        speedReadingText.setValue(newValue.toString());
        preference.setSummary(speedReadingText.getEntry());
        return false;

      // This follows the same pattern as speedReadingText: store the value, show its label, and
      // refuse the framework's own save.
      case "speechCountry" :
        speechCountry.setValue(newValue.toString());
        preference.setSummary(speechCountry.getEntry());
        return false;
    }

    // Keys not listed in the switch, and keys that fall through with a valid value, are accepted.
    return true;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {

    switch (preference.getKey()) {
      case "disableAds" :
        // This requests the "off_ads" product of type "inapp" from the billing manager.
        mBillingManager.startPurchaseFlow("off_ads", "inapp");
        break;

      case "problemsWithVoice" :
        showProblemsWithVoiceDialog();
        break;

      case "colorDesign" :
        showColorPickerDialog();
        break;

      case "resetLearningOutcomes" :
        showResetLearningDialog();
        break;

      case "feedback" :
        ReportUtil.sendEmail(getActivity());
        break;

      default:
        return false;
    }

    return true;
  }

  /**
   * This looks up every handle, writes the initial summaries from stored values, and only then
   * attaches the listeners.
   */
  private void initView() {
    numberWordSimStudy = (EditTextPreference) findPreference("numberWordSimultaneousStudy");
    numberCorrectAnswers = (EditTextPreference) findPreference("numberCorrectAnswers");
    markFewWordsLearned = (EditTextPreference) findPreference("markFewWordsLearned");
    answerIsIncorrect = (CheckBoxPreference) findPreference("answerIsIncorrect");
    autoArticulateWords = (CheckBoxPreference) findPreference("autoArticulateWords");
    speedReadingText = (ListPreference) findPreference("speedReadingText");
    speechCountry = (ListPreference) findPreference("speechCountry");
    problemsWithVoice = (PreferenceScreen) findPreference("problemsWithVoice");
    colorDesign = (PreferenceScreen) findPreference("colorDesign");
    resetLearningOutcomes = (PreferenceScreen) findPreference("resetLearningOutcomes");
    fontSize = (ListPreference) findPreference("fontSize");
    disableAds = (PreferenceScreen) findPreference("disableAds");
    feedback = (PreferenceScreen) findPreference("feedback");

    // The text entries show their stored text as is. A value never saved gives a null summary.
    numberWordSimStudy.setSummary(numberWordSimStudy.getText());
    numberCorrectAnswers.setSummary(numberCorrectAnswers.getText());
    // The getter's result must be a Boolean and getFontSize's must be a String, because setSummary
    // casts them to those types.
    setSummary(answerIsIncorrect.getKey(), mSettings.getAnswerIsIncorrect());
    setSummary(fontSize.getKey(), mSettings.getFontSize());
    // getEntry is null when no value is stored. setSummary skips null for these two keys, so the
    // XML summary stays.
    setSummary(speedReadingText.getKey(), speedReadingText.getEntry());
    setSummary(speechCountry.getKey(), speechCountry.getEntry());

    // autoArticulateWords gets no listener, so the framework saves it without any summary change.
    numberWordSimStudy.setOnPreferenceChangeListener(this);
    numberCorrectAnswers.setOnPreferenceChangeListener(this);
    markFewWordsLearned.setOnPreferenceChangeListener(this);
    answerIsIncorrect.setOnPreferenceChangeListener(this);
    fontSize.setOnPreferenceChangeListener(this);
    speedReadingText.setOnPreferenceChangeListener(this);
    speechCountry.setOnPreferenceChangeListener(this);

    colorDesign.setOnPreferenceClickListener(this);
    resetLearningOutcomes.setOnPreferenceClickListener(this);
    disableAds.setOnPreferenceClickListener(this);
    feedback.setOnPreferenceClickListener(this);
    problemsWithVoice.setOnPreferenceClickListener(this);
  }

  /**
   * This dispatches on the key. Keys not in the switch are ignored. The casts trust the caller to
   * pass a Boolean for answerIsIncorrect and a String for fontSize.
   */
  private void setSummary(String preferenceKey, Object value) {
    switch (preferenceKey) {
      case "answerIsIncorrect" :
        boolean isCheck = (boolean) value;
        if (isCheck) {
          answerIsIncorrect.setSummary(R.string.answer_is_incorrect_show_next_word);
        } else {
          answerIsIncorrect.setSummary(R.string.answer_is_incorrect_show_translation);
        }
        break;

      case "speedReadingText" :
        if (value != null) {
          speedReadingText.setSummary(value.toString());
        }
        break;

      case "speechCountry" :
        if (value != null) {
          speechCountry.setSummary(value.toString());
        }
        break;

      case "fontSize" :
        String val = (String) value;
        fontSize.setSummary(val);
        break;

    }
  }

  /**
   * The steps are: null or "" becomes "0"; otherwise all dots are removed, and an all-dot input
   * such as "..." also becomes "0". Other characters pass through, so "00" is not turned into "0".
   */
  private String getCorrectValue(Object value) {
    String number;
    String val = (String) value;

    if (val != null && !val.isEmpty()) {
      number = val.replace(".", "");
      if (number.isEmpty()) {
        number = "0";
      }
    } else {
      number = "0";
    }

    return number;
  }

  /**
   * The dialog cannot be cancelled, so the user must press OK or Cancel. OK starts
   * ProcessAsyncTask mode 2 with no arguments; Cancel only closes the dialog.
   */
  private void showResetLearningDialog() {
    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(getString(R.string.title_reset_dialog))
            .setMessage(getString(R.string.text_reset_dialog))
            .setPositiveButton(R.string.btn_ok_dialog, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                new ProcessAsyncTask(getActivity(), 2).execute();
              }
            })
            .setNegativeButton(R.string.btn_cancel_dialog, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
              }
            })
            .create();

    alertDialog.show();
  }

  /**
   * This builds a scrollable text whose clickable_text substring opens the TTS install flow
   * through a ClickableSpan.
   */
  private void showProblemsWithVoiceDialog() {
    TextView textView = new TextView(getActivity());
    float scale = getResources().getDisplayMetrics().density;
    // This converts 24 dp to pixels with rounding. For example, at density 2.0 it gives 24*2+0.5 =
    // 48.5, which truncates to 48.
    int dpAsPixels = (int) (24*scale + 0.5f);
    String fullText = getString(R.string.problem_with_voice);
    SpannableString ss = new SpannableString(fullText);
    String clickableText = getString(R.string.problem_with_voice_clickable_text);
    // clickableText must occur inside fullText. Otherwise startPos is -1 and setSpan refuses the
    // range.
    int startPos = fullText.indexOf(clickableText);
    ClickableSpan clickableSpan = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        TtsUtil.installFromGooglePlay(getActivity());
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        // The link uses the fixed colorPrimary resource, not the user-picked main color.
        ds.setColor(getResources().getColor(R.color.colorPrimary));
        ds.setUnderlineText(true);
      }
    };
    ss.setSpan(clickableSpan, startPos, startPos + clickableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // A transparent highlight hides the background flash that appears when the link is pressed.
    textView.setHighlightColor(Color.TRANSPARENT);
    textView.setLinksClickable(true);
    // Without LinkMovementMethod the TextView never delivers touches to the ClickableSpan.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    textView.setText(ss, TextView.BufferType.SPANNABLE);
    textView.setTextSize(16);
    // The top padding is 12 raw pixels. The other three sides use the converted 24 dp.
    textView.setPadding(dpAsPixels, 12, dpAsPixels, dpAsPixels);
    // Wrapping the text in a ScrollView lets long text scroll inside the dialog.
    ScrollView scrollView = new ScrollView(getActivity());
    scrollView.addView(textView);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    AlertDialog alertDialog = builder
            .setCancelable(true)
            .setTitle(getString(R.string.elimination_problems_with_voice))
            .setView(scrollView)
            .setPositiveButton(R.string.btn_ok_dialog, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
              }
            })
            .create();

    alertDialog.show();
  }

  /**
   * The picker starts at the stored main color. On OK the new color is saved and SettingsActivity
   * recolors its action bar, so the host must be a SettingsActivity or the cast fails.
   */
  private void showColorPickerDialog() {
    ColorPickerDialogBuilder
            .with(getActivity())
            .setTitle(R.string.choose_color)
            .initialColor(mSettings.getMainColor())
            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
            .density(13)
            .setPositiveButton(R.string.btn_ok_dialog, new ColorPickerClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                mSettings.setMainColor(selectedColor);
                ((SettingsActivity) getActivity()).setBackgroundActionBar();
              }
            })
            .setNegativeButton(R.string.btn_cancel_dialog, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            })
            .build()
            .show();
  }
}
