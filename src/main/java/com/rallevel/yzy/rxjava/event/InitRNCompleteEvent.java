/*
 * Empty marker type; its class alone carries the meaning.
 */
package com.rallevel.yzy.rxjava.event;

public class InitRNCompleteEvent {

}
