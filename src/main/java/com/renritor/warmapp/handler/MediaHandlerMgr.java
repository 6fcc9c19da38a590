/*
 * Empty class marked deprecated, with no members.
 */
package com.renritor.warmapp.handler;

@Deprecated
public class MediaHandlerMgr {

}
