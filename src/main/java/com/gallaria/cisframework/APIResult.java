/*
 * Builds the payloads that messages carry. The error factory sets only error, and the data factory
 * sets only data. Success() leaves both null, so a reader must treat a null error, not a non-null
 * data, as success.
 */
package com.gallaria.cisframework;

/**
 * The result carried inside a message: data on success, error (null on success) otherwise. Gson
 * writes it as it is, so the field names are the keys the C# side reads.
 */
public class APIResult<T> {
    public T data;
    public APIError error;

    public static <T> APIResult<T> Success() {
        return new APIResult<T>();
    }

    /**
     * The data is taken as it comes, so a map or list of any element type fits the result type
     * the caller names.
     */
    @SuppressWarnings("unchecked")
    public static <T> APIResult<T> Success(Object data) {
        APIResult<T> result = new APIResult<T>();
        // The cast is unchecked and erased, so a mismatched type fails only later, where a caller
        // reads data as T.
        result.data = (T) data;
        return result;
    }

    public static <T> APIResult<T> Error(int code, String message, int subCode) {
        APIResult<T> result = new APIResult<T>();
        result.error = new APIError(code, message, subCode);
        return result;
    }
}
