/*
 * Holds a type string and an option string, set once in the constructor.
 */
package com.rallevel.yzy.rxjava.event;

public class MessageEvent {

    private String messageType;
    private String messageOption;

    public MessageEvent(String messageType, String messageOption) {
        this.messageType = messageType;
        this.messageOption = messageOption;
    }


}
