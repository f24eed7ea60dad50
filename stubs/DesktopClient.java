package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Stand-in for the desktop client: connects to the phone's gateway on port 11001, prints the
 * status line that it gets and sends one line. Arguments: the line, then the phone's address
 * (127.0.0.1 when left out).
 */
public class DesktopClient {

    public static void main(String[] args) throws IOException {
        System.out.println(exchange(args.length > 1 ? args[1] : "127.0.0.1", args[0]));
    }

    public static String exchange(String host, String line) throws IOException {
        try (Socket socket = new Socket(host, 11001)) {
            String status = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
            new PrintWriter(socket.getOutputStream(), true).println(line);
            return status;
        }
    }
}
