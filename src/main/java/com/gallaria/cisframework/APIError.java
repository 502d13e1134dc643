/*
 * A plain holder for a failed result's error: three public fields set by the constructor, whose
 * names become JSON keys when the enclosing APIResult is written.
 */
package com.gallaria.cisframework;

/**
 * The error of a failed APIResult: the framework or SDK code, its message, and the code the
 * underlying SDK gave (subCode).
 */
public class APIError {
    public int code;
    public String message;
    public int subCode;

    public APIError(int code, String message, int subCode) {
        this.code = code;
        this.message = message;
        this.subCode = subCode;
    }
}
