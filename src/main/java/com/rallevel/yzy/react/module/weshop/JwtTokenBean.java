/*
 * Holds one jwtToken string, exposed only through a getter; the class implements the NoProGuard
 * marker interface.
 */
package com.rallevel.yzy.react.module.weshop;

import com.rallevel.yzy.common.NoProGuard;

/**
 * 微商 Jwt Token
 */
public class JwtTokenBean implements NoProGuard {
    private String jwtToken;

    public String getJwtToken() {
        return jwtToken;
    }
}
