/*
 * Renders one survey question as a row of text buttons or a row of stars and reports the chosen
 * answer string to an OnQuestionAnswered listener, together with the page number the fragment was
 * created with. The question, page number and venue name come from fragment arguments so they
 * survive recreation. The pager adapter sets the listener when it builds the page; a page that was
 * restored takes its parent fragment as the listener in onCreate.
 */
package com.calrira.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrira.android.R;
import com.calrira.android.server.models.SurveyQuestion;
import com.calrira.android.views.Button;
import com.calrira.android.views.TextView;

public class SurveyQuestionFragment extends Fragment {

    SurveyQuestion question;
    /**
     * 0-based position of this page in the pager, passed back unchanged with each answer.
     */
    int questionNumber;
    String venueName;
    private OnQuestionAnswered questionAnsweredListener;

    public static SurveyQuestionFragment newInstance(SurveyQuestion question, int questionNumber, String venueName) {
        SurveyQuestionFragment frag = new SurveyQuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable("survey_question", question);
        args.putInt("question_number", questionNumber);
        args.putString("venue_name", venueName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = getArguments().getParcelable("survey_question");
        questionNumber = getArguments().getInt("question_number");
        venueName = getArguments().getString("venue_name");
        // A page that the pager restored after a rotation was not built through the adapter, so
        // it answers to its parent, the survey dialog.
        if (questionAnsweredListener == null && getParentFragment() instanceof OnQuestionAnswered) {
            questionAnsweredListener = (OnQuestionAnswered) getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_survey_question, container, false);

        TextView questionTitle = (TextView) root.findViewById(R.id.f_survey_question);
        questionTitle.setText(question.getQuestion());

        TextView venueNameView = (TextView) root.findViewById(R.id.f_survey_venue_name);
        venueNameView.setText(venueName);

        LinearLayout answersContainer = (LinearLayout) root.findViewById(R.id.f_survey_answers_container);


        // All answer views share one LayoutParams with width 0 and weight 1/n, so the row splits
        // evenly; with 4 answers each view gets weight 0.25, a quarter of the width.
        LinearLayout.LayoutParams answerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        answerParams.weight = 1.0f / question.getAnswers().size();
        // Only "multiple_choice" and "rating" produce answer views; any other type shows the title
        // and venue with nothing to tap.
        if (question.getType().equals("multiple_choice")) {
            for (int i = 0; i < question.getAnswers().size(); i++) {
                final String answer = question.getAnswers().get(i);
                Button answerButton = new Button(getContext());
                answerButton.setText(answer);
                answerButton.setLayoutParams(answerParams);
                answerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's own text is the reported answer.
                        questionAnsweredListener.onQuestionAnswered(answer, questionNumber);
                    }
                });
                answersContainer.addView(answerButton);
            }
        } else if (question.getType().equals("rating")) {
            for (int i = 0; i < question.getAnswers().size(); i++) {
                final String answer = question.getAnswers().get(i);

                ImageView starImageView = new ImageView(getContext());
                starImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border));

                // The tag is the star's 0-based index. The click handler uses it to learn which
                // star was tapped and to find the stars before it.
                starImageView.setTag(i);

                starImageView.setLayoutParams(answerParams);
                starImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tappedIndex = (int) v.getTag();
                        // Fills every star up to and including the tapped one; tapping the third
                        // star (tag 2) fills tags 0, 1 and 2. Stars are only ever filled here,
                        // never emptied.
                        for (int i = 0; i <= tappedIndex; i++) {
                            ImageView imageView = (ImageView) answersContainer.findViewWithTag(i);
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                        }
                        // short delay so the filled stars are visible before moving on
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The answer is the string at the tapped index in the question's
                                // answers, not a star count.
                                questionAnsweredListener.onQuestionAnswered(answer, questionNumber);
                            }
                        }, 250);
                    }
                });
                answersContainer.addView(starImageView);

            }
        }


        return root;

    }

    /**
     * Must be set before any answer is tapped, since clicks call it directly. A restored page
     * takes its parent fragment instead.
     */
    public void setOnQuestionAnsweredInteractor(OnQuestionAnswered onQuestionAnsweredCallback) {
        this.questionAnsweredListener = onQuestionAnsweredCallback;
    }

    public interface OnQuestionAnswered {
        /**
         * questionNumber is the page position given to newInstance.
         */
        void onQuestionAnswered(String answer, int questionNumber);
    }

}
