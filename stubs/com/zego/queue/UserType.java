// Stand-in for the Zego streaming SDK (not served by any registry): a plain stand-in, see README.
package com.zego.queue;

public class UserType {
    public static final int USER_TYPE_CUSTOMER = 1;
}
