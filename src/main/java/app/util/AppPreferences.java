/*
 * Keeps the signed-in user's profile, live-broadcast state, coin balances and payout details in
 * one private SharedPreferences file, reached through a single shared instance. getInstance must
 * run first, because it is the only place the static prefs field is set, and every getter and
 * setter goes through prefs. Each setter opens its own editor, stores the value or removes the key
 * when given null, and applies it, so the matching getter then falls back to its default. The coin
 * setters also notify the registered CoinListener objects or the single ReceivedCoinsListener, and
 * clearAll resets most keys in one pass.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.gift.ui.ReceivedCoinsListener;
import app.types.CastType;
import app.types.CoinListener;
import app.types.Language;

import java.util.ArrayList;

public class AppPreferences
{
    // Singleton instance
    public static AppPreferences instance = null;
    /**
     * Single receiver for received-coin changes. When it is set, setReceivedCoins writes the new
     * count into its receivedCoinsText; when it is null, that update is skipped.
     */
    public ReceivedCoinsListener listener = null;

    /**
     * Used to save the preferences
     */
    public static SharedPreferences prefs = null;

    /**
     * Building an instance directly does not open the preferences file, so its accessors still
     * depend on prefs having been set by getInstance.
     */
    public AppPreferences(){
        super();
    }

    /**
     * Returns the shared instance, opening the preferences on first use.
     */
    public static synchronized AppPreferences getInstance(Context context)
    {
        // Only the first call creates the instance and opens the file, so contexts passed on later
        // calls are ignored. The method is synchronized so that two threads racing on first use
        // cannot create two instances.
        if(AppPreferences.instance == null) {
            AppPreferences.instance = new AppPreferences();
            AppPreferences.prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        }
        return AppPreferences.instance;
    }

    /**
     * Coin-balance observers. The list is created lazily on the first addListener, and setCoins
     * calls each entry after every write.
     */
    public ArrayList<CoinListener> listeners = null;

    public void addListener(CoinListener listener) {
        // Null listeners are ignored. Duplicates are not checked, so adding the same listener
        // twice makes it fire twice for each change.
        if(listener == null){
            return;
        }
        if(listeners == null) {
            listeners = new ArrayList<CoinListener>();
        }
        listeners.add(listener);
    }

    public void removeListener(CoinListener listener){
        // ArrayList.remove drops only the first matching entry, so a listener added twice needs
        // two removals. A null argument or a list that was never created makes this a no-op.
        if(listener != null){
            if(listeners != null){
                listeners.remove(listener);
            }
        }
    }

    /**
     * Delete stored preferences
     */
    public void clearAll()
    {
        // Delete data
        this.setUserId(null);
        // Each setter below runs its own editor and apply, so the keys are cleared one at a time
        // rather than in a single write.
        this.setUserName(null);
        this.setEmailAddress(null);
        this.setAccessToken(null);
        this.setProfileImage(null);
        this.setFirstName(null);
        this.setLastName(null);
        this.setCountry(null);
        this.setState(null);
        this.setIsPrivate(null);
        this.setIsNotify(null);
        this.setAutoInvite(null);
        this.setFollowerCount(null);
        this.setFollowingCount(null);
        this.setBroadcastCount(null);
        this.setGroupCount(null);
        this.setRole(null);

        // Removing live and broadcastid makes getLive and getBroadcastId read "no" again.
        this.setLive(null);
        this.setBroadcastId(null);

        this.setFbLogin(null);

        // The unread-notification count is written as 0 rather than removed, so the key still
        // exists after clearing.
        Integer notificationCount = 0;
        SharedPreferences.Editor editor = prefs.edit();
        if(notificationCount != null) {
            editor.putInt("notifUnreadCount", notificationCount);
        }else {
            editor.remove("notifUnreadCount");
        }
        editor.apply();
        this.setAdminCastType(null);
        // Clearing coins notifies every coin listener with 0, and clearing received coins sets the
        // received-coins text to "0" when a listener is attached; both happen partway through this
        // reset.
        this.setCoins(null);
        this.setReceivedCoins(null);
        this.setCoinValue(null);

        this.setBankName(null);
        this.setHolderName(null);
        this.setPaypalEmail(null);
        this.setType(null);
        this.setBranchCode(null);
        this.setIfscCode(null);
        this.setAccountNumber(null);
        this.setRoutingNumber(null);
        this.setBranchCode(null);
        // deviceToken, language, liveType and presenterId keep their values, because none of them
        // is reset here.
        this.setMinBalance(null);
    }

    public String getAccessToken() {
        // Returns an empty string, not null, when no token is stored.
        return prefs.getString("accessToken", "");
    }

    public void setAccessToken(String token)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (token != null)
        {
            editor.putString("accessToken", token);
        }
        else {
            editor.remove("accessToken");
        }
        editor.apply();
    }

    public String getState() {
        return prefs.getString("state", "");
    }

    public void setState(String state)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (state != null) {
            editor.putString("state", state);
        }
        else {
            editor.remove("state");
        }
        editor.apply();
    }

    public String getCountry() {
        return prefs.getString("country", "");
    }

    public void setCountry(String country)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (country != null) {
            editor.putString("country", country);
        }
        else {
            editor.remove("country");
        }
        editor.apply();
    }

    public String getLastName() {
        return prefs.getString("lastname", "");
    }

    public void setLastName(String lastname)
    {
        SharedPreferences.Editor editor = prefs.edit();
        // Empty text and the literal word null in any case, for example "NULL", remove the key
        // instead of storing it, so getLastName then returns "".
        if (lastname != null && !lastname.isEmpty() && !lastname.equalsIgnoreCase("null")) {
            editor.putString("lastname", lastname);
        }
        else {
            editor.remove("lastname");
        }
        editor.apply();
    }

    public String getFirstName() {
        return prefs.getString("firstname", "");
    }

    public void setFirstName(String firstname)
    {
        SharedPreferences.Editor editor = prefs.edit();
        // Uses the same filter as setLastName: null, "" or "Null" clears firstname.
        if (firstname != null && !firstname.isEmpty() && !firstname.equalsIgnoreCase("null")) {
            editor.putString("firstname", firstname);
        }
        else {
            editor.remove("firstname");
        }
        editor.apply();
    }
    public String getDeviceToken()
    {
        return prefs.getString("deviceToken", "");
    }

    public void setDeviceToken(String token)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (token != null) {
            editor.putString("deviceToken", token);
        }
        else {
            editor.remove("deviceToken");
        }
        editor.apply();
    }

    public void setEmailAddress(String emailAddress)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (emailAddress != null)
        {
            editor.putString("email_address", emailAddress);
        }
        else {
            editor.remove("email_address");
        }
        editor.apply();
    }

    public String getUserId() {
        return prefs.getString("userid", "");
    }

    public void setUserId(String userId)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (userId != null)
        {
            editor.putString("userid", userId);
        }
        else {
            editor.remove("userid");
        }
        editor.apply();
    }
    public String getProfileImage() {
        return prefs.getString("profile_image", "");
    }

    public void setProfileImage(String profileImage)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (profileImage != null)
        {
            editor.putString("profile_image", profileImage);
        }
        else {
            editor.remove("profile_image");
        }
        editor.apply();
    }

    public void setFollowerCount(Integer followerCount)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (followerCount != null) {
            editor.putInt("follower_count", followerCount);
        }
        else {
            editor.remove("follower_count");
        }
        editor.apply();
    }

    public void setFollowingCount(Integer followingCount)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (followingCount != null) {
            editor.putInt("following_count", followingCount);
        }
        else {
            editor.remove("following_count");
        }
        editor.apply();
    }

    public void setBroadcastCount(Integer broadcastCount)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (broadcastCount != null) {
            editor.putInt("broadcast_count", broadcastCount);
        }
        else {
            editor.remove("broadcast_count");
        }
        editor.apply();
    }

    public void setGroupCount(Integer groupCount)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (groupCount != null) {
            editor.putInt("group_count", groupCount);
        }
        else {
            editor.remove("group_count");
        }
        editor.apply();
    }

    public boolean getAutoInvite() {
        // Returns true only when the stored text equals "1". "0", "true", any other text and a
        // missing key all give false.
        return prefs.getString("auto_invite", "").equalsIgnoreCase("1");
    }

    /**
     * Takes the raw text flag; getAutoInvite treats only "1" as on.
     */
    public void setAutoInvite(String autoInvite)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (autoInvite != null)
        {
            editor.putString("auto_invite", autoInvite);
        }
        else {
            editor.remove("auto_invite");
        }
        editor.apply();
    }

    public boolean getIsPrivate() {
        // Uses the same "1" rule as getAutoInvite.
        return prefs.getString("is_private", "").equalsIgnoreCase("1");
    }

    public void setIsPrivate(String isPrivate)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (isPrivate != null)
        {
            editor.putString("is_private", isPrivate);
        }
        else {
            editor.remove("is_private");
        }
        editor.apply();
    }

    public void setUserName(String name)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (name != null)
        {
            editor.putString("userName", name);
        }
        else {
            editor.remove("userName");
        }
        editor.apply();
    }

    public String getUserName() {
        return prefs.getString("userName", "");
    }

    public boolean getIsNotify() {
        // Uses the same "1" rule: only a stored "1" turns notifications on.
        return prefs.getString("is_notify", "").equalsIgnoreCase("1");
    }

    public void setIsNotify(String isNotify)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (isNotify != null)
        {
            editor.putString("is_notify", isNotify);
        }
        else {
            editor.remove("is_notify");
        }
        editor.apply();
    }

    public CastType getAdminCastType() {
        // A missing key defaults to the singleVideo value, which is then mapped back through
        // CastType.fromValue. The setter stores the enum's value text, not its name.
        String castType = prefs.getString("adminCastType", CastType.singleVideo.value);
        return CastType.fromValue(castType);
    }

    public void setAdminCastType(CastType adminCastType)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (adminCastType != null) {
            editor.putString("adminCastType", adminCastType.value);
        }
        else {
            editor.remove("adminCastType");
        }
        editor.apply();
    }

    public Language getLanguage() {
        // A missing key reads as "en" before Language.fromCode maps it; setLanguage stores the
        // language's code.
        return Language.fromCode(prefs.getString("language", "en"));
    }

    public void setLanguage(Language language) {
        SharedPreferences.Editor editor = prefs.edit();
        if (language != null) {
            editor.putString("language", language.code);
        }
        else {
            editor.remove("language");
        }
        editor.apply();
    }

    public void setRole(String role)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (role != null)
        {
            editor.putString("role", role);
        }
        else {
            editor.remove("role");
        }
        editor.apply();
    }
    public String getLive() {
        // Defaults to "no" rather than an empty string when unset.
        return prefs.getString("live", "no");
    }

    public void setLive(String live)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (live != null)
        {
            editor.putString("live", live);
        }
        else {
            editor.remove("live");
        }
        editor.apply();
    }

    /** The kind of broadcast about to start ("group" when going live to a group); null removes it. */
    public void setLiveType(String liveType)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (liveType != null)
        {
            editor.putString("liveType", liveType);
        }
        else {
            editor.remove("liveType");
        }
        editor.apply();
    }

    /** The presenter of the broadcast on screen; null removes it. */
    public void setPresenterId(String presenterId)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (presenterId != null)
        {
            editor.putString("presenterId", presenterId);
        }
        else {
            editor.remove("presenterId");
        }
        editor.apply();
    }

    public String getBroadcastId() {
        // Defaults to "no" rather than "" when no id is stored.
        return prefs.getString("broadcastid", "no");
    }

    public void setBroadcastId(String broadcastid)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (broadcastid != null)
        {
            editor.putString("broadcastid", broadcastid);
        }
        else {
            editor.remove("broadcastid");
        }
        editor.apply();
    }

    public String getFbLogin() {
        // Defaults to "no" when no login flag is stored.
        return prefs.getString("fbLogin", "no");
    }

    public void setFbLogin(String fbLogin)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (fbLogin != null)
        {
            editor.putString("fbLogin", fbLogin);
        }
        else {
            editor.remove("fbLogin");
        }
        editor.apply();
    }

	public int getCoins() {

        // Defaults to 0 when no balance is stored.
        return prefs.getInt("coins", 0);
	}

    public void addCoins(int coins)
    {
        // Reads the current balance and writes the sum, so the listeners fire once with the new
        // total. For example, 40 stored plus addCoins(10) stores and reports 50. A negative
        // argument lowers the balance, and the int sum wraps on overflow. The read and the write
        // are separate steps with no lock.
        setCoins(getCoins() + coins);
    }

    public void setCoins(Integer coins)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (coins != null)
        {
            editor.putInt("coins", coins);
        }
        else {
            editor.remove("coins");
        }
        editor.apply();
        // apply updates the in-memory values at once, so getCoins here already returns the new
        // balance (0 after a null). Each listener receives that balance together with an empty
        // argument array.
        if(listeners != null && !listeners.isEmpty()){
            // A listener that removes itself here throws ConcurrentModificationException.
            for(CoinListener listener : listeners) {
                listener.onCoinsChanged(getCoins(), new Object[0]);
            }
        }
    }

    public int getReceivedCoins() {

        // Defaults to 0 when nothing is stored.
        return prefs.getInt("receivedCoins", 0);
    }

    public void setReceivedCoins(Integer receivedCoins)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (receivedCoins != null)
        {
            editor.putInt("receivedCoins", receivedCoins);
        }
        else {
            editor.remove("receivedCoins");
        }
        editor.apply();
        // Only the single listener field is updated; the registered CoinListener objects are not
        // told about received coins.
        if(listener != null){
            listener.receivedCoinsText.setText(String.valueOf(getReceivedCoins()));
        }
    }

    public float getCoinValue() {
        float value = 0.0f;
        try {
            // The value is stored as text. The default "0.5" gives 0.5f, while text that does not
            // parse, such as "abc", has its exception swallowed and yields 0.0f.
            value = Float.parseFloat(prefs.getString("coinValue", "0.5"));
        } catch (Exception e) {
        }
        return value;
    }

    public String getCoinValueText() {
        // Returns the stored text unparsed, so a value that getCoinValue turns into 0.0f still
        // comes back here exactly as written.
        return String.valueOf(prefs.getString("coinValue", "0.5"));
    }

    public void setCoinValue(String value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (value != null)
        {
            editor.putString("coinValue", value);
        }
        else {
            editor.remove("coinValue");
        }
        editor.apply();
    }

    public String getPaypalEmail() {
        return this.prefs.getString("paypal_email", "");
    }

    public void setPaypalEmail(String paypalEmail)
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        if(paypalEmail != null) {
            editor.putString("paypal_email", paypalEmail);
        }else {
            editor.remove("paypal_email");
        }
        editor.apply();
        // The payout setters call commit after apply. commit writes synchronously, so the call
        // waits on the calling thread for the disk write to finish.
        editor.commit();

    }

    public String getBankName() {
        return this.prefs.getString("bank_name", "");
    }

    public void setBankName(String bankName)
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        if(bankName != null) {
            editor.putString("bank_name", bankName);
        }else {
            editor.remove("bank_name");
        }
        editor.apply();
        editor.commit();

    }

    public String getHolderName() {
        return prefs.getString("holder_name", "");
    }

    public void setHolderName(String value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (value != null)
        {
            editor.putString("holder_name", value);
        }
        else {
            editor.remove("holder_name");
        }
        editor.apply();
        editor.commit();
    }

    public String getAccountNumber()
    {
        return this.prefs.getString("account_number", "");
    }

    public void setAccountNumber(String value)
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        if(value != null) {
            editor.putString("account_number", value);
        }else {
            editor.remove("account_number");
        }
        editor.apply();
        editor.commit();
    }

    public String getBranchCode()
    {
        return this.prefs.getString("branch_code", "");
    }

    public void setBranchCode(String value)
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        if(value != null) {
            editor.putString("branch_code", value);
        }else {
            editor.remove("branch_code");
        }
        editor.apply();
        editor.commit();
    }

    public String getType() {
        return this.prefs.getString("type", "");
    }

    public void setType(String value)
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        if(value != null) {
            editor.putString("type", value);
        }else {
            editor.remove("type");
        }
        editor.apply();
        editor.commit();
    }

    public String getIfscCode()
    {
        return this.prefs.getString("ifsc_code", "");
    }

    public void setIfscCode(String value)
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        if(value != null) {
            editor.putString("ifsc_code", value);
        }else {
            editor.remove("ifsc_code");
        }
        editor.apply();
        editor.commit();
    }

    public String getRoutingNumber()
    {
        return this.prefs.getString("routing_number", "");
    }

    public void setRoutingNumber(String value)
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        if(value != null) {
            editor.putString("routing_number", value);
        }else {
            editor.remove("routing_number");
        }
        editor.apply();
        editor.commit();
    }

    public float getMinBalance() {
        // Stored as a float; a missing key gives 0.0f.
        return prefs.getFloat("minBalance", 0);
    }

    public int getMinBalanceWhole() {
        // Casting truncates toward zero: 12.9 becomes 12 and -1.5 becomes -1.
        return (int)prefs.getFloat("minBalance", 0);
    }

    public void setMinBalance(Float minBalance)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (minBalance != null) {
            editor.putFloat("minBalance", minBalance);
        }
        else {
            editor.remove("minBalance");
        }
        editor.apply();
    }

    public void setMinBalanceFromText(String text)
    {
        Float value = null;
        try{
            // Unparsable text such as "abc" is caught and leaves value null. So is null text,
            // which makes parseFloat throw NullPointerException. In both cases the finally block
            // removes minBalance, while "12.5" stores 12.5f.
            value = Float.parseFloat(text);
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            this.setMinBalance(value);
        }
    }


}
