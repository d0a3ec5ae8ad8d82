package com.tencent.wnsnetsdk.base.debug;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where a FileTracer writes: one file a day, named prefix.yyyyMMdd.log, in a directory.
 */
public class FileTracerConfig {

    public final File rootDir;
    public final String prefix;

    /**
     * The directory written to; subclasses may work it out when asked.
     */
    public File getRootDir() {
        return rootDir;
    }

    public FileTracerConfig(File rootDir, String prefix) {
        this.rootDir = rootDir;
        this.prefix = prefix;
    }

    public File getFileForTime(long time) {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
        return new File(getRootDir(), prefix + "." + day + ".log");
    }
}
