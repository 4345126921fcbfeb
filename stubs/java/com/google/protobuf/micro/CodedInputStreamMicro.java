// Stand-in for protobuf micro's CodedInputStreamMicro (no registry serves protobuf micro), with the
// members ProtoMessage calls: a reader over a slice of a byte array that skips a field of any wire
// type (varint, 64-bit, length-delimited, group, 32-bit). Its callers handle no IOException there,
// so skipField answers false (stop reading) on bytes that end early or are malformed, and the error
// is thrown by the check that ends every read, checkLastTagWas.
package com.google.protobuf.micro;

public final class CodedInputStreamMicro {
    private static final int WIRETYPE_VARINT = 0;
    private static final int WIRETYPE_FIXED64 = 1;
    private static final int WIRETYPE_LENGTH_DELIMITED = 2;
    private static final int WIRETYPE_START_GROUP = 3;
    private static final int WIRETYPE_END_GROUP = 4;
    private static final int WIRETYPE_FIXED32 = 5;

    private final byte[] buffer;
    private final int limit;
    private int position;
    private int lastTag;
    private String error;

    private CodedInputStreamMicro(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.position = offset;
        this.limit = offset + length;
    }

    public static CodedInputStreamMicro newInstance(byte[] buf, int off, int len) {
        return new CodedInputStreamMicro(buf, off, len);
    }

    public void checkLastTagWas(int value) throws InvalidProtocolBufferMicroException {
        if (error != null) {
            throw new InvalidProtocolBufferMicroException(error);
        }
        if (lastTag != value) {
            throw new InvalidProtocolBufferMicroException("Protocol message end-group tag did not match expected tag.");
        }
    }

    /** Skips the field whose tag was just read; false at an end-group tag or on an error. */
    public boolean skipField(int tag) {
        switch (tag & 7) {
            case WIRETYPE_VARINT:
                readRawVarint();
                break;
            case WIRETYPE_FIXED64:
                skipRawBytes(8);
                break;
            case WIRETYPE_LENGTH_DELIMITED:
                skipRawBytes((int) readRawVarint());
                break;
            case WIRETYPE_START_GROUP:
                int inner;
                do {
                    inner = readTag();
                } while (inner != 0 && skipField(inner));
                if (error == null && lastTag != ((tag >>> 3) << 3 | WIRETYPE_END_GROUP)) {
                    error = "Protocol message end-group tag did not match expected tag.";
                }
                break;
            case WIRETYPE_END_GROUP:
                return false;
            case WIRETYPE_FIXED32:
                skipRawBytes(4);
                break;
            default:
                error = "Protocol message tag had invalid wire type.";
                break;
        }
        // The library's skipField throws IOException on these errors. Here it only returns false,
        // and since error is never cleared, every later call also returns false.
        return error == null;
    }

    // 0 at the end of the input
    private int readTag() {
        if (position == limit) {
            lastTag = 0;
            return 0;
        }
        lastTag = (int) readRawVarint();
        if (lastTag == 0 && error == null) {
            error = "Protocol message contained an invalid tag (zero).";
        }
        return lastTag;
    }

    private long readRawVarint() {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (position == limit) {
                error = "While parsing a protocol message, the input ended unexpectedly.";
                return 0;
            }
            byte b = buffer[position++];
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        error = "Protocol message contained a malformed varint.";
        return 0;
    }

    private void skipRawBytes(int size) {
        if (size < 0 || size > limit - position) {
            error = "While parsing a protocol message, the input ended unexpectedly.";
            position = limit;
        } else {
            position += size;
        }
    }
}
