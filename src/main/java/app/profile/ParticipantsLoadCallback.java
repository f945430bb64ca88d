package app.profile;

import com.fenleto.liveplus.R;

import app.net.callback.ApiCallback;
import app.util.AppUtils;

import org.json.JSONObject;

public class ParticipantsLoadCallback implements ApiCallback
{
    public final ParticipantsDialog parent;

    /**
     * Constructor that creates a new {@link ParticipantsLoadCallback} instance, for a {@link ParticipantsDialog} instance to use
     *
     * @param participants {@link ParticipantsDialog} instance to be attached
     */
    public ParticipantsLoadCallback(ParticipantsDialog participants)
    {
        this.parent = participants;
    }

    /**
     * Called when participants loaded successfully from the webservice
     *
     * @param participantsJson Json Result
     */
    @Override
    public void onSuccess(String participantsJson)
    {
        // Null or empty bodies are ignored without a toast.
        if (participantsJson != null && !participantsJson.equals(""))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(participantsJson);
                String status = jsonObject.getString("status");
                // status is checked here and again in onParticipantsLoaded. Other statuses are dropped
                // silently, unlike onError, which shows a toast.
                if (status.equalsIgnoreCase("true"))
                {
                    parent.onParticipantsLoaded(participantsJson);
                }
            }
            catch (Exception e)
            {
                // Malformed JSON is only printed.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Exception e)
    {
        AppUtils.showToast(R.string.str_toast_please_try_again);
    }

    @Override
    public void onLoading(boolean isLoading)
    {

    }
}
