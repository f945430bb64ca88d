/*
 * Parses the broadcast details reply for a ParticipantsDialog, stores the first entry of its
 * result array on the dialog and passes it to showDetails. The dialog is only touched when the
 * parse succeeds.
 */
package app.profile;

import app.model.BroadcastDetail;
import app.net.callback.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastDetailsCallback implements ApiCallback {
    public final ParticipantsDialog parent;

    /**
     * Constructor that creates a new {@link BroadcastDetailsCallback} instance, for a {@link ParticipantsDialog} instance to use
     *
     * @param participants {@link ParticipantsDialog} instance to be attached
     */
    public BroadcastDetailsCallback(ParticipantsDialog participants)
    {
        this.parent = participants;
    }

    /**
     * Called when broadcast details were loaded successfully from the webservice
     * @param broadcastDetails Json Result
     */
    @Override
    public void onSuccess(String broadcastDetails){
        try{
            // A malformed reply throws JSONException, which is only printed, so neither details
            // nor the display change.
            JSONObject result = new JSONObject(broadcastDetails);
            // getJSONArray throws if "result" is missing or is not an array, and that exception
            // lands in the same catch.
            JSONArray resultArray = result.getJSONArray("result");
            // Only the first result is used. An empty array throws JSONException, which is printed
            // and leaves details unchanged.
            JSONObject resultObject = resultArray.getJSONObject(0);
            // details is stored before showDetails, so later reads see the same object.
            BroadcastDetail detail = parent.details = BroadcastDetail.fromJson(resultObject);
            parent.showDetails(detail);
        }
        catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Failures and loading state are ignored, so the dialog keeps its preset counts.
     */
    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onLoading(boolean isLoading) {

    }
}
