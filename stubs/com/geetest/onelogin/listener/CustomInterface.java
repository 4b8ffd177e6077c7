/* Stand-in for the OneLogin SDK's click callback of a registered view (com.geetest.onelogin, served by no registry). */
package com.geetest.onelogin.listener;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
