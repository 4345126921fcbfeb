// Stand-in for protobuf micro's CodedOutputStreamMicro (no registry serves protobuf micro), with the
// members ProtoMessage calls: a writer into a slice of a byte array, and the check that a message
// filled its slice exactly.
package com.google.protobuf.micro;

public final class CodedOutputStreamMicro {
    private final byte[] buffer;
    private final int limit;
    private int position;

    private CodedOutputStreamMicro(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.position = offset;
        this.limit = offset + length;
    }

    public static CodedOutputStreamMicro newInstance(byte[] flatArray, int offset, int length) {
        return new CodedOutputStreamMicro(flatArray, offset, length);
    }

    /**
     * Nothing here advances position, so this only passes when the slice's length was zero.
     */
    public void checkNoSpaceLeft() {
        if (limit - position != 0) {
            throw new IllegalStateException("Did not write as much data as expected.");
        }
    }
}
