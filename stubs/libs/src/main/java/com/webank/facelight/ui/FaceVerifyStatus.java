// Stand-in for the WeBank cloud face-verification SDK (com.webank.facelight; proprietary, not served by any registry): only the members this app calls. It verifies no face: it checks the input, then reports that face verification is unavailable on this host.
package com.webank.facelight.ui;

/** Holds the verification mode type. */
public class FaceVerifyStatus {
    /** How the live check is done; ACT asks the user for actions (blink, open mouth). */
    public enum Mode {
        ACT
    }
}
