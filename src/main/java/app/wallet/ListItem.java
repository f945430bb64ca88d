/*
 * Pairs a string resource id with its text, resolved once when the item is created.
 */
package app.wallet;

import app.util.AppUtils;

/**
 * One entry of the wallet settings list; titleRes also tells the entries apart.
 */
public class ListItem {
    public final int titleRes;
    public final String title;

    public ListItem(int titleRes) {
        this.titleRes = titleRes;
        this.title = AppUtils.getString(titleRes);
    }
}
