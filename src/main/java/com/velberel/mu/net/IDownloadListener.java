package com.velberel.mu.net;

/**
 * 下载监听器接口
 */
public interface IDownloadListener
{
    /**
     * 下载开始
     */
    void start(long total);

    /**
     * 下载中
     * @param progress 进度
     * @param total 总数
     */
    void loading(long progress, long total);

    /**
     * 下载完成
     */
    void complete();

    /**
     * 下载错误
     * @param code 错误代码
     * @param msg 错误消息
     */
    void error(int code, String msg);
}
