/*
 * Shows a survey as a dimmed full-screen dialog that pages through its active questions one at a
 * time and posts the answers to the server. onCreate drops questions whose status is "0" and gives
 * each remaining question's num the answer "No answer". Each page is a SurveyQuestionFragment that
 * reports taps to onQuestionAnswered, which stores the answer and moves to the next page.
 * Answering the last page sends everything with answered_all true. Leaving early, after at least
 * one answer, sends with answered_all false, and the host learns of a successful send through
 * OnSurveyAnswered.
 */
package com.calrira.android.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calrira.android.R;
import com.calrira.android.core.Analytics;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.Survey;
import com.calrira.android.server.models.SurveyQuestion;
import com.calrira.android.views.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SurveyDialogsFragment extends DialogFragment implements SurveyQuestionFragment.OnQuestionAnswered {

    ViewPager viewPager;
    private SurveyPagerAdapter pagerAdapter;
    private Survey survey;
    /**
     * Keyed by each question's num, not its page position, so two questions that share a num would
     * share one entry.
     */
    private Map<Integer, String> answers;
    private ProgressBar progressBar;
    private TextView questionsProgress;
    /**
     * Set on the first answer and never cleared. Together with the current page, it decides
     * whether leaving sends a partial survey or simply closes.
     */
    private boolean answered = false;
    // True while answers are on their way, so taps meanwhile send them no second time.
    private boolean submitting = false;
    private OnSurveyAnswered answeredListener;


    public static SurveyDialogsFragment newInstance(Survey survey) {
        SurveyDialogsFragment frag = new SurveyDialogsFragment();
        Bundle args = new Bundle();
        args.putParcelable("survey", survey);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        survey = getArguments().getParcelable("survey");

        answers = new HashMap<>();


        //remove disabled questions from asking
        for (Iterator<SurveyQuestion> iterator = survey.getQuestions().iterator(); iterator.hasNext();) {
            SurveyQuestion question = iterator.next();
            // Removal goes through the Iterator, since removing from the list inside a for-each
            // loop would throw ConcurrentModificationException.
            if(question.getStatus().equals("0"))
                iterator.remove();
        }


        for(int i=0;i<survey.getQuestions().size();i++)
        {
            // Every active question starts with a placeholder, so a partial send still lists each
            // one; nums 4, 7 and 9 start as {4: "No answer", 7: "No answer", 9: "No answer"}.
            answers.put(survey.getQuestions().get(i).getNum(), "No answer");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // creating the fullscreen dialog
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                // Past the first page with an answer given, back sends the answers with
                // answered_all false and the dialog closes when the send succeeds; otherwise it
                // closes without sending. The close button follows the same rule.
                if(viewPager.getCurrentItem()>0 && answered)
                {
                    submitAnswers(false);
                }
                else {
                    dismiss();
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.6f;
        // dimAmount only takes effect while FLAG_DIM_BEHIND is set; 0.6 darkens the activity
        // behind the translucent dialog.
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_survey_dialogs,container,false);


        progressBar = (ProgressBar) root.findViewById(R.id.surveyDialogs_progress);
        questionsProgress = (TextView) root.findViewById(R.id.surveyDialogs_questionsProgress);
        progressBar.setMax(survey.getQuestions().size());

        viewPager = (ViewPager) root.findViewById(R.id.surveyDialogs_viewPager);
        pagerAdapter = new SurveyPagerAdapter(getChildFragmentManager());
        viewPager.setClipToPadding(false);
        // Keeps two pages on each side of the current one alive, so nearby question views are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(2);

        // Set by hand because ViewPager does not call onPageSelected for the first page it shows.
        // The bar's max is the question count and its value is the 1-based page.
        progressBar.setProgress(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is 0-based: on the second of five pages (position 1) the bar shows 2
                // and the label reads "2/5".
                progressBar.setProgress(position + 1);
                questionsProgress.setText((position + 1) + "/" + survey.getQuestions().size());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(pagerAdapter);

        root.findViewById(R.id.surveyDialogs_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(viewPager.getCurrentItem()>0 && answered) {
                    submitAnswers(false);
                } else {
                    dismiss();
            }
            }
        });

        questionsProgress.setText("1/" + survey.getQuestions().size());

        return root;

    }

    /**
     * The body looks like {"answers":[{"num":4,"answer":"Yes"},{"num":7,"answer":"No
     * answer"}],"answered_all":false}, with entries in HashMap order, not page order.
     */
    private void submitAnswers(boolean answeredAll)
    {
        if (submitting) {
            return;
        }
        // Cleared only by the error callbacks, so a failed send can be retried from back, from
        // close or by answering the last question again.
        submitting = true;
        JsonObject answersToSend = new JsonObject();
        JsonArray answersArray = new JsonArray();
        for(Map.Entry<Integer,String> entry : answers.entrySet())
        {
            Integer num = entry.getKey();
            String answer = entry.getValue();
            JsonObject answerAsJsonObject = new JsonObject();
            answerAsJsonObject.addProperty("num",num);
            answerAsJsonObject.addProperty("answer",answer);
            answersArray.add(answerAsJsonObject);
        }

        answersToSend.add("answers",answersArray);
        answersToSend.addProperty("answered_all",answeredAll);

        // The host sets the listener when it shows the dialog; a dialog restored after a rotation
        // has none, and its answers are sent all the same.
        API.getApi(true).answerSurvey(survey.get_id(),answersToSend).enqueue(new NetCallback<ApiResult<Object>>() {
            @Override
            public void onSuccess(ApiResult<Object> data) {
                handleResult(data);
            }

            // Not an override: the host is told first, then the dialog dismisses.
            public void handleResult(ApiResult<Object> result) {
                if (answeredListener != null) {
                    answeredListener.onSurveyAnswered();
                }
                dismiss();
            }

            @Override
            public void onApiError(ApiErrorResult result) {
                submitting = false;
                Toast.makeText(getActivity(),getString(R.string.something_went_wrong_please_try_again),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGeneralError() {
                super.onGeneralError();
                submitting = false;
            }
        });
    }


    @Override
    public void onQuestionAnswered(String answer,int questionNum) {
        answered = true;
        // questionNum is the page position the adapter gave the page, so it indexes the filtered
        // question list; the answer is stored under that question's num.
        Analytics.sendSurveyAnswer(survey.getSurveyId(), survey.getQuestions().get(questionNum),
                survey.getSurvey_name(), survey.getVenueId(), survey.getVenue_name(),
                survey.getVenue_country(),survey.getCompletionId(),answer);
        answers.put(survey.getQuestions().get(questionNum).getNum(), answer);
        // On the last page the whole survey is sent, and the setCurrentItem call below still runs
        // with an index one past the last page.
        if(viewPager.getCurrentItem()==survey.getQuestions().size()-1)
            submitAnswers(true);
        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
    }


    public void setOnSurveyAnsweredInteractor(OnSurveyAnswered onSurveyAnsweredInteractorCallback) {
        this.answeredListener = onSurveyAnsweredInteractorCallback;
    }

    public interface OnSurveyAnswered {
         void onSurveyAnswered();
    }

    /**
     * Pages are child fragments of this dialog, which lets a restored page find it through
     * getParentFragment.
     */
    class SurveyPagerAdapter extends FragmentStatePagerAdapter {
        public SurveyPagerAdapter(FragmentManager manager) {
            super(manager);
        }


        @Override
        public Fragment getItem(int position) {
            // Passes the page position, not the question's num, as the question number;
            // onQuestionAnswered depends on that.
            SurveyQuestionFragment questionFragment = SurveyQuestionFragment.newInstance(survey.getQuestions().get(position),position, survey.getVenue_name());
            questionFragment.setOnQuestionAnsweredInteractor(SurveyDialogsFragment.this);
            return questionFragment;
        }

        @Override
        public int getCount() {
            return survey.getQuestions().size();
        }
    }
}
