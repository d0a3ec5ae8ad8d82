/*
 * Holds one shared SLF4J logger named "VideoUploadPlugin", exposed both as a field and a getter.
 */
package app.flutter.channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PluginLogger {
    public static final Logger logger = LoggerFactory.getLogger("VideoUploadPlugin");

    public static final Logger getLogger() {
        return logger;
    }
}
