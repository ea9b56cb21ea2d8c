/*
 * Reads and updates the question table of qt.db, a prepackaged database that SQLiteAssetHelper
 * copies from the app's assets. Besides its quiz text, each row has three progress columns:
 * correct_answers, learned and show. In show, "1" puts a row in the current study set, "0" is what
 * Question.setLearned(1) writes, and null means the row has not been reached yet. firstInit and
 * changeNumWordSimStudy fill the study set in num order, and getQuestionsLearn reads the set back.
 * skipQuestions and resetLearningOutcomes change many rows and report progress through the task's
 * ProcessListener. Every write rewrites the whole row from a Question through updQuestion.
 */
package com.fendetec.app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.fendetec.app.asynctask.ProcessAsyncTask;
import com.fendetec.app.model.Question;
import com.fendetec.app.model.Word;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAssetsHandler extends SQLiteAssetHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "qt.db";

    // Questions table name
    private static final String TABLE_QUESTIONS = "question";

    // Questions Table Columns names
    private static final String KEY_ID = "num";

    public static final String KEY_WORD = "word";
    public static final String KEY_CORRECT = "correct";
    public static final String KEY_INCORRECT1 = "incorrect_1";
    public static final String KEY_INCORRECT2 = "incorrect_2";
    public static final String KEY_INCORRECT3 = "incorrect_3";
    public static final String KEY_INCORRECT4 = "incorrect_4";
    public static final String KEY_TRANSCRIPTION = "transcription";
    public static final String KEY_CORRECT_FULL = "correct_full";

    public static final String KEY_CORRECT_ANSWERS = "correct_answers";
    public static final String KEY_LEARNED = "learned";
    public static final String KEY_SHOW = "show";

    /**
     * The leading space lets these be appended directly to a column name to build a selection.
     */
    private static final String IS_NULL = " is null";
    private static final String IS_NOT_NULL = " is not null";

    public static final String NOT_NEED_SHOW = "0";
    public static final String NEED_SHOW = "1";

    /**
     * Keys of the Bundle returned by getCounts.
     */
    public static final String TOTAL_COUNT = "totalCount";
    public static final String LEARNED_COUNT = "learnedCount";

    public DatabaseAssetsHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Marks the first numWordSimStudy rows by num as shown, whatever their learned or show state;
     * with nothing stored in settings that is the 25 lowest num values. Each row is rewritten
     * through updateQuestion.
     */
    public void firstInit() {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = getColumns();

        int numWordSimStudy = SettingsHelper.getInstance().getNumWordSimStudy();
        String limit = String.valueOf(numWordSimStudy);
        Cursor cursor = db.query(TABLE_QUESTIONS, columns, null, null, null, null, KEY_ID, limit);

        if(cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                Question question = getQuestionFromCursor(cursor);
                question.setShow(NEED_SHOW);
                updateQuestion(question);
            }
        }
        cursor.close();
    }

    /**
     * Promotes the lowest-num row whose show is still null into the study set, and does nothing
     * when no row has a null show. skipQuestions calls it once per skipped row to bring in one
     * replacement.
     */
    public void setNeedShowLastQuestion() {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = getColumns();
        String selection = KEY_SHOW + IS_NULL;
        String limit = "1";
        Cursor cursor = db.query(TABLE_QUESTIONS, columns, selection, null, null, null, KEY_ID, limit);

        if(cursor.getCount() != 0) {
            cursor.moveToFirst();
            Question question = getQuestionFromCursor(cursor);
            question.setShow(NEED_SHOW);
            updateQuestion(question);
        }
        cursor.close();
    }

    // Getting All Questions
    public List<Question> getAllData() {
        // Returns every row ordered by num, or an empty list for an empty table.
        SQLiteDatabase db = this.getReadableDatabase();
        List<Question> questionList = new ArrayList<>();

        String[] columns = getColumns();
        Cursor cursor = db.query(TABLE_QUESTIONS, columns, null, null, null, null, KEY_ID, null);

        // Looping through all rows and adding to list
        while (cursor.moveToNext()) {
            Question question = getQuestionFromCursor(cursor);
            questionList.add(question);
        }
        cursor.close();

        // Return questionList
        return questionList;
    }

    /**
     * Lists the rows with learned = 1, sorted by word text rather than by num, and copies only id
     * and word into each Word.
     */
    public List<Word> getLearnedWords() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Word> wordList = new ArrayList<>();

        String[] columns = getColumns();
        String selection = KEY_LEARNED + "=?";
        String[] selectionArgs = {"1"};
        Cursor cursor = db.query(TABLE_QUESTIONS, columns, selection, selectionArgs, null, null, KEY_WORD, null);

        // Looping through all rows and adding to list
        while (cursor.moveToNext()) {
            Word word = new Word();
            word.setId(getInt(cursor, KEY_ID));
            word.setWord(getString(cursor, KEY_WORD));
            wordList.add(word);
        }
        cursor.close();

        // Return wordList
        return wordList;
    }

    /**
     * Rebuilds the study set at a new size. Every row with show "1" is first cleared to null, then
     * the first limit rows by num whose show is null are set to "1", and rows at "0" stay out.
     * Example: with limit "10", rows 1, 2 and 4-25 shown and row 3 at "0", the result is rows 1, 2
     * and 4-11 shown. If no row has show "1" at the start, nothing changes.
     */
    public void changeNumWordSimStudy(String limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = getColumns();
        String selection = KEY_SHOW + "=?";
        String[] selectionArgs = {"1"};
        Cursor cursor = db.query(TABLE_QUESTIONS,columns, selection, selectionArgs,null, null, KEY_ID, null);

        if(cursor.getCount() != 0) {

            while (cursor.moveToNext()) {
                Question question = getQuestionFromCursor(cursor);
                question.setShow(null);
                updateQuestion(question);
            }
            // The first cursor is closed here because the variable is reassigned; the close at the
            // end of the method handles whichever cursor the variable then holds.
            cursor.close();
            selection = KEY_SHOW + IS_NULL;
            cursor = db.query(TABLE_QUESTIONS, columns, selection, null, null, null, KEY_ID, limit);

            if(cursor.getCount() != 0) {

                while (cursor.moveToNext()) {
                    Question question = getQuestionFromCursor(cursor);
                    question.setShow(NEED_SHOW);
                    updateQuestion(question);
                }
            }
        }
        cursor.close();
    }

    /**
     * Marks up to limit unlearned rows as learned, lowest num first, which also sets their show to
     * "0", and after each one pulls the next unreached row into the study set. Progress goes to
     * the task's listener as (done, total), so limit "3" reports 1/3, 2/3, 3/3. A cancelled task
     * stops before the next row, and the rows already done stay written.
     */
    public void skipQuestions(String limit, ProcessAsyncTask processAsyncTask) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = getColumns();
        // Null and 0 both count as not learned, so rows that were never touched are included.
        String selection = KEY_LEARNED + IS_NULL + " or " + KEY_LEARNED + " =0";
        Cursor cursor = db.query(TABLE_QUESTIONS, columns, selection, null, null, null, KEY_ID + " ASC", limit);

        int count = cursor.getCount();
        if(count != 0) {
            int currentElement = 1;
            ProcessListener processListener = processAsyncTask.getProcessListener();
            while (cursor.moveToNext()) {
                if(processAsyncTask.isCancelled()) {
                    break;
                }
                Question question = getQuestionFromCursor(cursor);
                question.setLearned(1);
                updateQuestion(question);
                // This runs after the update, so the row just skipped, now at show "0", cannot be
                // the row it promotes.
                setNeedShowLastQuestion();
                processListener.onProcess(currentElement, count);
                currentElement++;
            }
        }
        cursor.close();
    }

    /**
     * Clears correct answers, the learned flag and show on every row that has any of them set,
     * including rows that left the study set with correct answers, then rebuilds the
     * initial study set with firstInit. firstInit runs even after a cancelled loop, but only when
     * at least one row matched.
     */
    public void resetLearningOutcomes(ProcessAsyncTask processAsyncTask) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = getColumns();
        String selection = "(" + KEY_CORRECT_ANSWERS + IS_NOT_NULL + " and " + KEY_CORRECT_ANSWERS + " != 0" + ") or (" +
                KEY_LEARNED + IS_NOT_NULL + " and " + KEY_LEARNED + " != 0" + ") or " + KEY_SHOW + IS_NOT_NULL;
        // No order is given, so rows are processed, and progress reported, in whatever order the
        // database returns them.
        Cursor cursor = db.query(TABLE_QUESTIONS, columns, selection, null, null, null, null, null);

        int count = cursor.getCount();
        if(count != 0) {

            int currentElement = 1;
            ProcessListener processListener = processAsyncTask.getProcessListener();
            while (cursor.moveToNext()) {
                if(processAsyncTask.isCancelled()) {
                    break;
                }
                Question question = getQuestionFromCursor(cursor);
                question.setCorrectAnswers(0);
                question.setLearned(0);
                // setLearned(0) leaves show alone, so show is cleared here explicitly to take the
                // row out of the study set.
                question.setShow(null);

                updateQuestion(question);
                processListener.onProcess(currentElement, count);
                currentElement++;
            }
            firstInit();
        }
        cursor.close();
    }

    /**
     * Returns the current study set: rows with show "1" ordered by num and capped at the
     * numWordSimStudy setting, so shown rows beyond that cap are left out.
     */
    public List<Question> getQuestionsLearn() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Question> questionList = new ArrayList<>();

        String[] columns = getColumns();
        String selection = KEY_SHOW + "=?";
        String[] selectionArgs = {"1"};
        String limit = "" + SettingsHelper.getInstance().getNumWordSimStudy();
        Cursor cursor = db.query(TABLE_QUESTIONS, columns, selection, selectionArgs, null, null, KEY_ID, limit);

        // Looping through all rows and adding to list
        while (cursor.moveToNext()) {
            Question question = getQuestionFromCursor(cursor);
            questionList.add(question);
        }

        cursor.close();

        // Return questionList
        return questionList;
    }

    /**
     * Returns TOTAL_COUNT, the number of rows, and LEARNED_COUNT, the sum of the learned column.
     * Example: 100 rows of which 7 have learned = 1 and the rest 0 or null give 100 and 7.
     */
    public Bundle getCounts() {
        SQLiteDatabase db = this.getReadableDatabase();

        // The aggregates are aliased to the plain column names so that getInt can find them by
        // name.
        String sum = "SUM(" + KEY_LEARNED + ") AS " + KEY_LEARNED;
        String count = "COUNT(" + KEY_ID + ") AS " + KEY_ID;
        String[] columns = {sum, count};
        Cursor cursor = db.query(TABLE_QUESTIONS, columns, null, null, null, null, null, null);

        // An aggregate query without GROUP BY yields exactly one row, so moveToNext lands on it.
        cursor.moveToNext();
        int totalCount = getInt(cursor, KEY_ID);
        int learnedCount = getInt(cursor, KEY_LEARNED);

        Bundle bundle = new Bundle();
        bundle.putInt(TOTAL_COUNT, totalCount);
        bundle.putInt(LEARNED_COUNT, learnedCount);

        cursor.close();

        return bundle;
    }

    // Adding new question
    public void addQuestion(SQLiteDatabase db, Question question) {
        // Inserts through the database handle the caller passes instead of opening one; the row's
        // num comes from the Question's id.
        ContentValues values = getContentValuesQuestion(question);

        // Inserting Row
        db.insert(TABLE_QUESTIONS, null, values);
    }

    // Getting single question
    public Question getQuestion(int id) {
        // Stays null when no row has this num.
        Question question = null;
        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = getColumns();
        String selection = KEY_ID + "=?";
        String[] selectionArgs = {String.valueOf(id)};
        Cursor cursor = db.query(TABLE_QUESTIONS, columns, selection, selectionArgs, null, null, null, null);

        if(cursor.getCount() != 0) {
            cursor.moveToFirst();
            question = getQuestionFromCursor(cursor);
        }
        cursor.close();

        return question;
    }

    private Question getQuestionFromCursor(Cursor cursor) {
        Question question = new Question();
        question.setId(getInt(cursor, KEY_ID));
        question.setWord(getString(cursor, KEY_WORD));
        question.setTranscription(getString(cursor, KEY_TRANSCRIPTION));
        question.setCorrect(getString(cursor, KEY_CORRECT));
        question.setIncorrect1(getString(cursor, KEY_INCORRECT1));
        question.setIncorrect2(getString(cursor, KEY_INCORRECT2));
        question.setIncorrect3(getString(cursor, KEY_INCORRECT3));
        question.setIncorrect4(getString(cursor, KEY_INCORRECT4));
        question.setCorrectFull(getString(cursor, KEY_CORRECT_FULL));

        question.setCorrectAnswers(getInt(cursor, KEY_CORRECT_ANSWERS));
        // setLearned(1) forces show to "0", but the next line then replaces it with the stored
        // value, so the Question matches the row exactly.
        question.setLearned(getInt(cursor, KEY_LEARNED));
        question.setShow(getString(cursor, KEY_SHOW));
        return question;
    }

    /**
     * Opens the writable database and rewrites every column of the row whose num equals the
     * question's id. Returns the number of rows changed, which is 0 when no row has that id.
     */
    public int updateQuestion(Question question) {
        SQLiteDatabase db = this.getWritableDatabase();

        return updQuestion(db, question);
    }

    private int updateQuestion(SQLiteDatabase db, Question question) {
        return updQuestion(db, question);
    }

    private int updQuestion(SQLiteDatabase db, Question question) {
        ContentValues values = getContentValuesQuestion(question);
        // updating row
        String whereClause = KEY_ID + "=?";
        String[] whereArgs = {String.valueOf(question.getId())};
        return db.update(TABLE_QUESTIONS, values, whereClause, whereArgs);
    }

    private ContentValues getContentValuesQuestion(Question question) {
        ContentValues values = new ContentValues();
        // num is written with the same value the where clause matches, so an update leaves the key
        // unchanged.
        values.put(KEY_ID, question.getId());
        values.put(KEY_WORD, question.getWord());
        values.put(KEY_TRANSCRIPTION, question.getTranscription());
        values.put(KEY_CORRECT, question.getCorrect());
        values.put(KEY_INCORRECT1, question.getIncorrect1());
        values.put(KEY_INCORRECT2, question.getIncorrect2());
        values.put(KEY_INCORRECT3, question.getIncorrect3());
        values.put(KEY_INCORRECT4, question.getIncorrect4());
        values.put(KEY_CORRECT_FULL, question.getCorrectFull());

        values.put(KEY_CORRECT_ANSWERS, question.getCorrectAnswers());
        values.put(KEY_LEARNED, question.getLearned());
        values.put(KEY_SHOW, question.getShow());

        return values;
    }

    /**
     * Projection shared by every row query here; getInt and getString look columns up by these
     * names, so a column read must appear in this list.
     */
    private String[] getColumns() {
        return new String[]{KEY_ID, KEY_WORD, KEY_TRANSCRIPTION, KEY_CORRECT, KEY_INCORRECT1,
                KEY_INCORRECT2, KEY_INCORRECT3, KEY_INCORRECT4, KEY_CORRECT_FULL, KEY_CORRECT_ANSWERS, KEY_LEARNED, KEY_SHOW};
    }

    private int getInt(Cursor cursor, String param) {
        return cursor.getInt(cursor.getColumnIndex(param));
    }

    private String getString(Cursor cursor, String param) {
        return cursor.getString(cursor.getColumnIndex(param));
    }

    /**
     * Progress callback for the batch methods: currentElement counts from 1 up to count, the
     * number of rows the query matched.
     */
    public interface ProcessListener {
        void onProcess(int currentElement, int count);
    }
}
