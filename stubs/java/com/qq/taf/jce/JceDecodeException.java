// Stand-in for the maker's JCE codec (com.qq.taf.jce): thrown when bytes don't hold what a struct
// reads (a required tag missing, a type that doesn't fit, a cut-off field).
package com.qq.taf.jce;

public class JceDecodeException extends RuntimeException {
    public JceDecodeException(String msg) {
        super(msg);
    }
}
