package cn.bralavia.stepearn.api;

/**
 * Callback for upload progress and failure.
 */
public interface UploadRequestListener {
    /***
     * @param progress      标示进度
     * @param doneLength    表示已完成长度
     * @param totalLength   表示文件总长度
     */
    void onProgress(float progress,long doneLength,long totalLength);

    /***
     * 上传失败回调
     */
    void onFail(Throwable e);
}
