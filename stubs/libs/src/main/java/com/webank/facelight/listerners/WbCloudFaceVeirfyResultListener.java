// Stand-in for the WeBank cloud face-verification SDK (com.webank.facelight; proprietary, not served by any registry): only the members this app calls. It verifies no face: it checks the input, then reports that face verification is unavailable on this host.
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceVerifyResult;

/** Told the outcome of startWbFaceVeirifySdk. */
public interface WbCloudFaceVeirfyResultListener {
    void onFinish(WbFaceVerifyResult result);
}
