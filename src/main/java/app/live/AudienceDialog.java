/*
 * A dialog with three radio options and a list. Checking public hides the list, while checking
 * group or users fills it from a one-time server load cached in groups or followers. The current
 * values of audienceType, extraInfo and groupId decide which radio button and which rows start
 * checked. submit collects the checked rows into comma-joined ids and names, hands them with the
 * type to listener, then dismisses; it does not update the dialog's own fields.
 */
package app.live;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenleto.liveplus.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.net.FollowersListRequest;
import app.net.GroupListRequest;
import app.net.callback.ApiCallback;
import app.types.AudienceType;
import app.util.AppUtils;

/**
 * Chooses who may watch a new broadcast: everyone, one of the user's groups, or some of the
 * user's followers. The caller sets the current choice before show(); Done reports the choice
 * through listener and closes the dialog.
 */
public class AudienceDialog extends Dialog {

    /**
     * Read once in onCreate to pick the starting radio button. Later radio changes do not write
     * back to it.
     */
    public AudienceType audienceType = AudienceType.toPublic;
    /** Chosen user ids, comma-separated. */
    public String extraInfo = "";
    /** Chosen user names, comma-separated. */
    public String pendingText = "";
    /**
     * The id of the current group, used to tick that group when the group list is shown.
     */
    public String groupId = "";
    public String groupName = "";
    /**
     * When null, Done just closes the dialog.
     */
    public AudienceChangeListener listener;

    public RadioGroup typeGroup;
    public ListView choiceList;
    public TextView emptyText;
    /** Loaded once each, when their type is first chosen. */
    public ArrayList<Choice> groups;
    public ArrayList<Choice> followers;

    public interface AudienceChangeListener {
        void onAudienceChanged(AudienceType type, String userIds, String groupId, String userNames, String groupName, String accessCode);
    }

    /** One group or user in the list; the list shows its name. */
    public static class Choice {
        /**
         * Read from the idKey of a result entry. It is matched against groupId or extraInfo to
         * decide which rows start ticked.
         */
        public final String id;
        public final String name;

        public Choice(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public AudienceDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_audience);
        // Set after setContentView so that the dialog spans the screen width and wraps its height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        typeGroup = findViewById(R.id.rdoGroupAudience);
        choiceList = findViewById(R.id.listAudience);
        emptyText = findViewById(R.id.txtAudienceEmpty);
        findViewById(R.id.txtAudienceDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Registered before the check call below, so that call triggers showChoices whenever it
        // changes the checked button.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showChoices(typeOf(checkedId));
            }
        });
        // Example: audienceType users checks rdoAudienceUsers, and any type other than group or
        // users falls back to public.
        typeGroup.check(audienceType == AudienceType.toGroup ? R.id.rdoAudienceGroup
                : audienceType == AudienceType.users ? R.id.rdoAudienceUsers : R.id.rdoAudiencePublic);
    }

    public AudienceType typeOf(int checkedId) {
        if (checkedId == R.id.rdoAudienceGroup) return AudienceType.toGroup;
        if (checkedId == R.id.rdoAudienceUsers) return AudienceType.users;
        // Anything else, including -1 when no button is checked, counts as public.
        return AudienceType.toPublic;
    }

    /** Public needs no list; a group is picked from the user's groups, users from the followers. */
    public void showChoices(AudienceType type) {
        if (type == AudienceType.toPublic) {
            choiceList.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            return;
        }
        // Cleared first so the previous type's rows disappear while this type loads, and the empty
        // view shows the wait text meanwhile.
        choiceList.setAdapter(null);
        choiceList.setEmptyView(emptyText);
        emptyText.setText(R.string.pleaseWait);
        ArrayList<Choice> loaded = type == AudienceType.toGroup ? groups : followers;
        // A cached list is reused, even an empty one left by a bad reply, so each type reaches the
        // server at most once per dialog after a successful reply.
        if (loaded != null) {
            fillList(type, loaded);
        } else if (type == AudienceType.toGroup) {
            // The two types use different JSON keys for id and name, and those keys are handed to
            // ChoiceCallback.
            new GroupListRequest("1", true).execute(new ChoiceCallback(type, "group_id", "group_name"));
        } else {
            new FollowersListRequest("", "", "1", "").execute(new ChoiceCallback(type, "user_id", "name"));
        }
    }

    /** Shows the loaded choices if their type is still the chosen one, ticking the current choice. */
    public void fillList(AudienceType type, ArrayList<Choice> choices) {
        // Drops a reply that arrives after the user has switched type. The reply has already been
        // cached by the callback.
        if (typeOf(typeGroup.getCheckedRadioButtonId()) != type) return;
        boolean single = type == AudienceType.toGroup;
        choiceList.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        choiceList.setAdapter(new ArrayAdapter<>(getContext(), single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, choices));
        emptyText.setText(R.string.ms_audience_empty);
        // Example: extraInfo "4,9" ticks the rows whose ids are exactly "4" and "9". A group is
        // matched against groupId alone.
        List<String> chosen = single ? Arrays.asList(groupId) : Arrays.asList(extraInfo.split(","));
        for (int i = 0; i < choices.size(); i++) {
            choiceList.setItemChecked(i, chosen.contains(choices.get(i).id));
        }
    }

    /** Reports the chosen audience; a group or at least one user must be ticked for those types. */
    public void submit() {
        AudienceType type = typeOf(typeGroup.getCheckedRadioButtonId());
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // With no adapter yet, because the list is still loading, nothing is collected and a
        // non-public choice is refused below.
        if (type != AudienceType.toPublic && choiceList.getAdapter() != null) {
            for (int i = 0; i < choiceList.getCount(); i++) {
                if (choiceList.isItemChecked(i)) {
                    Choice choice = (Choice) choiceList.getItemAtPosition(i);
                    ids.add(choice.id);
                    names.add(choice.name);
                }
            }
        }
        // Keeps the dialog open and shows a toast naming what must be picked.
        if (type != AudienceType.toPublic && ids.isEmpty()) {
            AppUtils.showToast(type == AudienceType.toGroup ? R.string.ms_audience_choose_group : R.string.str_toast_please_select_peoples);
            return;
        }
        String userIds = type == AudienceType.users ? TextUtils.join(",", ids) : "";
        String userNames = type == AudienceType.users ? TextUtils.join(",", names) : "";
        // Single-choice mode allows at most one checked row, so the first id is the group.
        String chosenGroupId = type == AudienceType.toGroup ? ids.get(0) : "";
        String chosenGroupName = type == AudienceType.toGroup ? names.get(0) : "";
        if (listener != null) {
            // The access code is always passed as an empty string.
            listener.onAudienceChanged(type, userIds, chosenGroupId, userNames, chosenGroupName, "");
        }
        dismiss();
    }

    /** Reads result[] of a list reply into choices and shows them. */
    public class ChoiceCallback implements ApiCallback {
        public final AudienceType type;
        public final String idKey;
        public final String nameKey;

        public ChoiceCallback(AudienceType type, String idKey, String nameKey) {
            this.type = type;
            this.idKey = idKey;
            this.nameKey = nameKey;
        }

        @Override
        public void onSuccess(String response) {
            // Starts out empty so that a bad reply still leaves an empty cached list rather than
            // null.
            ArrayList<Choice> choices = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(response);
                if (json.optString("status").equalsIgnoreCase("true")) {
                    JSONArray result = json.getJSONArray("result");
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject item = result.getJSONObject(i);
                        // A missing id throws and ends parsing at that entry, keeping the rows
                        // read before it. A missing name becomes an empty string.
                        choices.add(new Choice(item.getString(idKey), item.optString(nameKey)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cached by type so that showChoices can skip the request next time.
            if (type == AudienceType.toGroup) {
                groups = choices;
            } else {
                followers = choices;
            }
            fillList(type, choices);
        }

        @Override
        public void onError(Exception error) {
            // Only the empty text changes. Nothing is cached, so choosing this type again sends
            // the request again.
            emptyText.setText(R.string.str_toast_please_try_again);
        }

        @Override
        public void onLoading(boolean show) {
        }
    }
}
