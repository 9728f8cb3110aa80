/*
 * Implements TTAppDownloadListener with empty callbacks except onDownloadActive, which sets
 * downloadStarted the first time it fires.
 */
package com.mellador.unionsdk.ad;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

public class AppDownloadListener implements TTAppDownloadListener {

    /**
     * Package-private and never cleared in this class, so once true it stays true for the
     * listener's lifetime.
     */
    boolean downloadStarted = false;

    @Override
    public void onIdle() {

    }

    @Override
    public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
        if (!downloadStarted) {
            downloadStarted = true;
        }

    }

    @Override
    public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

    }

    @Override
    public void onInstalled(String fileName, String appName) {

    }
}
