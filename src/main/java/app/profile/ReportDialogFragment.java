/*
 * Shows a bottom sheet of report reasons. Tapping a reason sends its text with userId through
 * ReportBroadcastRequest. The sheet's views are built in setupDialog, which also hooks
 * bottomSheetCallback into the sheet's behavior. A reply with a true status shows a success toast
 * and finishes the host activity. Any other reply shows the server's status_message, and the
 * progress overlay follows the request's loading state.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import common.util.DebugLog;

import app.net.ReportBroadcastRequest;
import app.net.callback.ApiCallback;
import app.util.AppUtils;

import com.fenleto.liveplus.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener{


    public RelativeLayout progressLayout;
    /**
     * Set only by newInstance, as a plain field; it is not put into the fragment arguments.
     */
    public String userId;
    public TextView describeIssueView;
    public TextView selfHarmView;
    public TextView violenceView;
    public TextView contentView;
    public TextView safetyView;
    public TextView dontLikeView;

    /**
     * Once the sheet is dragged to STATE_HIDDEN, dismiss() is called.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss();
                    }
                }


                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
            };

    public static ReportDialogFragment newInstance(String userId){

        ReportDialogFragment sheet = new ReportDialogFragment();
        sheet.userId = userId;
        return sheet;

    }




    /**
     * Builds the sheet here rather than in onCreateView. It inflates report_lay, makes the parent
     * container's background transparent, and registers bottomSheetCallback on the parent's
     * BottomSheetBehavior when there is one.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.report_lay, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomSheetCallback);
        }


        progressLayout = (RelativeLayout) contentView.findViewById(R.id.progress_lay);
        describeIssueView = (TextView) contentView.findViewById(R.id.describeIssue);
        selfHarmView = (TextView) contentView.findViewById(R.id.selfHarm);
        violenceView = (TextView) contentView.findViewById(R.id.txtViolence);
        // The local view named contentView hides the field of the same name, so the field is
        // reached as this.contentView.
        this.contentView = (TextView) contentView.findViewById(R.id.content);
        safetyView = (TextView) contentView.findViewById(R.id.txtSafety);
        dontLikeView = (TextView) contentView.findViewById(R.id.dontLike);


        DebugLog.setRegularFont(describeIssueView);
        DebugLog.setRegularFont(selfHarmView);
        DebugLog.setRegularFont(violenceView);
        DebugLog.setRegularFont(this.contentView);
        DebugLog.setRegularFont(safetyView);
        DebugLog.setRegularFont(dontLikeView);


        describeIssueView.setOnClickListener(this);
        selfHarmView.setOnClickListener(this);
        violenceView.setOnClickListener(this);
        this.contentView.setOnClickListener(this);
        safetyView.setOnClickListener(this);
        dontLikeView.setOnClickListener(this);


    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    /**
     * Each reason row sends its own displayed text, so the report carries the label exactly as it
     * reads on screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.describeIssue:

                break;


            case R.id.selfHarm:

                sendReport(selfHarmView.getText().toString());

                break;

            case R.id.txtViolence:

                sendReport(violenceView.getText().toString());

                break;

            case R.id.content:

                sendReport(contentView.getText().toString());

                break;

            case R.id.txtSafety:

                sendReport(safetyView.getText().toString());

                break;

            case R.id.dontLike:

                sendReport(dontLikeView.getText().toString());

                break;
        }
    }




    /**
     * Sends userId and the report text; progressLayout must already be set by setupDialog, because
     * onLoading uses it.
     */
    public void sendReport(final String report) {

        ReportBroadcastRequest request = new ReportBroadcastRequest(userId, report);
        ApiCallback callback = new ApiCallback() {

            @Override
            public void onSuccess(String response) {

                // A null or empty reply is ignored, with no toast.
                if (response != null && !response.equals("")) {

                    try {
                        JSONObject object = new JSONObject(response);
                        // status_message is read first. If it is missing, it is taken as empty.
                        String message = object.optString("status_message");

                        // Android's getString turns a JSON boolean into text, so both status true
                        // and "true" pass; any other status shows message instead.
                        if (object.has("status") && object.getString("status").equalsIgnoreCase("true")) {

                            AppUtils.showToast(R.string.str_toast_report_success);
                            // getActivity() is checked for null before finish() is called on it.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }

                        } else {
                            AppUtils.showToast(message);
                        }

                    } catch (JSONException e) {
                        // Malformed JSON is only printed, and no toast is shown.
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void onError(Exception callError) {
                // A failed call shows the generic try-again toast.
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoading(boolean isInProgress) {
                // The overlay stays visible exactly while the request reports that it is in
                // progress.
                if (isInProgress) {
                    progressLayout.setVisibility(View.VISIBLE);
                } else {
                    progressLayout.setVisibility(View.GONE);
                }
            }
        };
        request.execute(callback);

    }




}
