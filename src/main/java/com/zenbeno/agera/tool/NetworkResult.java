package com.zenbeno.agera.tool;

/**
 * The server's response envelope: {"code": ..., "message": ..., "data": ...}.
 */
public class NetworkResult<T> {

    private String code;
    private String message;
    private T data;
    /**
     * Same type T as data. Only the card query fills it.
     */
    private T cards;

    public NetworkResult() {
    }

    /**
     * Takes the code and message of another response; the data is set separately.
     */
    public NetworkResult(NetworkResult<?> other) {
        // data and cards stay null. other must not be null.
        code = other.code;
        message = other.message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * The card query answers its list under "cards" instead of "data".
     */
    public T getCards() {
        return cards;
    }

    public void setData(T data) {
        this.data = data;
    }
}
