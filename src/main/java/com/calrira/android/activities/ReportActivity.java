/*
 * Lets the user report problems with the last venue they interacted with. onCreate builds a
 * checklist of canned messages, picked by the user's last known country, and wraps each one in a
 * Report whose selected flag the adapter's checkboxes keep up to date. A free-text box grows while
 * it has focus. Tapping the report button collects the ticked messages, the extra text and the
 * distance from the last saved location to the venue into a server-side report and sends it behind
 * a waiting dialog. On success it logs analytics and shows a thank-you prompt that closes the
 * screen; on an error it only dismisses the dialog.
 */
package com.calrira.android.activities;

import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calrira.android.R;
import com.calrira.android.core.Analytics;
import com.calrira.android.core.CalriraPrompt;
import com.calrira.android.core.SavedData;
import com.calrira.android.core.Utils;
import com.calrira.android.fragments.WaitingFragmentDialog;
import com.calrira.android.interfaces.IPrompt;
import com.calrira.android.models.User;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.PlaceInReservation;
import com.calrira.android.server.models.ReportResult;
import com.calrira.android.views.BackAwareEditText;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends CalriraActivity implements View.OnClickListener {

    private RecyclerView reportList;
    /**
     * Set once in onCreate; onClick reads it without a check, because onCreate stops early when no
     * venue is saved.
     */
    private PlaceInReservation place;
    private BackAwareEditText extraMessageBox;
    /**
     * The adapter receives this same list instance, so checkbox changes update the entries that
     * getSelectedMessages reads at send time.
     */
    private ArrayList<Report> reports = new ArrayList<>();
    /**
     * May be null; it is kept only so the success path can pass the user's completed value to
     * analytics.
     */
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionLogo.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.report_title);
        toolbarTitle.setVisibility(View.VISIBLE);
        place = SavedData.getLastInteractedVenue();
        if (place == null) {
            // Runs before extraMessageBox is assigned, so the override's null check falls through
            // to the default back handling and the screen closes.
            onBackPressed();
            return;
        }
        String placeName = place.getName();
        String labelRaw = getString(R.string.report_problem_label, placeName);
        // The resource text is cut at each "!@" marker, and the pieces go to
        // Utils.applyStylesInStrings together with the two styles below.
        String[] labelSplit = labelRaw.split("!@");
        int[] labelStyles = {R.style.Normal, R.style.StrongNormal};
        SpannableString labelStyled = Utils.applyStylesInStrings(this, labelSplit, labelStyles);

        TextView reportLabel = (TextView) findViewById(R.id.report_reportLabel);
        reportLabel.setText(labelStyled);

        reportList = (RecyclerView) findViewById(R.id.report_recyclerview);
        reportList.setLayoutManager(new LinearLayoutManager(this));
        // Starts as an empty string, so a missing user, location or country falls through to the
        // default array. For example, "ae" selects report_messages_ae, while "gr", "" or any other
        // code selects report_messages.
        String country = "";
        user = SavedData.getUser();
        if (user != null && user.getClient().getLastKnownLocation() != null && user.getClient().getLastKnownLocation().country != null) {
            country = user.getClient().getLastKnownLocation().country;
        }
        String[] reportMessages;
        if (country != null) {
            if (country.equals("gr")) {
                reportMessages = getResources().getStringArray(R.array.report_messages);
            } else if (country.equals("ae")) {
                reportMessages = getResources().getStringArray(R.array.report_messages_ae);
            } else {
                reportMessages = getResources().getStringArray(R.array.report_messages);
            }
        } else {
            reportMessages = getResources().getStringArray(R.array.report_messages);
        }
        // Adds one Report per message in array order, and each starts unselected.
        for (String msg : reportMessages) {
            reports.add(new Report(msg));
        }
        reportList.setAdapter(new ReportListAdapter(reports));

        findViewById(R.id.report_reportBtn).setOnClickListener(this);

        extraMessageBox = (BackAwareEditText) findViewById(R.id.report_extraMessageBox);
        // Keeps the box at 9 lines while it is being edited and shrinks it back to 3 lines when
        // focus leaves.
        extraMessageBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focused) {
                if (focused) {
                    extraMessageBox.setLines(9);
                } else {
                    extraMessageBox.setLines(3);
                }
            }
        });

        // When the keyboard is dismissed with back, clearing focus makes the focus listener
        // collapse the box.
        extraMessageBox.setBackPressedListener(new BackAwareEditText.BackPressedListener() {
            @Override
            public void onImeBack(BackAwareEditText ctrl) {
                extraMessageBox.clearFocus();
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        // Dropping focus on pause collapses the box, so it does not come back expanded.
        if (extraMessageBox != null)
            extraMessageBox.clearFocus();
    }

    @Override
    public void onBackPressed() {
        // While the box has focus, the first back press only clears focus and collapses the box; a
        // second press leaves the screen.
        if (extraMessageBox != null && extraMessageBox.hasFocus())
            extraMessageBox.clearFocus();
        else
            super.onBackPressed();
    }

    @Override
    int getLayoutResId() {
        return R.layout.a_report;
    }

    // ############################# REPORT ADAPTER ############################# //

    public class ReportListAdapter extends RecyclerView.Adapter<ReportListAdapter.ViewHolder> {

        /**
         * The same list the activity owns, not a copy.
         */
        List<Report> reports;

        public ReportListAdapter(List<Report> reports) {
            this.reports = reports;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_reports_list_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Final so that the listeners created below act on this position's Report, not on
            // whatever the recycled row showed before.
            final Report report = reports.get(position);
            holder.reportMessage.setText(report.getReportMesage());
            // The listener of the row's previous report goes first, so setChecked can't change it.
            holder.reportCheckbox.setOnCheckedChangeListener(null);
            // Rows are recycled, so the checkbox is always reset from the model rather than kept
            // from its last use.
            holder.reportCheckbox.setChecked(report.getSelected());
            holder.reportCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        report.setSelected(true);
                    } else {
                        report.setSelected(false);
                    }
                }
            });

            // A tap anywhere on the row toggles the checkbox, which fires the listener above and
            // updates the model.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.reportCheckbox.toggle();
                }
            });
        }

        @Override
        public int getItemCount() {
            return reports.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View rootView;
            public final TextView reportMessage;
            public final CheckBox reportCheckbox;

            public ViewHolder(View v) {
                super(v);
                rootView = v.findViewById(R.id.rootView);
                reportMessage = (TextView) v.findViewById(R.id.report_text);
                reportCheckbox = (CheckBox) v.findViewById(R.id.report_checkbox);
            }
        }
    }


    // ############################# MODELS ############################# //

    public class Report {
        private String message;
        /**
         * Starts as false in the constructor, so getSelectedMessages can unbox it for every new
         * Report.
         */
        private Boolean selected;

        public Report(String theMessage) {
            this.message = theMessage;
            this.selected = false;
        }

        public String getReportMesage() {
            return message;
        }

        public void setReportMesage(String message) {
            this.message = message;
        }

        public Boolean getSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }

    }

    // ############################# NETWORK ############################# //

    @Override
    public void onClick(View v) {
        // The report button is the only view this activity registers as a click listener.
        switch (v.getId()) {
            case R.id.report_reportBtn:
                Location lastLoc = SavedData.getLastLocation();
                // Stays at -1 when no location is saved; otherwise it holds the distance in metres
                // from Location.distanceTo.
                float distance = -1;
                if (lastLoc != null) {
                    distance = lastLoc.distanceTo(place.getGpsLocation());
                }
                // Fully qualified because the inner Report class shadows the server model's name.
                final com.calrira.android.server.models.Report report = new com.calrira.android.server.models.Report(
                        place.get_id(),
                        place.getName(),
                        extraMessageBox.getText().toString(),
                        getSelectedMessages(),
                        distance);
                // Shown before the request is queued; each callback below dismisses it.
                final Dialog dialog = WaitingFragmentDialog.createDialog(this); //waiting dialog
                dialog.show();
                API.getApi(false).reportProblem(report).enqueue(new NetCallback<ApiResult<ReportResult>>() {
                    @Override
                    public void onSuccess(ApiResult<ReportResult> result) {
                        handleReportResult(result);
                    }

                    private void handleReportResult(ApiResult<ReportResult> reportResult) {
                        // Sends the completed value of the saved user, or null when there is no
                        // user.
                        Analytics.sendReport(report, user != null ? user.getCompleted() : null);
                        dialog.dismiss();
                        CalriraPrompt.showPrompt(getString(R.string.report_dialog_thankyou),
                                reportResult.getMessage(), "Ok!", ReportActivity.this, new IPrompt() {
                                    @Override
                                    public void onPositiveClicked() {
                                        finish();
                                    }

                                    @Override
                                    public void onNegativeClicked() {
                                    }
                                });
                    }


                    @Override
                    public void onGeneralError() {
                        // Keeps NetCallback's default handling, then removes the waiting dialog.
                        super.onGeneralError();
                        dialog.dismiss();
                    }

                    @Override
                    public void onApiError(ApiErrorResult error) {
                        dialog.dismiss();
                        // The screen stays open after an API error, so the user can change the
                        // report and send it again.
                        Toast.makeText(ReportActivity.this, error.getError(), Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }


    /**
     * Walks reports in list order and collects the messages whose flag is set. For example, with
     * three messages where the second and third are ticked, it returns those two in that order;
     * with none ticked it returns an empty list and the report is still sent.
     */
    private ArrayList<String> getSelectedMessages() {
        ArrayList<String> selectedReportMessages = new ArrayList<>();

        for (int i = 0; i < reports.size(); i++) {
            if (reports.get(i).getSelected()) {
                selectedReportMessages.add(reports.get(i).getReportMesage());
            }
        }

        return selectedReportMessages;
    }

}
