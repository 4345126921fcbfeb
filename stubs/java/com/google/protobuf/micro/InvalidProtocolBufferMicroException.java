// Stand-in for protobuf micro's InvalidProtocolBufferMicroException (no registry serves protobuf
// micro): the bytes read are not a well-formed message.
package com.google.protobuf.micro;

import java.io.IOException;

public class InvalidProtocolBufferMicroException extends IOException {
    public InvalidProtocolBufferMicroException(String message) {
        super(message);
    }
}
