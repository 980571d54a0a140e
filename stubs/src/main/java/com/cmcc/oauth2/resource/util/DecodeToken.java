/* Stand-in for CMCC OAuth2's com.cmcc.oauth2.resource.util.DecodeToken (not served by any registry): reads a JWT's claims. */
package com.cmcc.oauth2.resource.util;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class DecodeToken {

    /** the claims of a "Bearer header.payload.signature" token (the signature is not checked) */
    public static Map<String, Object> getDecoded(String token) {
        String jwt = token.startsWith("Bearer ") ? token.substring(7) : token;
        String payload = jwt.split("\\.")[1];
        return JSON.parseObject(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8));
    }
}
