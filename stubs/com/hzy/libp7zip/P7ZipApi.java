package com.hzy.libp7zip;

// Stands in for libp7zip's P7ZipApi (the bundled p7zip). Hands the command line on to Debian's /usr/bin/7z.

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class P7ZipApi {
    /** Runs a p7zip command line such as `7z a -tzip '/d/x.zip' '/s/a b.jpg'` (quotes group, spaces split) with
     *  /usr/bin/7z, synchronously; returns 7z's exit code (0 success), -1 when it cannot start. */
    public static int executeCommand(String command) {
        List<String> cmd = tokens(command);
        if (cmd.size() < 2) return -1;
        cmd.set(0, "/usr/bin/7z");
        cmd.add(2, "-bd");
        cmd.add(3, "-y");
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectInput(new File("/dev/null")).start();
            return p.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    // Shell-like split: whitespace separates, '...' and "..." group (quotes removed)
    private static List<String> tokens(String s) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean inToken = false;
        char quote = 0;
        for (char ch : s.toCharArray()) {
            if (quote != 0) {
                if (ch == quote) quote = 0;
                else cur.append(ch);
            } else if (ch == '\'' || ch == '"') {
                quote = ch;
                inToken = true;
            } else if (Character.isWhitespace(ch)) {
                if (inToken) out.add(cur.toString());
                cur.setLength(0);
                inToken = false;
            } else {
                cur.append(ch);
                inToken = true;
            }
        }
        if (inToken) out.add(cur.toString());
        return out;
    }
}
