package com.renvoza.userinfo.security;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Package-private contract for converting bytes into an OutputStream. The array variants work only
 * on in[inPos] through in[inPos + inAvail - 1], and each call returns a count instead of the
 * output.
 */
interface Encoder {

    /**
     * Encodes the specified range of the specified array into the specified
     * output stream.
     *
     * @param in an array containing the data bytes to be encoded
     * @param inPos starting position of the data in the array
     * @param inAvail amount of bytes available from the array for encoding
     * @param out output stream to place the encoded data
     * @return the number of bytes successfully encoded
     * @throws IOException
     */
    public int encode(byte[] in, int inPos, int inAvail, OutputStream out)
            throws IOException;

    /**
     * Decodes the specified range of the specified array into the specified
     * output stream.
     *
     * @param in an array containing the data bytes to be decoded
     * @param inPos starting position of the data in the array
     * @param inAvail amount of bytes available from the array for decoding
     * @param out output stream to place the decoded data
     * @return the number of bytes successfully decoded
     * @throws IOException
     */
    public int decode(byte[] in, int inPos, int inAvail, OutputStream out)
            throws IOException;
    /**
     * Decodes the specified string into the output stream.
     *
     * @param base64 an encoded string
     * @param out an output stream
     * @return the number of bytes produced
     * @exception IOException if the data cannot be decoded
     */
    public int decode(String base64, OutputStream out) throws IOException;
}
