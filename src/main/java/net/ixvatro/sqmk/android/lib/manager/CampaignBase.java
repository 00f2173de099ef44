/*
 * Base for campaign managers that reads the result code of a finished request.
 */
package net.ixvatro.sqmk.android.lib.manager;

import com.valvirio.android_googleplay.FFVI.GpDownloaderActivitya;

/**
 * 캠페인 매니저 기본 클래스
 *
 */
public class CampaignBase
{

    public int getResultCode(RequestRunner m) {
        // A null runner, or a runner without a request, falls back to a fixed code.
        if ((m == null) || (m.request == null)) {
            return GpDownloaderActivitya.decodedConstant03;
        }
        return m.request.getResultCode();
    }

}
