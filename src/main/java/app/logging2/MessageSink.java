package app.logging2;

/**
 * Tagged log output per level: debug, error, info, verbose, warn.
 */
public interface MessageSink {

    /**
     * Every level takes a tag and a message and returns an int.
     */
    int d(String tag, String msg);

    int e(String tag, String msg);

    int i(String tag, String msg);

    int v(String tag, String msg);

    int w(String tag, String msg);
}
