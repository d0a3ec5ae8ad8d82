package com.tencent.mtt.log.internal.plugin;

import com.tencent.mtt.log.internal.exception.LogSdkException;
import com.tencent.mtt.log.internal.request.LogServerClient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads an APK from the log server path into the temp folder, then moves it into the
 * version folder. An APK already there is kept.
 */
public class PluginInstaller {

  public static void install(String name, File dir, File tempDir, String path)
      throws LogSdkException, IOException {
    if (dir == null || tempDir == null) {
      throw new LogSdkException(2011, "ERROR_PLUGIN_DIR");
    }
    File target = new File(dir, name);
    if (target.isFile()) {
      return;
    }
    byte[] apk;
    try {
      apk = LogServerClient.getBytes(path);
    } catch (LogSdkException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException(e);
    }
    File temp = new File(tempDir, name);
    Files.write(temp.toPath(), apk);
    Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
}
