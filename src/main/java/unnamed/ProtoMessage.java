/*
 * Serves as the base for micro-protobuf messages. Subclasses supply getSerializedSize,
 * writeTo(stream) and mergeFrom(stream), and this class wraps them for byte arrays. toByteArray
 * allocates exactly getSerializedSize bytes and has writeTo fill them. The byte-array mergeFrom
 * parses the whole range and then checks that parsing stopped at the end of input.
 */
package unnamed;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.InvalidProtocolBufferMicroException;

import java.io.IOException;

public abstract class ProtoMessage {

    public abstract void writeTo(final CodedOutputStreamMicro output) throws IOException;

    public void writeTo(final byte[] array, final int offset, final int length) {
        try {
            final CodedOutputStreamMicro output = CodedOutputStreamMicro.newInstance(array, offset, length);
            this.writeTo(output);
            // checkNoSpaceLeft throws when fewer bytes were written than the range holds, so
            // getSerializedSize must match exactly what writeTo emits.
            output.checkNoSpaceLeft();
        }
        catch (IOException ex) {
            throw new RuntimeException("Serializing to a byte array threw an IOException (should never happen).");
        }
    }

    public byte[] toByteArray() {
        // The size is computed once here; if writeTo writes more or fewer bytes, serialization
        // fails instead of returning a partly filled array.
        final byte[] array = new byte[this.getSerializedSize()];
        this.writeTo(array, 0, array.length);
        return array;
    }

    public abstract ProtoMessage mergeFrom(final CodedInputStreamMicro input);

    /**
     * Subclasses call this for tags they do not recognize; the default skips the field and returns
     * skipField's result.
     */
    protected boolean parseUnknownField(final CodedInputStreamMicro input, final int tag) {
        return input.skipField(tag);
    }

    public ProtoMessage mergeFrom(final byte[] array) {
        return this.mergeFrom(array, 0, array.length);
    }

    public ProtoMessage mergeFrom(final byte[] array, final int offset, final int length) {
        try {
            final CodedInputStreamMicro input = CodedInputStreamMicro.newInstance(array, offset, length);
            this.mergeFrom(input);
            // A last tag of 0 means input ended normally; stopping on any other tag, such as an
            // end-group, raises InvalidProtocolBufferMicroException.
            input.checkLastTagWas(0);
            return this;
        }
        catch (InvalidProtocolBufferMicroException e) {
            // Passes the parse error up unchanged even though this method declares no checked
            // exceptions.
            throw rethrow(e);
        }
        catch (IOException ex) {
            throw new RuntimeException("Reading from a byte array threw an IOException (should never happen).");
        }
    }
    
    public abstract int getSerializedSize();

    // Throws a checked exception without declaring it in the signature.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the cast is unchecked and the
        // original exception is thrown as is; the return type only lets callers write throw
        // rethrow(e).
        throw (T) thrown;
    }
}
