/*
 * Process-wide store of TokenInfo keyed by main app id, shared through the static gInstance and
 * backed by a ConcurrentHashMap so threads can read and write it without extra locking.
 */
package com.tencent.wnsnetsdk.service;

import com.tencent.wnsnetsdk.data.TokenInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理token信息
 */
public class TokenInfoManager {


    public ConcurrentHashMap<Long, TokenInfo> mTokenInfoMap = new ConcurrentHashMap<Long, TokenInfo>();

    public static TokenInfoManager gInstance = new TokenInfoManager();

    public static TokenInfoManager getInstance() {
        return gInstance;
    }

    public TokenInfo getTokenInfo(long mainAppId) {
        return mTokenInfoMap.get(mainAppId);
    }

    public void putTokenInfo(long mainAppId, TokenInfo tokenInfo) {
        // ConcurrentHashMap rejects null values, so a null token is ignored and any existing entry
        // for that id stays.
        if (tokenInfo == null) {
            return;
        }
        mTokenInfoMap.put(mainAppId, tokenInfo);
    }

    public void removeTokenInfo(long mainAppId) {
        mTokenInfoMap.remove(mainAppId);
    }
}
