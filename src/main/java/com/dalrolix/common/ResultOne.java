/*
 * Holds one server response with a result flag, a message and a payload of any type. fromJson
 * parses JSON text into the type given by a fastjson TypeReference. A TypeReference can carry full
 * generic types such as ResultMore<Reach>, which a plain Class cannot.
 */
package com.dalrolix.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

/**
 * 服务端返回结果：{"result":"success"|"failure", "message":..., "data":T}
 */
public class ResultOne<T> {
    private String result;
    private String message;
    private T data;

    /**
     * The parse result is returned as is, so the caller picks both the outer response type and the
     * payload type in one TypeReference.
     */
    public static <R> R fromJson(String json, TypeReference<R> type) {
        return JSON.parseObject(json, type);
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
