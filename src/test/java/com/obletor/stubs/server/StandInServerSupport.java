package com.obletor.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the stand-in server for a test and reads the codes it prints instead of mailing them.
 */
public final class StandInServerSupport implements AutoCloseable {

    private static final Pattern CODE = Pattern.compile("code for (?:username )?(\\S+) is (\\d+)");

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream originalOut = System.out;
    private final StandInServer server;

    public StandInServerSupport() throws IOException {
        System.setOut(new PrintStream(new TeeStream(originalOut, printed), true, StandardCharsets.UTF_8));
        server = StandInServer.start();
    }

    /** The last code the server printed for this e-mail address or username. */
    public String lastCodeFor(String emailOrUsername) {
        Matcher matcher = CODE.matcher(printed());
        String code = null;
        while (matcher.find()) {
            if (matcher.group(1).equals(emailOrUsername)) {
                code = matcher.group(2);
            }
        }
        return code;
    }

    /** Everything printed on the console since the server started. */
    public String printed() {
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        server.stop();
        System.setOut(originalOut);
    }

    private static final class TeeStream extends OutputStream {
        private final OutputStream first;
        private final OutputStream second;

        TeeStream(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws IOException {
            first.write(b);
            second.write(b);
        }
    }
}
