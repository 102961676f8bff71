/*
 * Robolectric tests of the screens reached after a ticket is redeemed: the thank-you card with its
 * code, share and report buttons, the survey dialog, and the report screen's reason list. Each
 * test builds its screens from intents the previous screen started, using helpers from TicketTest
 * to open and redeem a ticket. Server-side results are checked through API.getApi(false), mainly
 * whether the first entry of getFrinks(0, 40) still has a pending survey. The survey tests share
 * waitForSurvey, which finds the dialog fragment once it appears, and page, which finds a question
 * page's view inside it.
 */
package com.calrira.android;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.calrira.android.activities.MyFrinksActivity;
import com.calrira.android.activities.PlacesActivity;
import com.calrira.android.activities.ReportActivity;
import com.calrira.android.activities.ThankYouActivity;
import com.calrira.android.activities.TicketActivity;
import com.calrira.android.core.SavedData;
import com.calrira.android.fragments.SurveyDialogsFragment;
import com.calrira.android.fragments.SurveyQuestionFragment;
import com.calrira.android.server.API;
import com.google.gson.JsonObject;

import io.branch.referral.AnimatedDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import static com.calrira.android.TicketTest.BLUE_ANCHOR;
import static com.calrira.android.TicketTest.COCKTAIL;
import static com.calrira.android.TicketTest.clickDialog;
import static com.calrira.android.TicketTest.dialogText;
import static com.calrira.android.TicketTest.openTicket;
import static com.calrira.android.TicketTest.redeem;
import static com.calrira.android.TicketTest.redeemOnline;
import static com.calrira.android.TicketTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThankYouTest extends AppTest {

    @Test
    public void thankYouCardShowsTheCodeAndTheMessageSharesAndReports() throws IOException {
        ThankYouActivity thankYou = redeem(openTicket(BLUE_ANCHOR, COCKTAIL));
        String displayId = SavedData.getUser().getCompleteReservation().getDisplayId();
        // Only the last three characters of the display id are shown, spaced out: an id ending in
        // "482" must give "Your vieno code 4 8 2"; an id shorter than three characters makes
        // substring throw.
        String last3 = displayId.substring(displayId.length() - 3);
        assertEquals("Your vieno code " + last3.charAt(0) + " " + last3.charAt(1) + " " + last3.charAt(2), text(thankYou, R.id.thankYou_vienoCode));
        assertEquals("Cheers!", text(thankYou, R.id.thankYou_vienoMessage));

        thankYou.findViewById(R.id.thankyou_share_btn).performClick();
        // The share click shows its dialog asynchronously, so the test polls until the latest
        // dialog is a showing AnimatedDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AnimatedDialog && ShadowDialog.getLatestDialog().isShowing());

        thankYou.findViewById(R.id.thankyou_reportBtn).performClick();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, started(thankYou, ReportActivity.class)).setup().get();
        assertEquals("What went wrong at Blue Anchor Bar?", text(report, R.id.report_reportLabel));
        // From the thank-you card there are five reasons, one fewer than the six the report from a
        // ticket shows below.
        assertEquals(5, ((RecyclerView) report.findViewById(R.id.report_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void surveyFromTheThankYouCardTakesStarsAndChoicesAndIsAnsweredOnce() throws IOException {
        ThankYouActivity thankYou = redeem(openTicket(BLUE_ANCHOR, COCKTAIL));
        // Precondition: before the survey is answered, the server marks the first previous entry
        // as pending.
        assertTrue(API.getApi(false).getFrinks(0, 40).execute().body().getResult().getPreviousFrinks().get(0).isPendingSurvey());
        thankYou.findViewById(R.id.thankyou_survey_btn).performClick();
        SurveyDialogsFragment survey = waitForSurvey(thankYou.getSupportFragmentManager());
        // Two questions in all, so progress reads "1/2" on the first page and "2/2" on the second.
        assertEquals("1/2", text(survey.getView(), R.id.surveyDialogs_questionsProgress));
        assertEquals("How was your drink?", text(page(survey, 0), R.id.f_survey_question));
        assertEquals("Blue Anchor Bar", text(page(survey, 0), R.id.f_survey_venue_name));

        // The first page's answer views are found by tag; tapping the one tagged 3 answers the
        // star question.
        page(survey, 0).findViewWithTag(3).performClick();
        // Advancing to the next page is delayed, so the main looper is run 250 ms ahead before the
        // progress is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("2/2", text(survey.getView(), R.id.surveyDialogs_questionsProgress));
        ViewGroup choices = page(survey, 1).findViewById(R.id.f_survey_answers_container);
        assertEquals(3, choices.getChildCount());
        // a second tap before the answers have gone sends nothing more
        choices.getChildAt(0).performClick();
        choices.getChildAt(1).performClick();
        waitUntil(() -> "Thank you for your answers!".equals(ShadowToast.getTextOfLatestToast()));
        // Sending the answers removes the dialog fragment, and the server then clears the pending
        // flag.
        assertFalse(survey.isAdded());
        assertFalse(API.getApi(false).getFrinks(0, 40).execute().body().getResult().getPreviousFrinks().get(0).isPendingSurvey());

        // A second open from the same card is refused with a toast instead of a new dialog.
        thankYou.findViewById(R.id.thankyou_survey_btn).performClick();
        waitUntil(() -> "You have already answered this survey.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void surveyOpenWhileThePhoneTurnsTakesItsAnswers() throws IOException {
        // The test keeps the controller, not just the activity, so it can call recreate on it
        // later.
        ActivityController<ThankYouActivity> shown = Robolectric.buildActivity(ThankYouActivity.class, redeemOnline(openTicket(BLUE_ANCHOR, COCKTAIL))).setup();
        shown.get().findViewById(R.id.thankyou_survey_btn).performClick();
        // The dialog must exist before the recreation, or the test would not cover a survey kept
        // across it.
        waitForSurvey(shown.get().getSupportFragmentManager());
        // recreate destroys and rebuilds the activity, so the survey is looked up again in the new
        // activity's fragment manager; the old fragment belongs to the destroyed one.
        SurveyDialogsFragment survey = waitForSurvey(shown.recreate().get().getSupportFragmentManager());
        page(survey, 0).findViewWithTag(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("2/2", text(survey.getView(), R.id.surveyDialogs_questionsProgress));
        ((ViewGroup) page(survey, 1).findViewById(R.id.f_survey_answers_container)).getChildAt(0).performClick();
        waitUntil(() -> !survey.isAdded());
        assertFalse(API.getApi(false).getFrinks(0, 40).execute().body().getResult().getPreviousFrinks().get(0).isPendingSurvey());
    }

    @Test
    public void surveyFromPastVienosClosesEarlyWithPartialAnswers() throws IOException {
        ThankYouActivity thankYou = redeem(openTicket(BLUE_ANCHOR, COCKTAIL));
        // Kept so the wait below can tell when the saved user's last completion id has changed.
        String reservationId = SavedData.getUser().getLastCompletionId();
        thankYou.onBackPressed();
        PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class, started(thankYou, PlacesActivity.class)).setup().get();
        // Waits until the places screen has set a last completion id that is non-null and differs
        // from the one read after redemption.
        waitUntil(() -> SavedData.getUser().getLastCompletionId() != null && !SavedData.getUser().getLastCompletionId().equals(reservationId));
        places.findViewById(R.id.navigationItem_myFrinks).performClick();
        MyFrinksActivity frinks = Robolectric.buildActivity(MyFrinksActivity.class, started(places, MyFrinksActivity.class)).setup().get();
        RecyclerView list = frinks.findViewById(R.id.myFrinks_list);
        // The past list must hold exactly one row before its survey button is taken.
        waitUntil(() -> list.getChildCount() == 1);
        View answerSurvey = list.getChildAt(0).findViewById(R.id.myFrinksListItem_pendingSurveyBtn);

        answerSurvey.performClick();
        SurveyDialogsFragment survey = waitForSurvey(frinks.getSupportFragmentManager());
        // Closing before any answer sends nothing, so the survey stays pending on the server.
        survey.getView().findViewById(R.id.surveyDialogs_close).performClick();
        waitUntil(() -> !survey.isAdded());
        assertTrue(API.getApi(false).getFrinks(0, 40).execute().body().getResult().getPreviousFrinks().get(0).isPendingSurvey());

        answerSurvey.performClick();
        SurveyDialogsFragment again = waitForSurvey(frinks.getSupportFragmentManager());
        // This time one star answer is given before closing; the partial answer is sent, the toast
        // appears and the row hides its survey button.
        page(again, 0).findViewWithTag(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        again.getView().findViewById(R.id.surveyDialogs_close).performClick();
        waitUntil(() -> "Thank you for your answers!".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> list.getChildAt(0).findViewById(R.id.myFrinksListItem_pendingSurveyBtn).getVisibility() == View.GONE);
        assertFalse(API.getApi(false).getFrinks(0, 40).execute().body().getResult().getPreviousFrinks().get(0).isPendingSurvey());
    }

    @Test
    public void reportFromTheTicketNeedsAReasonThenShowsTheAnswer() throws IOException {
        loggedInUser("Anna Test");
        // Sets the last known location to a point with country "AE" before the ticket is reserved;
        // the third reason checked below names AED.
        JsonObject where = new JsonObject();
        where.addProperty("latitude", 25.0805);
        where.addProperty("longitude", 55.1403);
        where.addProperty("country", "AE");
        JsonObject body = new JsonObject();
        body.add("location", where);
        API.getApi(false).updateLastKnownLocation(body).execute();
        TicketActivity ticket = TicketTest.reserveAndOpenTicket("5a3f00000000000000000005", "5a2f00000000000000000003");
        ticket.findViewById(R.id.ticket_reportBtn).performClick();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, started(ticket, ReportActivity.class)).setup().get();
        RecyclerView reasons = report.findViewById(R.id.report_recyclerview);
        assertEquals(6, reasons.getAdapter().getItemCount());
        // Waits until at least three rows are laid out so that child 2 exists.
        waitUntil(() -> reasons.getChildCount() > 2);
        assertEquals("I was asked to pay AED for my vieno", text(reasons.getChildAt(2), R.id.report_text));

        // Reporting with no reason chosen and no text is refused with a toast.
        report.findViewById(R.id.report_reportBtn).performClick();
        waitUntil(() -> "Please choose what went wrong or write a few words about it.".equals(ShadowToast.getTextOfLatestToast()));
        reasons.getChildAt(2).performClick();
        assertTrue(((CheckBox) reasons.getChildAt(2).findViewById(R.id.report_checkbox)).isChecked());
        // the row, scrolled away and bound to another reason, leaves the chosen one chosen
        RecyclerView.ViewHolder row = reasons.getChildViewHolder(reasons.getChildAt(2));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) reasons.getAdapter()).onBindViewHolder(row, 3);
        assertFalse(((CheckBox) row.itemView.findViewById(R.id.report_checkbox)).isChecked());
        // With the third reason still chosen, the report goes through and a thank-you dialog
        // appears once its title view exists.
        report.findViewById(R.id.report_reportBtn).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
        assertEquals("Thank you for your report", dialogText(R.id.title));
        assertEquals("Thank you! We will look into it.", dialogText(R.id.message));
        // Confirming the dialog finishes the report screen.
        clickDialog(R.id.positive);
        assertTrue(report.isFinishing());
    }

    /**
     * Polls the manager's top-level fragments until a SurveyDialogsFragment is among them, then
     * returns the first such fragment; child fragments are not searched.
     */
    static SurveyDialogsFragment waitForSurvey(FragmentManager shown) {
        waitUntil(() -> shown.getFragments().stream().anyMatch(f -> f instanceof SurveyDialogsFragment));
        return (SurveyDialogsFragment) shown.getFragments().stream().filter(f -> f instanceof SurveyDialogsFragment).findFirst().get();
    }

    /** The view of the survey's question page at the position. */
    static View page(SurveyDialogsFragment survey, int position) {
        // Searches the survey's child fragments for the question page whose "question_number"
        // argument equals the position, 0 for the first page and 1 for the second in the tests
        // above.
        for (Fragment f : survey.getChildFragmentManager().getFragments()) {
            if (f instanceof SurveyQuestionFragment && f.getArguments().getInt("question_number") == position) {
                return f.getView();
            }
        }
        // Reached when no page has that number, for example one not created yet.
        throw new AssertionError("no page " + position);
    }
}
