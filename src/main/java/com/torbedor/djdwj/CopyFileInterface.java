/*
 * Progress callback that receives the total number of files to move and how many have moved so
 * far.
 */
package com.torbedor.djdwj;

public interface CopyFileInterface {
    // 当前拷贝进度的回调，用于通知js拷贝已完成
    void callback(int totalCount, int curCount);
}
