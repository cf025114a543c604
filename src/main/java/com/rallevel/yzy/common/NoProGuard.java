/*
 * Declares an empty marker interface implemented by GeTuiJsonBean, its Customer and UserBean.
 */
package com.rallevel.yzy.common;

public interface NoProGuard {}
