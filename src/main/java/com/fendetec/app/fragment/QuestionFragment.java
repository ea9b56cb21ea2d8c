/*
 * Runs the main quiz loop: each question shows a word, its transcription and five shuffled
 * answers, and a tap is checked against the correct one. Questions come from DatabaseAssetsHandler
 * in batches held in questions, with answerCounter indexing the batch, and progress is written
 * back through updateQuestion. loadNextQuestion refreshes the learned/total subtitle, detects
 * completion, picks the next question and fires milestone and rating callbacks on the
 * QuestionListener host. Text-to-speech is recreated on each resume and shut down on pause.
 */
package com.fendetec.app.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetec.app.R;
import com.fendetec.app.dialog.ReportBugDialog;
import com.fendetec.app.interfaces.QuestionListener;
import com.fendetec.app.model.Question;
import com.fendetec.app.util.DatabaseAssetsHandler;
import com.fendetec.app.util.SettingsHelper;
import com.fendetec.app.util.TtsUtil;
import com.fendetec.app.util.TypefaceUtil;

import java.util.List;

/**
 * Основной экран приложения
 * Отображается вопрос и варианты ответов
 */

public class QuestionFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, TextToSpeech.OnInitListener {

  public final static String TAG = QuestionFragment.class.getSimpleName();

  private TextView word;
  private TextView transcription;
  private TextView answer1;
  private TextView answer2;
  private TextView answer3;
  private TextView answer4;
  private TextView answer5;
  private TextView showTranslation;
  private TextView knowWord;
  private ImageView playWord;

  private SettingsHelper mSettings;
  private DatabaseAssetsHandler db;
  private List<Question> questions;
  /**
   * Answer texts of curQuestion in display order; showCurrentQuestion reads indices 0 to 4, so it
   * needs at least five entries.
   */
  List<String> shuffleList;
  /**
   * Index of curQuestion within questions; it starts one below the batch size so the first load
   * fetches a fresh batch.
   */
  private int answerCounter;
  private Question curQuestion;
  /**
   * Set when the translation screen is opened for a missed answer; onViewCreated uses it to
   * advance instead of redrawing the same question.
   */
  private boolean translationIsShow;
  private QuestionListener questionListener;
  private TextToSpeech tts;
  /**
   * True from an answer tap until its delayed result runs; it blocks further taps meanwhile.
   */
  private boolean answerIsPending;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    db = new DatabaseAssetsHandler(getContext());
    mSettings = SettingsHelper.getInstance();
    // Example: with 5 words studied at once the counter starts at 4, which loadNextQuestion treats
    // as the end of a batch, so it loads questions and resets the counter to 0.
    answerCounter = mSettings.getNumWordSimStudy() - 1;
  }

  @Override public void onResume() {
    super.onResume();
    // A new engine is created on every resume and shut down on pause. Initialization finishes
    // asynchronously in onInit().
    tts = new TextToSpeech(getActivity(), this);
    setFontSize();
    setViewColors();
  }

  @Override public void onPause() {
    super.onPause();
    tts.shutdown();
  }

  @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_question, container, false);
    initView(view);
    return view;
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // On first creation there is no question yet. On re-creation, a shown translation means the
    // old question is done, so the next one is loaded; otherwise the current question and its
    // saved shuffle are redrawn.
    if (curQuestion == null) {
      loadNextQuestion();
    } else {
      if (translationIsShow) {
        loadNextQuestion();
        translationIsShow = false;
      } else {
        showCurrentQuestion();
      }
    }
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // The host context must implement QuestionListener or this cast throws ClassCastException;
    // setQuestionListener can replace the listener later.
    questionListener = (QuestionListener) context;
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ivPlayWord:
        // Without an installed engine, the host is asked through onTts to handle it instead of the
        // word being spoken.
        if (TtsUtil.isInstalled(getActivity())) {
          playWord();
        } else {
          questionListener.onTts();
        }
        break;
      case R.id.tvAnswer1:
        validateAnswer(answer1);
        break;
      case R.id.tvAnswer2:
        validateAnswer(answer2);
        break;
      case R.id.tvAnswer3:
        validateAnswer(answer3);
        break;
      case R.id.tvAnswer4:
        validateAnswer(answer4);
        break;
      case R.id.tvAnswer5:
        validateAnswer(answer5);
        break;
      case R.id.tvKnowWord:
        // Считать слово известным
        curQuestion.setLearned(1);
        // Skips the correct-answer counting in successAnswer but makes the same two database calls
        // as when a word becomes learned that way.
        db.updateQuestion(curQuestion);
        db.setNeedShowLastQuestion();
        loadNextQuestion();
        break;
      case R.id.tvShowTranslation:
        showTranslation();
        break;
    }
  }

  @Override public boolean onLongClick(View v) {
    switch (v.getId()) {
      case R.id.tvWord:
        // Отчет об ошибке по текущему вопросу
        new ReportBugDialog(getContext(), curQuestion.getWord()).show();
        break;
    }

    // Consumes the long press for any view; only the word view is registered for it.
    return true;
  }


  @Override public void onInit(int status) {
    if (status == TextToSpeech.SUCCESS) {
      TtsUtil.init(tts);
    } else {
      Toast.makeText(getActivity(), R.string.err_init_tts, Toast.LENGTH_SHORT).show();
    }
  }

  private void initView(View view) {
    word = view.findViewById(R.id.tvWord);
    transcription = view.findViewById(R.id.tvTranscription);
    answer1 = view.findViewById(R.id.tvAnswer1);
    answer2 = view.findViewById(R.id.tvAnswer2);
    answer3 = view.findViewById(R.id.tvAnswer3);
    answer4 = view.findViewById(R.id.tvAnswer4);
    answer5 = view.findViewById(R.id.tvAnswer5);
    showTranslation = view.findViewById(R.id.tvShowTranslation);
    knowWord = view.findViewById(R.id.tvKnowWord);
    playWord = view.findViewById(R.id.ivPlayWord);

    resetAnswerViews();

    word.setOnLongClickListener(this);
    answer1.setOnClickListener(this);
    answer2.setOnClickListener(this);
    answer3.setOnClickListener(this);
    answer4.setOnClickListener(this);
    answer5.setOnClickListener(this);
    showTranslation.setOnClickListener(this);
    knowWord.setOnClickListener(this);
    playWord.setOnClickListener(this);

    word.setTypeface(TypefaceUtil.getArial(getActivity().getAssets()));
    transcription.setTypeface(TypefaceUtil.getForTranscription(getActivity().getAssets()));
    answer1.setTypeface(TypefaceUtil.getArial(getActivity().getAssets()));
    answer2.setTypeface(TypefaceUtil.getArial(getActivity().getAssets()));
    answer3.setTypeface(TypefaceUtil.getArial(getActivity().getAssets()));
    answer4.setTypeface(TypefaceUtil.getArial(getActivity().getAssets()));
    answer5.setTypeface(TypefaceUtil.getArial(getActivity().getAssets()));
  }

  private void setFontSize() {
    Resources r = getResources();
    float density = r.getDisplayMetrics().density;
    // The font size setting is a numeric string with 10 as the baseline; it is parsed and the
    // difference is added to the base size. Example: setting "12" gives 2.
    int subSize = Integer.valueOf(mSettings.getFontSize()) - 10;

    // getDimension returns pixels, so dividing by density gives dp, and setTextSize takes the sum
    // as sp. Example: 16dp at density 2 is 32px, 32/2 = 16, plus 2 gives 18sp.
    int size = subSize + (int) (r.getDimension(R.dimen.text_size_answer) / density);
    answer1.setTextSize(size);
    answer2.setTextSize(size);
    answer3.setTextSize(size);
    answer4.setTextSize(size);
    answer5.setTextSize(size);
  }

  private void resetAnswerViews() {
    int colorGray = ContextCompat.getColor(getContext(), R.color.colorGray);

    answer1.setTextColor(colorGray);
    answer2.setTextColor(colorGray);
    answer3.setTextColor(colorGray);
    answer4.setTextColor(colorGray);
    answer5.setTextColor(colorGray);

    answer1.setBackgroundResource(R.drawable.answer_background_normal);
    answer2.setBackgroundResource(R.drawable.answer_background_normal);
    answer3.setBackgroundResource(R.drawable.answer_background_normal);
    answer4.setBackgroundResource(R.drawable.answer_background_normal);
    answer5.setBackgroundResource(R.drawable.answer_background_normal);
  }

  private void loadNextQuestion() {
    resetAnswerViews();
    Bundle counts = db.getCounts();
    int learnedCount = counts.getInt(DatabaseAssetsHandler.LEARNED_COUNT);
    int totalCount = counts.getInt(DatabaseAssetsHandler.TOTAL_COUNT);
    updateSubTitle(learnedCount, totalCount);

    // Once every word is learned, the host is told through onSuccess and no question is picked.
    if (learnedCount == totalCount) {
      questionListener.onSuccess(totalCount);
    } else if (!mSettings.isFirstStart()) {
      int numWordSimStudy = mSettings.getNumWordSimStudy();

      // When the counter already sits at the last slot of a batch, a new batch is fetched and the
      // counter reset to 0. Otherwise it steps forward, and a shorter batch is refetched once the
      // counter passes its end; for example, with 3 questions, index 3 triggers the fetch.
      if (answerCounter == numWordSimStudy - 1) {
        questions = db.getQuestionsLearn();
        answerCounter = 0;
      } else {
        answerCounter++;
        if (answerCounter == questions.size()) {
          questions = db.getQuestionsLearn();
          answerCounter = 0;
        }
      }

      curQuestion = questions.get(answerCounter);
      // A new shuffle is made only here, so redrawing the same question in onViewCreated keeps the
      // answer order.
      shuffleList = Question.shuffle(curQuestion);
      showCurrentQuestion();

      if (mSettings.isAutoArticulateWords()) {
        playWord();
      }

      int lastLearnedCount = mSettings.getLastLearnedCount();
      // Each multiple of 50 learned words fires onSuccessWord once. The stored last count stops a
      // repeat while learnedCount stays the same; for example, reaching 100 fires once and later
      // loads at 100 do not.
      if (learnedCount % 50 == 0 && learnedCount != lastLearnedCount) {
        questionListener.onSuccessWord(learnedCount);
        mSettings.setLastLearnedCount(learnedCount);
      }

      boolean showRatingAppBlock = false;
      if("es".equals("ru")) {
        showRatingAppBlock = learnedCount == 65
            || learnedCount == 95
            || learnedCount == 125
            || learnedCount == 165;
      } else {
        showRatingAppBlock = learnedCount == 45
            || learnedCount == 65
            || learnedCount == 80
            || learnedCount == 95
            || learnedCount == 125
            || learnedCount == 110;
      }

      boolean showRating = mSettings.isShowRating();
      int ratingNextCount = mSettings.getRatingNextCount();

      // A rating prompt needs the rating setting on, a milestone count, and learnedCount equal to
      // the stored next target. Showing at 45 moves the target to 65, so further loads at 45 do
      // not ask again.
      if (showRating
          && showRatingAppBlock
          && learnedCount == ratingNextCount) {

        if("es".equals("ru")) {
          if (learnedCount == 65) {
            mSettings.setRatingNextCount(95);
          } else if(learnedCount == 95) {
            mSettings.setRatingNextCount(125);
          } else if(learnedCount == 125) {
            mSettings.setRatingNextCount(165);
          }
        } else {
          if (learnedCount == 45) {
            mSettings.setRatingNextCount(65);
          } else if(learnedCount == 65) {
            mSettings.setRatingNextCount(80);
          } else if(learnedCount == 80) {
            mSettings.setRatingNextCount(95);
          } else if(learnedCount == 95) {
            mSettings.setRatingNextCount(110);
          } else if(learnedCount == 110) {
            mSettings.setRatingNextCount(125);
          }
        }
        questionListener.onShowRating();
      }
    }
  }

  private void showCurrentQuestion() {
    String textWord = curQuestion.getWord();
    String textTranscription = getString(R.string.transcription, curQuestion.getTranscription());

    word.setText(textWord);
    transcription.setText(textTranscription);
    answer1.setText(shuffleList.get(0));
    answer2.setText(shuffleList.get(1));
    answer3.setText(shuffleList.get(2));
    answer4.setText(shuffleList.get(3));
    answer5.setText(shuffleList.get(4));
  }

  private void validateAnswer(TextView textView) {
    // Taps while an answer waits for its delayed step are ignored, so each answer counts once.
    if (answerIsPending) return;
    answerIsPending = true;
    final String answer = curQuestion.getCorrect();
    final String selectedAnswer = textView.getText().toString();

    int colorWhite = ContextCompat.getColor(getContext(), android.R.color.white);
    textView.setTextColor(colorWhite);

    // Correctness is decided by string equality between the tapped text and getCorrect; the tapped
    // view turns white on the correct or incorrect background.
    final boolean success = answer.equals(selectedAnswer);
    textView.setBackgroundResource(success
        ? R.drawable.answer_background_correct
        : R.drawable.answer_background_incorrect);

    // The Handler is created on the UI thread from onClick, so the highlight stays visible for one
    // second before the next step runs there.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        answerIsPending = false;
        if (success) {
          successAnswer();
          loadNextQuestion();
        } else {
          // This setting decides what a wrong answer leads to: true moves straight to the next
          // question, false opens the translation for this word.
          boolean answerIsIncorrect = mSettings.getAnswerIsIncorrect();
          if (answerIsIncorrect) {
            loadNextQuestion();
          } else {
            showTranslation();
          }
        }
      }
    }, 1000);
  }

  private void successAnswer() {
    // Each correct answer adds one, and reaching the configured threshold marks the word learned.
    // Example: with threshold 3 and 2 earlier correct answers, the count becomes 3, so the word is
    // learned in the same update.
    int correctAnswers = curQuestion.getCorrectAnswers() + 1;
    curQuestion.setCorrectAnswers(correctAnswers);

    int numCorrectAnswers = mSettings.getNumCorrectAnswers();
    if (correctAnswers >= numCorrectAnswers) {
      curQuestion.setLearned(1);
    }

    db.updateQuestion(curQuestion);

    // The flag is set only after the update is stored, and only when this answer made the word
    // learned.
    if (correctAnswers >= numCorrectAnswers) {
      db.setNeedShowLastQuestion();
    }
  }

  private void updateSubTitle(int learnedCount, int totalCount) {
    String subTitle = getString(R.string.sub_title, learnedCount, totalCount);
    if (questionListener != null) questionListener.updateSubTitle(subTitle);
  }

  private void setViewColors() {
    int mainColor = mSettings.getMainColor();

    word.setTextColor(mainColor);
    showTranslation.setTextColor(mainColor);
    knowWord.setTextColor(mainColor);

    // Each answer background must be a GradientDrawable; its 5px outline is recolored with the
    // main color on every resume.
    GradientDrawable gd1 = (GradientDrawable) answer1.getBackground();
    gd1.setStroke(5, mainColor);

    GradientDrawable gd2 = (GradientDrawable) answer2.getBackground();
    gd2.setStroke(5, mainColor);

    GradientDrawable gd3 = (GradientDrawable) answer3.getBackground();
    gd3.setStroke(5, mainColor);

    GradientDrawable gd4 = (GradientDrawable) answer4.getBackground();
    gd4.setStroke(5, mainColor);

    GradientDrawable gd5 = (GradientDrawable) answer5.getBackground();
    gd5.setStroke(5, mainColor);
  }

  private void showTranslation() {
    questionListener.onShowTranslation(curQuestion.getId());
    translationIsShow = true;
  }

  private void playWord() {
    if (tts != null) {
      String text = curQuestion.getWord();
      tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }
  }

  public void setQuestionListener(QuestionListener questionListener) {
    this.questionListener = questionListener;
  }
}
