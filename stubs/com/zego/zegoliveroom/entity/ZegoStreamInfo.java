// Stand-in for the Zego streaming SDK (not served by any registry): a plain stand-in, see README.
package com.zego.zegoliveroom.entity;

/** A stream in a room. */
public class ZegoStreamInfo {
    public String streamID;
}
