/*
 * Base class whose one helper lets every model getter return text that is never null.
 */
package com.valtavo.msdk.model;

/**
 * 模型基类
 */
public class BaseModel {

    /**
     * Null becomes "", so callers can use the value without a null check.
     */
    protected String retString(String value) {
        return value == null ? "" : value;
    }
}
