/*
 * Holds a token type plus token and openId bytes. doTransfer turns these three values into a
 * TokenInfo, whether they come from TransferArgs or from ILoginService.getLoginToken.
 */
package com.tencent.wns.api.data;

public class TokenArgs {
    public int    tokenType;
    public byte[] token;
    public byte[] openId;

    /**
     * Leaves the type at 0 and both arrays null.
     */
    public TokenArgs(){

    }

    public TokenArgs(int tokenType, byte[] token, byte[] openId){
        this.tokenType = tokenType;
        this.token = token;
        this.openId = openId;
    }

    public byte[] getOpenId() {
        return openId;
    }

    public byte[] getToken() {
        return token;
    }

    public int getTokenType() {
        return tokenType;
    }

    public void setOpenId(byte[] openId) {
        this.openId = openId;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    public void setTokenType(int tokenType) {
        this.tokenType = tokenType;
    }
}
