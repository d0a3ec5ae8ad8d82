/*
 * Builds paths under the app's internal files directory: the "log" subdirectory without a trailing
 * separator, and the root with one.
 */
package app.logging2;

import android.content.Context;

import java.io.File;

public class FilePaths {
    public static String getLogDirectory(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "log";
    }

    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

}
