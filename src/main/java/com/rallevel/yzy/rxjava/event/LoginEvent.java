package com.rallevel.yzy.rxjava.event;

/**
 * 登录事件
 */

public class LoginEvent {

}
