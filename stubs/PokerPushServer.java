// Stand-in for the game's push server. Run as: java stubs/PokerPushServer.java PORT FILE
// It listens on 127.0.0.1 at PORT to PORT+10 (the push service adds 0 to 10 to the port), prints
// each client's login line "userid<TAB>username<TAB>version" and sends it every line of FILE, each a
// message "title<TAB>content<TAB>url<TAB>msg<TAB>forbidSound". The connection stays open until the
// client closes it.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class PokerPushServer {
	public static void main(String[] args) throws Exception {
		int iPort = Integer.parseInt(args[0]);
		List<String> listLine = Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8);
		for (int i = 0; i <= 10; i++) {
			ServerSocket server = new ServerSocket(iPort + i, 50, InetAddress.getLoopbackAddress());
			new Thread(() -> Serve(server, listLine)).start();
		}
		System.out.println("push server on 127.0.0.1:" + iPort + "-" + (iPort + 10));
	}

	private static void Serve(ServerSocket server, List<String> listLine) {
		while (true) {
			try (Socket client = server.accept()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				System.out.println("login on " + server.getLocalPort() + ": " + reader.readLine());
				OutputStream out = client.getOutputStream();
				for (String strLine : listLine)
					out.write((strLine + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				while (reader.readLine() != null) {
				}
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}
}
