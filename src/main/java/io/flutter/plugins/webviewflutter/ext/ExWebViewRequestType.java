/*
 * Kinds of activity request; each maps to a request-code prefix in ExWebViewUtil.
 */
package io.flutter.plugins.webviewflutter.ext;

public enum ExWebViewRequestType {
    chooseFile,;
}
