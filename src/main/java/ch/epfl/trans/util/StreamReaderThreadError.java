/*
 * Thread that reads a child process's whole error stream into a shared buffer.
 */
package ch.epfl.trans.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Appends a child process's standard error to a buffer, to be read once the thread is joined.
 */
public class StreamReaderThreadError extends Thread {

    private InputStream in;
    private StringBuffer err;

    public StreamReaderThreadError(InputStream in, StringBuffer err) {
        this.in = in;
        this.err = err;
    }

    public void run() {
        try {
            // readAllBytes blocks until the child closes its error stream, so the text arrives in
            // one append, decoded with the platform charset.
            err.append(new String(in.readAllBytes()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
