/*
 * Robolectric tests of the storage center's typed put, get and remove calls. Values of each type
 * read back as written, a second put replaces the first, and a separate PreferencesStorageModule
 * named "Other" keeps its own value under the same key, even after the center removes that key.
 * Missing keys and text that cannot be read as an int give the caller's default.
 */
package com.tencent.component.core.multiprocessstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.component.core.multiprocessstorage.preferencesprovider.PreferencesStorageModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiProcessStorageCenterTest {

    @Test
    public void putGetRemoveThroughTheProviderKeepsModulesApart() {
        MultiProcessStorageCenter.init(RuntimeEnvironment.getApplication());
        // A module with another name, used to check that equal keys in two modules do not collide.
        PreferencesStorageModule other = new PreferencesStorageModule(RuntimeEnvironment.getApplication(), "Other");

        MultiProcessStorageCenter.putString("k", "a");
        MultiProcessStorageCenter.putString("k", "b");   // replaces
        // 1L << 40 = 1,099,511,627,776, outside int range, so the round trip shows longs are kept
        // whole.
        MultiProcessStorageCenter.putLong("n", 1L << 40);
        MultiProcessStorageCenter.putBoolean("flag", true);
        MultiProcessStorageCenter.putFloat("f", 1.5f);
        other.put("k", "other");

        assertEquals("b", MultiProcessStorageCenter.getString("k", null));
        assertEquals(1L << 40, MultiProcessStorageCenter.getLong("n", 0));
        assertTrue(MultiProcessStorageCenter.getBoolean("flag", false));
        assertEquals(1.5f, MultiProcessStorageCenter.getFloat("f", 0), 0);
        assertEquals("other", other.getString("k"));

        MultiProcessStorageCenter.remove("k");
        // After removal, the default passed in is returned.
        assertEquals("gone", MultiProcessStorageCenter.getString("k", "gone"));
        assertEquals("other", other.getString("k"));
    }

    @Test
    public void absentOrUnparsableValuesGiveTheDefault() {
        MultiProcessStorageCenter.init(RuntimeEnvironment.getApplication());
        assertEquals(7, MultiProcessStorageCenter.getInt("missing", 7));
        MultiProcessStorageCenter.putString("text", "abc");
        // "abc" does not parse as an int, so the default 3 comes back instead of an error.
        assertEquals(3, MultiProcessStorageCenter.getInt("text", 3));
    }
}
