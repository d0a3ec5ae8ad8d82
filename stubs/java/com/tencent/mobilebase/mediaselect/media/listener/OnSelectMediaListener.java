// Stand-in for the maker's media selector SDK (com.tencent.mobilebase.mediaselect), which can't be had.
package com.tencent.mobilebase.mediaselect.media.listener;

import java.util.List;

/** Told the paths of the picked files. */
public interface OnSelectMediaListener {
    void onSelectMedia(List<String> list);
}
