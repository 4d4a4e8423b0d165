// Stand-in for the WeBank cloud OCR SDK (com.webank.mbank.ocr; proprietary, not served by any registry): only the members this app calls. It scans no ID card: it checks the input, then reports that OCR is unavailable on this host.
package com.webank.mbank.ocr.net;

import java.io.Serializable;

/** What an ID card scan read: the name, the card number and the paths of both card images. */
public class EXIDCardResult implements Serializable {
    public String name;
    public String cardNum;
    public String frontFullImageSrc;
    public String backFullImageSrc;
}
