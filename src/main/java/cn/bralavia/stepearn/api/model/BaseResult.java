package cn.bralavia.stepearn.api.model;

/**
 * Envelope of every reply: status 200 means success, errorMsg is the server's message.
 */
public class BaseResult<T> {
    private int status;
    private String errorMsg;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
