package com.pelleria.tencentim.init.agorahandler;

/**
 * 注册到MediaHandlerMgr的媒体事件处理者
 */
public interface MediaHandler {
}
