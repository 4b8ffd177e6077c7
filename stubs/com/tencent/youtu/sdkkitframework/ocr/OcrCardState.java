// Stand-in for the Youtu card OCR engine's state (the engine is not served by any registry): the
// OCR mode's pipeline; it does no detection and stops at the licence (see LicenceGateState).
package com.tencent.youtu.sdkkitframework.ocr;

import com.tencent.youtu.sdkkitframework.framework.LicenceGateState;

public class OcrCardState extends LicenceGateState {
}
