package com.fenletor.goqueueapp.api;

/**
 * Implementations receive the parsed result object and a success flag.
 */
public interface WebAPIListener<T> {
    /**
     * @param returnObj 回傳對象
     * @param status    回傳結果，true為成功,false為數據異常
     */
    void run(T returnObj, boolean status);
}
