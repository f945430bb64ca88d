/*
 * Shows a bottom sheet where the viewer picks a gift and a unit count and sends it to one or more
 * users of a broadcast. newInstance stores the broadcast ids, mode and callback and copies the
 * candidate users. onCreateView builds a GiftSheetViews holder that the separate listener classes
 * share, and onViewCreated wires the paged gift grid, unit spinner and buttons before calling
 * loadGifts. SendClickListener later calls sendGift, which posts the gift, stores the returned
 * coin balance and notifies giftSender once per receiver. selectedUnits is written by
 * UnitSelectedListener and read by SendClickListener.
 */
package app.gift.ui;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.broadcast.ui.GuestVideoView;
import app.gift.request.GiftListRequest;
import app.gift.request.SendGiftRequest;
import app.net.callback.ApiCallback;
import app.types.CastType;
import app.util.AppUtils;
import app.util.KeyboardWatcher;

import common.listener.GiftSender;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.hhl.gridpagersnaphelper.GridPagerSnapHelper;
import com.hhl.gridpagersnaphelper.GridPagerUtils;
import com.hhl.recyclerviewindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftBottomSheet extends BottomSheetDialogFragment {

    public String videoId;
    public String entityId;
    public CastType mode;
    public GiftSender giftSender;
    public HashMap<String, GuestVideoView> selectedUsers = new HashMap<>();

    public static GiftBottomSheet newInstance(String videoId, String entityId, CastType mode, HashMap<String, GuestVideoView> users, GuestVideoView ignoreUser, GiftSender giftSender) {
        GiftBottomSheet sheet = new GiftBottomSheet();
        sheet.videoId = videoId;
        sheet.entityId = entityId;
        sheet.mode = mode;
        sheet.giftSender = giftSender;
        if (users != null) {
            // keep every user except the one to ignore
            for (Map.Entry<String, GuestVideoView> entry : users.entrySet()) {
                // Drops an entry only when ignoreUser has a non-empty userId equal, ignoring case,
                // to the entry's userId; a null ignoreUser, an empty id or a null entry userId
                // keeps the entry.
                if (ignoreUser == null || TextUtils.isEmpty(ignoreUser.userId)
                        || !ignoreUser.userId.equalsIgnoreCase(entry.getValue().userId)) {
                    sheet.selectedUsers.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return sheet;
    }

    @Override public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Gift units per send; it stays 0 until UnitSelectedListener stores the spinner choice, and
     * SendClickListener multiplies it by the gift credit for the coin check and passes it to
     * sendGift as count.
     */
    public int selectedUnits = 0;
    /**
     * Null until onCreateView runs; every listener and request callback here reads it, so they
     * rely on onCreateView having run first.
     */
    public GiftSheetViews views = null;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.gift_root_bottom_sheet_fragment, null);

        // GiftSheetViews calls getActivity for its KeyboardWatcher, so it is built here, once the
        // fragment is attached, rather than when the sheet is constructed.
        views = new GiftSheetViews(view);
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // The layout manager is horizontal with span count 2, so the two spans are rows and gifts
        // scroll sideways column by column.
        views.recycler.setLayoutManager(views.layoutManager);
        views.recycler.setHasFixedSize(true);
        views.recycler.setNestedScrollingEnabled(false);

        // Snaps scrolling to whole pages of 2 rows by GRID_COLUMNS columns, which is 8 gifts per
        // page with the current constant.
        GridPagerSnapHelper pagerSnapHelper = new GridPagerSnapHelper();
        pagerSnapHelper.setRow(2); // number of rows that should appear on the grid
        pagerSnapHelper.setColumn(GRID_COLUMNS); // number of columns that should appear on the grid

        // attach the snap helper to the gift grid
        pagerSnapHelper.attachToRecyclerView(views.recycler);

        views.recycler.setAdapter(views.gridAdapter);

        views.pageIndicator.setRecyclerView(views.recycler);
        // Keep this equal to GRID_COLUMNS and to the column count used when paging gifts in
        // loadGifts.
        views.pageIndicator.setPageColumn(GRID_COLUMNS);

        // Unit choices as strings; UnitSelectedListener parses the chosen entry, e.g. position 3
        // gives 198 units.
        String[] units = new String[] {"1", "10", "99", "198", "999"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(views.rootView.getContext(), R.layout.gift_spinner_item, units);
        adapter.setDropDownViewResource(R.layout.gift_spinner_item);
        views.unitSpinner.setAdapter(adapter);

        views.availCoinsLayout.setOnClickListener(new CloseClickListener(views));
        views.searchEditText.setVisibility(View.GONE); // hide the search parts onCreate

        // Both start hidden; loadGifts' onLoading shows the progress view and SendClickListener's
        // Next path shows the user container.
        views.setProgressVisible(false);
        views.setContainerVisible(false);
        views.closeButton.setOnClickListener(new DismissClickListener(views));
        views.searchEditText.addTextChangedListener(new SearchTextWatcher(views));
        views.searchButton.setOnClickListener(new SearchToggleListener(views));
        views.availCoinsText.setText(String.valueOf(App.getPreferences().getCoins()));
        // The label drives the flow: Next in any mode other than singleVideo with more than one
        // user left, otherwise Send. SendClickListener compares this label to choose between
        // sending at once and opening the user picker, so two remaining guests give Next and one
        // gives Send.
        views.sendButton.setText(mode != CastType.singleVideo && selectedUsers.size() > 1 ? R.string.txtNext : R.string.str_report_send);
        views.unitSpinner.setOnItemSelectedListener(new UnitSelectedListener(views, units));

        views.sendButton.setOnClickListener(new SendClickListener(views));
        // First load uses an empty search term.
        loadGifts("");
    }

    /**
     * Column count shared by the snap helper, page indicator, cell width and the data paging in
     * loadGifts, so these all change together.
     */
    private final static int GRID_COLUMNS = 4;
    public static int getGridColumns() {
        return GRID_COLUMNS;
    }

    /**
     * Fetches gifts matching search and replaces the grid's items on success. A response counts as
     * successful only when its status string equals "true" ignoring case; any other status,
     * unparsable JSON or a missing result array leaves the current items and shows no message.
     * Request errors show a retry toast.
     */
    public final void loadGifts(String search) {
        GiftListRequest requestBuilder = new GiftListRequest(search);
        requestBuilder.execute(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject resultobj = new JSONObject(response);

                    boolean success = ((resultobj.has("status")) && (resultobj.getString("status").equalsIgnoreCase("true")));

                    if (success) {
                        JSONArray result = resultobj.getJSONArray("result");

                        ArrayList<Gift> gifts = new ArrayList<>();
                        try {
                            // If one element fails to parse the loop stops there, and the gifts
                            // parsed so far are still shown.
                            for (int i = 0; i < result.length(); i++) {
                                Gift gift = Gift.fromJson(result.getJSONObject(i));
                                // position is the index in the server's order, taken before the
                                // list is passed to GridPagerUtils.
                                gift.position = i;
                                gifts.add(gift);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // 2 matches the grid's span count.
                        views.gridAdapter.setItems(GridPagerUtils.transformAndFillEmptyData(gifts, 2, GRID_COLUMNS));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception ex) {
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoading(boolean isLoading) {
                views.setProgressVisible(isLoading);
            }
        });
    }

    /**
     * Bundles the sheet's views and grid objects so the separate listener classes reach them, and
     * the sheet itself, through one reference. As an inner class, its sheet field is simply the
     * enclosing fragment.
     */
    public class GiftSheetViews {

        public final GiftBottomSheet sheet;
        public final View rootView;

        public final FrameLayout userListContainer;
        public final View giftListLayout;
        public final View closeButton;
        public final TextView searchButton;
        public final View recyclerLayout;
        public final View progressView;
        public final View availCoinsLayout;
        public final RecyclerView recycler;
        public final GridLayoutManager layoutManager;
        public final GiftAdapter gridAdapter;
        public final Spinner unitSpinner;
        public final TextView availCoinsText;
        public final TextView sendButton;
        public final EditText searchEditText;
        public final CirclePageIndicator pageIndicator;
        public GiftSheetViews(View rootView) {
            this.sheet = GiftBottomSheet.this;
            this.rootView = rootView;
            this.userListContainer = rootView.findViewById(R.id.layoutUserListContainer);
            this.giftListLayout = rootView.findViewById(R.id.layoutGiftList);
            this.closeButton = this.rootView.findViewById(R.id.btnClose);
            this.searchButton = this.rootView.findViewById(R.id.btnSearch);
            this.recyclerLayout = this.rootView.findViewById(R.id.layoutRecycler);
            this.progressView = this.rootView.findViewById(R.id.progress);
            this.availCoinsLayout = this.rootView.findViewById(R.id.layoutAvailCoins);
            this.rootView.findViewById(R.id.layoutSend);

            this.recycler = this.rootView.findViewById(R.id.recycler);
            this.unitSpinner = this.rootView.findViewById(R.id.spinnerUnits);
            this.availCoinsText = this.rootView.findViewById(R.id.txtAvailCoins);
            this.sendButton = this.rootView.findViewById(R.id.btnSend);

            this.searchEditText = this.rootView.findViewById(R.id.editSearch);
            this.pageIndicator = this.rootView.findViewById(R.id.circleIndicator);

            int screenWidth = AppUtils.getScreenWidth();
            // Each grid cell gets an equal share of the screen width, e.g. 1080 px / 4 columns =
            // 270 px.
            int itemwidth = screenWidth / getGridColumns();
            this.gridAdapter = new GiftAdapter(itemwidth);

            // Span count 2 must match the snap helper's row count and the 2 passed to
            // transformAndFillEmptyData.
            this.layoutManager = new GridLayoutManager(rootView.getContext(), 2, RecyclerView.HORIZONTAL, false);

            KeyboardWatcher keyboardWatcher = KeyboardWatcher.create(getActivity());
            // While the keyboard is open the gift list's container gets a bottom margin equal to
            // the keyboard height so the grid sits above it; when the keyboard hides the margin
            // goes back to 0.
            keyboardWatcher.watch(this.rootView, new KeyboardWatcher.KeyboardCallback() {
                @Override public void onKeyboardShown(Rect keyboardRect, Rect visibleRect) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) recyclerLayout.getLayoutParams();
                    marginParams.setMargins(0, 0, 0, keyboardRect.height());
                    recyclerLayout.setLayoutParams(marginParams);
                }

                @Override public void onKeyboardHidden(Rect keyboardRect) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) recyclerLayout.getLayoutParams();
                    marginParams.setMargins(0, 0, 0, 0);
                    recyclerLayout.setLayoutParams(marginParams);
                }
            });
        }

        /**
         * Uses GONE rather than INVISIBLE, so the hidden user list takes no space; any failure is
         * only logged.
         */
        public void setContainerVisible(boolean isVisible) {
            try {
                userListContainer.setVisibility(isVisible ? View.VISIBLE: View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public void setProgressVisible(boolean isVisible) {
            try {
                progressView.setVisibility(isVisible ? View.VISIBLE: View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts the gift, then on success updates the stored coin balance, closes the sheet and
     * reports each receiver to giftSender. Receiver ids are joined with commas, e.g. ["a", "b"]
     * becomes "a,b" and an empty list becomes an empty string.
     */
    public void sendGift(final String videoId, final ArrayList<String> receiverIds, final Gift gift, final int count) {
        StringBuilder ids = new StringBuilder();
        for (String id: receiverIds) {
            ids.append(id);
            ids.append(",");
        }
        String receiverId = ids.toString().isEmpty() ? "" : ids.substring(0, ids.length()-1);
        SendGiftRequest request = new SendGiftRequest();
        request.broadcastId = videoId;
        request.receiverIds = receiverId;
        request.giftId = gift.id != null ? gift.id : "";
        request.count = count;
        request.execute(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject resultobj = new JSONObject(response);

                    boolean success = ((resultobj.has("status")) && (resultobj.getString("status").equalsIgnoreCase("true")));

                    if (success) {
                        AppUtils.showToast(resultobj.has("status_message") ? resultobj.getString("status_message") : "");

                        int useCoin;
                        try {
                            // total_coins is taken as the new balance: a missing key parses as "0"
                            // and a non-numeric value falls back to 0, so both store a balance of
                            // 0; only a negative number leaves the stored balance unchanged.
                            useCoin = Integer.parseInt((resultobj.has("total_coins") ? resultobj.getString("total_coins") : "0"));
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                            useCoin = 0;
                        }
                        if (useCoin >= 0) {
                            App.getPreferences().setCoins(Integer.valueOf(useCoin));
                        }
                        // Dismissal happens only on a "true" status; any other status leaves the
                        // sheet open with no message.
                        dismiss();
                        // Both branches end with one giftSender call per receiver id, each with a
                        // new JSON object from toJson and the same count; an empty list makes no
                        // call.
                        if (receiverIds.size() > 1) {
                            for (String broadcasterID : receiverIds)
                                giftSender.sendGift(videoId, broadcasterID, App.getPreferences().getUserName(), gift.toJson(), count);
                        } else if (receiverIds.size() > 0) {
                            giftSender.sendGift(videoId, receiverIds.get(0), App.getPreferences().getUserName(), gift.toJson(), count);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception ex) {
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoading(boolean isLoading) {
                views.setProgressVisible(isLoading);
            }
        });
    }
}
