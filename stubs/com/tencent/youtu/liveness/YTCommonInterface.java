// Stand-in for the Youtu liveness engine's native interface (not served by any registry). Its
// licence check stays in force: this machine has no licence and none is made, so the check always
// refuses, and the engine stand-ins do no work without an accepted licence.
package com.tencent.youtu.liveness;

public class YTCommonInterface {
    /** The result of a refused licence check. */
    public static final int LICENCE_REFUSED = 1;

    private static int authResult = LICENCE_REFUSED;

    /** The licence check: refuses (returns LICENCE_REFUSED); there is no licence to accept. */
    public static int initAuthByAssets(String licenceAssetName, String licencePath) {
        authResult = LICENCE_REFUSED;
        return authResult;
    }

    /** The licence's end time; 0 while no licence is accepted. */
    public static long getEndTime() {
        return 0;
    }

    public static int getAuthResult() {
        return authResult;
    }
}
