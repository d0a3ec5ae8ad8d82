/*
 * Decodes a server hello that has its content and handshake types set but carries no encrypt tags.
 * It checks that decoding yields an empty tag list without throwing, and that the 1-RTT validity
 * check refuses the result.
 */
package com.tencent.wnsnetsdk.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.wnsnetsdk.jce.WNS_NEW_SECURITY.wns_response_handshake;
import com.tencent.wnsnetsdk.security.jce.HandshakeJCEData;
import com.tencent.wnsnetsdk.util.WupTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityJCEHelperTest {
    @Test
    public void aServerHelloWithoutTagsIsRefusedNotThrown() {
        wns_response_handshake hello = new wns_response_handshake();
        hello.content_type = 22;
        hello.handshake_type = 2;

        HandshakeJCEData data = SecurityJCEHelper.decodeServerHello(WupTool.encodeWup(hello, SecurityJCEHelper.ENCODE_NAME));

        assertTrue(data.encryptTag.isEmpty());
        assertFalse(SecurityUtils.checkHandshakeJCEDataFor1RTTValid(data));
    }
}
