package com.solnotor.gezi.api.net.io;

import java.io.Writer;

/**
 * Writer that collects what is written in a StringBuilder; toString() returns it.
 */
public class StringBuilderWriter extends Writer {
    private final StringBuilder builder = new StringBuilder();

    @Override
    public void write(char[] buffer, int offset, int length) {
        builder.append(buffer, offset, length);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
