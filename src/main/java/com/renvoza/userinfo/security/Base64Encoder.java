package com.renvoza.userinfo.security;

import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base64 codec of this package (no line breaks on output). Each call returns the number of bytes
 * it wrote to the stream.
 */
class Base64Encoder implements Encoder {

    @Override
    public int encode(byte[] in, int inPos, int inAvail, OutputStream out) throws IOException {
        return write(Base64.encode(in, inPos, inAvail, Base64.NO_WRAP), out);
    }

    @Override
    public int decode(byte[] in, int inPos, int inAvail, OutputStream out) throws IOException {
        try {
            return write(Base64.decode(in, inPos, inAvail, Base64.DEFAULT), out);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    @Override
    public int decode(String base64, OutputStream out) throws IOException {
        byte[] in = base64.getBytes(StandardCharsets.US_ASCII);
        return decode(in, 0, in.length, out);
    }

    private static int write(byte[] bytes, OutputStream out) throws IOException {
        out.write(bytes);
        return bytes.length;
    }
}
