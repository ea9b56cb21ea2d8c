/*
 * Displays one question, found by the id in the arguments: its word, transcription, short correct
 * answer and full translation, with extra actions around it. A TextToSpeech engine is built on
 * each resume, shared through TtsUtil once ready, and shut down on pause. Long-pressing the word
 * opens a bug report. The play button speaks the word or asks the listener to offer a TTS install.
 * Close goes back and notifies the listener. The learn button resets the word's progress in the
 * database and refreshes the subtitle counts. The listener must be set before the close, play or
 * learn buttons are used.
 */
package com.fendetec.app.fragment;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

public class TranslationFragment extends Fragment implements TextToSpeech.OnInitListener {

  public static final String ID_QUESTION_BUNDLE_KEY = "idQuestion";
  public static final String TAG = TranslationFragment.class.getSimpleName();

  private DatabaseAssetsHandler db;
  private TextView word;
  private TextView transcription;
  private TextView correct;
  private TextView translation;
  private TextView close;
  private TextView learn;
  private ImageView playWord;
  /**
   * showData caches the question here, and playWord speaks from this cached copy.
   */
  private Question question;
  private TextToSpeech tts;

  /**
   * This comes from the arguments and stays 0 when there are none.
   */
  private int idQuestion;
  private QuestionListener questionListener;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    db = new DatabaseAssetsHandler(getContext());

    Bundle args = getArguments();
    if (args != null) {
      this.idQuestion = args.getInt(ID_QUESTION_BUNDLE_KEY);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // A new engine is created on every resume and shut down on pause. It becomes usable only
    // after onInit reports SUCCESS.
    tts = new TextToSpeech(getActivity(), this);
    setViewColors();
  }

  @Override
  public void onPause() {
    super.onPause();
    // This releases the engine created in onResume. The next resume builds a fresh one.
    tts.shutdown();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_translation, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initView(view);
    // showData runs after initView because it writes into the views that initView looks up.
    showData();
  }

  @Override
  public void onInit(int status) {
    if (status == TextToSpeech.SUCCESS) {
      // Будет использоваться в play слова
      TtsUtil.init(tts);

    } else {
      // On failure the engine is not handed to TtsUtil, and only a short error toast appears.
      Toast.makeText(getActivity(), R.string.err_init_tts, Toast.LENGTH_SHORT).show();
    }
  }

  private void initView(View view) {
    word = view.findViewById(R.id.tvWord);
    transcription = view.findViewById(R.id.tvTranscription);
    correct = view.findViewById(R.id.tvCorrect);
    translation = view.findViewById(R.id.tvTranslation);
    close = view.findViewById(R.id.tvClose);
    playWord = view.findViewById(R.id.ivPlayWord);
    learn = view.findViewById(R.id.tvLearn);

    word.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        new ReportBugDialog(getContext(), getQuestion().getWord()).show();
        return true;
      }
    });

    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The screen is popped before the listener hears onTranslationClosed.
        getActivity().onBackPressed();
        questionListener.onTranslationClosed();
      }
    });

    playWord.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Если TTS не установлен - сообщить слушателю
        if (TtsUtil.isInstalled(getActivity())) {
          playWord();
        } else {
          questionListener.onTts();
        }
      }
    });

    learn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Сбросить прогресс слова: learned = 0, верных ответов = 0
        Question q = getQuestion();
        q.setCorrectAnswers(0);
        q.setLearned(0);
        q.setShow(null);
        // The update is saved before getCounts, so the recounted learned total already reflects
        // this reset.
        db.updateQuestion(q);

        // Обновить из базы
        Bundle counts = db.getCounts();
        int learned = counts.getInt(DatabaseAssetsHandler.LEARNED_COUNT);
        int total = counts.getInt(DatabaseAssetsHandler.TOTAL_COUNT);

        // Обновить подзаголовок
        String subTitle = getString(R.string.sub_title, learned, total);
        questionListener.updateSubTitle(subTitle);

        // Скрыть кнопку learn
        learn.setVisibility(View.INVISIBLE);
      }
    });

    Question q = getQuestion();
    // The learn button shows only when learned equals 1. For example, a word with learned 0 keeps
    // it hidden.
    learn.setVisibility(q.getLearned() == 1 ? View.VISIBLE : View.INVISIBLE);

    word.setTypeface(TypefaceUtil.getArial(getActivity().getAssets()));
    transcription.setTypeface(TypefaceUtil.getForTranscription(getActivity().getAssets()));
  }

  /**
   * This reads the database on every call, so it sees updates made by the learn button, unlike the
   * cached question field.
   */
  private Question getQuestion() {
    return db.getQuestion(idQuestion);
  }

  private void setViewColors() {
    // The word and close texts take the main color, which is reread on each resume.
    int themeColor = SettingsHelper.getInstance().getMainColor();
    word.setTextColor(themeColor);
    close.setTextColor(themeColor);
  }

  private void showData() {
    question = new DatabaseAssetsHandler(getContext()).getQuestion(idQuestion);

    String strWord = question.getWord();
    String strTranscription = getString(R.string.transcription, question.getTranscription());
    String strCorrect = question.getCorrect();
    // Translation variants separated by "|" are shown one per line. For example, "a|b" becomes
    // "a\nb".
    String strTranslation = question.getCorrectFull().replace("|", "\n");

    word.setText(strWord);
    transcription.setText(strTranscription);
    correct.setText(strCorrect);
    translation.setText(strTranslation);
  }

  private void playWord() {
    String word = question.getWord();
    // QUEUE_FLUSH cuts off any speech in progress, so repeated taps restart the word.
    tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
  }

  /**
   * Close, play and learn call this listener without a null check.
   */
  public void setQuestionListener(QuestionListener listener) {
    questionListener = listener;
  }
}
