// Stand-in for the Youtu liveness engine's state (the engine is not served by any registry): the
// liveness modes' pipeline; it does no detection and stops at the licence (see LicenceGateState).
package com.tencent.youtu.sdkkitframework.liveness;

import com.tencent.youtu.sdkkitframework.framework.LicenceGateState;

public class SilentLivenessState extends LicenceGateState {
    /** A face found in a frame: box, pose and landmarks. */
    public static class YtFaceStatus {
        public int x, y, w, h;
        public float pitch, yaw, roll;
        public float[] xys = new float[0];
        public float[] pointsVis = new float[0];
    }
}
