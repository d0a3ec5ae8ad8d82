// Stand-in for the maker's JCE codec (com.qq.taf.jce): told when JceOutputStream can't grow its
// buffer (WupTool logs it).
package com.qq.taf.jce;

import java.nio.ByteBuffer;

public interface OnIllegalArgumentException {
    void onException(IllegalArgumentException e, ByteBuffer bs, int oldLen, int newLen);
}
