/*
 * Generic holder for the outcome of one HTTP call: the status code, plus either the raw response
 * text or the parsed result of type T. Callers set the fields and read them back, and nothing is
 * filled in automatically.
 */
package com.pelleria.tencentim.common;

/**
 * 接口请求结果：code为HTTP状态码，成功时result为解析后的数据，失败时str为返回的内容
 */
public class HttpResult<T> {

    private int code;
    private String str;
    private T result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Prints all three fields with str in quotes. A null str or result prints as null.
        return "HttpResult{" +
                "code=" + code +
                ", str='" + str + '\'' +
                ", result=" + result +
                '}';
    }
}
