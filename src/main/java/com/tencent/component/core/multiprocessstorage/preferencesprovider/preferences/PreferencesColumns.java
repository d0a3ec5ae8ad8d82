/*
 * Names the preferences table, its content URI under the provider's base URI and its four columns.
 * It also tests whether a query projection asks for the module, key or value column.
 */
package com.tencent.component.core.multiprocessstorage.preferencesprovider.preferences;

import android.net.Uri;
import android.provider.BaseColumns;

import com.tencent.component.core.multiprocessstorage.preferencesprovider.PreferencesProvider;

public class PreferencesColumns implements BaseColumns {
    public static final String TABLE_NAME = "preferences";
    public static final Uri CONTENT_URI = Uri.parse(PreferencesProvider.CONTENT_URI_BASE + "/" + TABLE_NAME);

    public static final String ID = "_id";

    public static final String MODULE = "module";

    public static final String KEY = "key";

    public static final String VALUE = "value";

    /**
     * Qualifies _id with the table name, giving "preferences._id".
     */
    public static final String DEFAULT_ORDER = TABLE_NAME + "." +_ID;

    // @formatter:off
    public static final String[] ALL_COLUMNS = new String[] {
            ID,
            MODULE,
            KEY,
            VALUE
    };
    // @formatter:on

    public static boolean hasColumns(String[] projection) {
        // A null projection means all columns, so it counts as a match.
        if (projection == null) {
            return true;
        }

        for (String c : projection) {
            // Matches a bare name or a qualified one such as "preferences.key"; _id alone never
            // matches, so a projection of just "_id" returns false.
            if (c.equals(MODULE) || c.contains("." + MODULE))
                return true;
            if (c.equals(KEY) || c.contains("." + KEY))
                return true;
            if (c.equals(VALUE) || c.contains("." + VALUE))
                return true;
        }
        return false;
    }

}
