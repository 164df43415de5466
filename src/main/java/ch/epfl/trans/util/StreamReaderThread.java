/*
 * Thread that drains a child process's output stream into a PrintStream until the child closes it.
 */
package ch.epfl.trans.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Copies a child process's standard output to a stream, which is left open.
 */
public class StreamReaderThread extends Thread {

    private InputStream in;
    private PrintStream out;

    public StreamReaderThread(InputStream in, PrintStream out) {
        this.in = in;
        this.out = out;
    }

    public void run() {
        try {
            // Draining on its own thread keeps the child from blocking once its pipe buffer fills.
            in.transferTo(out);
            // Flushes because the stream is not closed here.
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
