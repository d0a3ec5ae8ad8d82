/*
 * Plain mutable bean for one stored certificate row; the setters accept any value unchecked, so
 * id, version and Base64 text stay exactly as the caller sets them.
 */
package com.tencent.wnsnetsdk.data;

/**
 * A stored server certificate: its row id, version and Base64 text.
 */
public class CertInfo {

    public long id;
    public int version;
    public String base64Cert;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getBase64Cert() {
        return base64Cert;
    }

    public void setBase64Cert(String base64Cert) {
        this.base64Cert = base64Cert;
    }
}
