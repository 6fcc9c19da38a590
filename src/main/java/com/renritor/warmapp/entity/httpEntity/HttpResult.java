package com.renritor.warmapp.entity.httpEntity;

/**
 * 接口请求结果，同com.pelleria.tencentim.common.HttpResult
 */
public class HttpResult<T> extends com.pelleria.tencentim.common.HttpResult<T> {
}
