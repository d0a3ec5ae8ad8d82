/*
 * Two string error-code constants that accompany the face verification interface.
 */
package com.tencent.cupid.faceverify;

public class Constants {
    public static final String ERROR_CODE_FACE_VERIFY_PARAM_CONFIG = "-111111111";
    public static final String ERROR_CODE_FACE_VERIFY_PARAM = "-111111112";
}
