package com.tencent.mtt.log.access;

import java.util.ArrayList;
import java.util.List;

/**
 * What one Logs.upload sends: the log files of the listed businesses (all when none is listed),
 * plus extra files, under a search tag.
 */
public class UploadSetting {

  public String searchTag = "";
  public String[] businessFilter;
  public boolean ignoreNetwork;
  public boolean ignoreFrequencyControl;
  public final List<String> extraFiles = new ArrayList<>();

  public void setSearchTag(String searchTag) {
    this.searchTag = searchTag;
  }

  public void setUploadBusinessFilter(String[] businesses) {
    this.businessFilter = businesses;
  }

  public void setUploadIgnoreNetwork(boolean ignore) {
    this.ignoreNetwork = ignore;
  }

  public void setIgnoreUploadFrequencyControl(boolean ignore) {
    this.ignoreFrequencyControl = ignore;
  }

  public void addExtraFile(String path) {
    extraFiles.add(path);
  }
}
