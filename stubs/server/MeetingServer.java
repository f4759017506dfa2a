// Stand-in for the meeting server and for the other participants' clients, with a teacher console on stdin.
// The native stand-in (stubs/jni) talks to it over TCP in frames [int length of the rest][int kind][payload]
// (little-endian); status payloads are the layouts the app's callbacks parse, datagrams (S_UDP) are passed on
// unchanged to the app's UDP port. Run: java stubs/server/MeetingServer.java stubs/server/meeting.conf [port]
package server;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class MeetingServer {
	static final int C_CONNECT = 1, C_LOGINROOM = 2, C_LOGOUT = 3, C_CHAT = 4, C_STATUS = 5, C_CASTVOICE = 6,
			C_VOICE = 7, C_EWB = 8, C_OPENVIDEO = 9, C_VIDEO = 10, C_DOWNLOAD = 11;
	static final int S_UDP = 100, S_RESULT = 101, S_FILE = 102, S_PIXELS = 103, S_EWB = 104;
	// datagram types (UDPServer) and status numbers (ActiveMeeting7Activity.CNTS_*)
	static final int TUT_VOC = 3, TUT_STATUS = 40;
	static final int CNTS_LoginFailed = 1, CNTS_LoginInit = 2, CNTS_UserLogin = 3, CNTS_UserLogout = 4,
			CNTS_UserStatus = 5, CNTS_StartVoice = 6, CNTS_StopVoice = 7, CNTS_ClassStatus = 10, CNTS_HtmlText = 11,
			CNTS_RoomList = 12, CNTS_VideoCast = 13, CNTS_USERLIST = 14, CNTS_USER_OTHER_STATUS = 15,
			CNTS_RoomName = 16, CNTS_ScreenCast = 17, CNTS_KICKOUT = 18, CNT_SEND_FILE = 22;
	static final int ST_BASE = 0x0003, ST_VOICECAST = 0x0004, ST_VIDEOCAST = 0x0008, ST_HAVE_CAMERA = 0x00800000;
	static final int TUT_ADMIN_MODE = 20, TUT_SPEAKFREE_MODE = 39;
	// whiteboard (SurfaceEwb)
	static final int EWB_NORMAL = 0, EWB_RCVLAST = 2;
	static final int GTP_LINE = 0x0003, GTP_REFRESH = 0x000b, GTP_PAGE_NUM = 0x000e, GTP_VerEx = 0xffff;
	static final Charset GBK = Charset.forName("GBK");
	static final Pattern DOC_PAGE = Pattern.compile("([^_\\\\/]+)_(\\d+)_(\\d+)\\.jpg");

	static class Room {
		int id;
		String name, password;
		boolean adminMode = false, speakFree = true;
		List<byte[]> ewb = new ArrayList<byte[]>();
		int page, docDir;
		String docPrefix;
		List<String> docFiles = new ArrayList<String>();
		Pixels screen;
	}

	static class User {
		String name, password;
		int type, id;
		boolean guest;
		int status = ST_BASE;
		Room room;
		Session session;
		Pixels camera;
		int capCount;
		long videoFrames, voiceBytes, chatLines;
	}

	static class Pixels {
		int w, h;
		byte[] data;
	}

	static class Session {
		Socket socket;
		OutputStream out;
		boolean utf8;
		User user;
		String classPwd;
		int[][] watch = new int[2][];	// per video tile index: {uid, channel}
	}

	static class Out extends ByteArrayOutputStream {
		Out le(int v) {
			write(v); write(v >> 8); write(v >> 16); write(v >> 24);
			return this;
		}
		Out be(int v) {
			write(v >> 24); write(v >> 16); write(v >> 8); write(v);
			return this;
		}
		Out add(byte[] b) {
			write(b, 0, b.length);
			return this;
		}
		Out str(byte[] b) {
			return le(b.length).add(b);
		}
	}

	private final ServerSocket server;
	private final List<Room> rooms = new ArrayList<Room>();
	private final List<User> users = new ArrayList<User>();
	private final List<Session> sessions = new ArrayList<Session>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private Room curRoom;
	private int nextGuestId = 1001, nextGraphId = 1, nextFileId = 1, nextDoc = 1;
	private volatile boolean closed;

	public MeetingServer(String confPath, int port) throws IOException {
		int id = 1;
		for (String line : Files.readAllLines(new File(confPath).toPath(), StandardCharsets.UTF_8)) {
			String[] w = line.trim().split("\\s+");
			if (w[0].equals("room") && w.length >= 3) {
				Room r = new Room();
				r.id = Integer.parseInt(w[1]);
				r.name = w[2];
				r.password = w.length > 3 ? w[3] : "";
				rooms.add(r);
			} else if (w[0].equals("user") && w.length >= 4) {
				User u = new User();
				u.name = w[1];
				u.password = w[2];
				u.type = Integer.parseInt(w[3]);
				u.id = id++;
				users.add(u);
			}
		}
		curRoom = rooms.get(0);
		server = new ServerSocket(port);
	}

	public void start() {
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (!closed) {
					try {
						final Session s = new Session();
						s.socket = server.accept();
						s.socket.setTcpNoDelay(true);
						s.out = new BufferedOutputStream(s.socket.getOutputStream());
						synchronized (MeetingServer.this) {
							sessions.add(s);
						}
						Thread t = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}, "meeting-client");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						if (closed)
							return;
					}
				}
			}
		}, "meeting-accept");
		accept.setDaemon(true);
		accept.start();
		Thread ticker = new Thread(new Runnable() {
			public void run() {
				tick();
			}
		}, "meeting-frames");
		ticker.setDaemon(true);
		ticker.start();
	}

	public void close() {
		closed = true;
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (this) {
			for (Session s : sessions) {
				try {
					s.socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		MeetingServer srv = new MeetingServer(args.length > 0 ? args[0] : "stubs/server/meeting.conf",
				args.length > 1 ? Integer.parseInt(args[1]) : 1089);
		srv.start();
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		System.setOut(out);
		out.println("meeting server on port " + srv.server.getLocalPort() + ", type help");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			String r = srv.command(line);
			if (r.length() > 0)
				out.println(r);
		}
		// stdin closed: keep serving
		new CountDownLatch(1).await();
	}

	// ---- connections ----

	private void serve(Session s) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.socket.getInputStream()));
			while (true) {
				int len = Integer.reverseBytes(in.readInt());
				int kind = Integer.reverseBytes(in.readInt());
				byte[] p = new byte[len - 4];
				in.readFully(p);
				try {
					handle(s, kind, p);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
		}
		synchronized (this) {
			offline(s);
			sessions.remove(s);
		}
		try {
			s.socket.close();
		} catch (IOException e) {
		}
	}

	private synchronized void handle(Session s, int kind, byte[] p) {
		ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
		if (kind == C_CONNECT) {
			connect(s, p);
			return;
		}
		if (kind == C_LOGINROOM) {
			loginRoom(s, b.getInt(), new String(p, 8, b.getInt(), StandardCharsets.UTF_8));
			return;
		}
		User u = s.user;
		if (u == null)
			return;
		if (kind == C_LOGOUT) {
			offline(s);
			return;
		}
		Room r = u.room;
		if (r == null)
			return;
		if (kind == C_CHAT) {
			u.chatLines++;
			for (Session o : clients(r, s))
				sendStatus(o, CNTS_HtmlText, p);
		} else if (kind == C_STATUS) {
			setStatus(u, b.getInt(), b.getInt(), s);
		} else if (kind == C_CASTVOICE) {
			b.getInt();
			setStatus(u, ST_VOICECAST, b.getInt(), s);
		} else if (kind == C_VOICE) {
			u.voiceBytes += p.length;
			byte[] d = new Out().be(TUT_VOC).be(p.length).add(p).toByteArray();
			for (Session o : clients(r, s))
				send(o, S_UDP, d);
		} else if (kind == C_EWB) {
			ewb(r, p, s);
		} else if (kind == C_OPENVIDEO) {
			openVideo(s, b.getInt(), b.getInt());
		} else if (kind == C_VIDEO) {
			u.videoFrames++;
			int w = b.getInt(), h = b.getInt();
			byte[] pix = Arrays.copyOfRange(p, 8, p.length);
			if (pix.length != w * h * 2) {
				if (pix.length < w * h * 3 / 2)
					return;
				pix = nv21To565(pix, w, h);
			}
			for (Session o : clients(r, s)) {
				for (int i = 0; i < 2; i++) {
					if (o.watch[i] != null && o.watch[i][0] == u.id)
						send(o, S_PIXELS, new Out().le(i).le(w).le(h).add(pix).toByteArray());
				}
			}
		} else if (kind == C_DOWNLOAD) {
			int type = b.getInt();
			byte[] name = Arrays.copyOfRange(p, 4, p.length);
			byte[] data = files.get(fileKey(new String(name, StandardCharsets.UTF_8)));
			if (data != null)
				send(s, S_FILE, new Out().le(type).str(name).add(data).toByteArray());
		}
	}

	private void connect(Session s, byte[] p) {
		offline(s);
		s.utf8 = new String(p, StandardCharsets.ISO_8859_1).contains("serverutf8=1");
		Map<String, String> kv = new HashMap<String, String>();
		for (String part : new String(p, s.utf8 ? StandardCharsets.UTF_8 : GBK).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0)
				kv.put(part.substring(0, eq), part.substring(eq + 1));
		}
		String name = kv.getOrDefault("username", "");
		int roomId = toInt(kv.get("roomid"));
		String roomName = kv.get("roomname");
		boolean guest = "1".equals(kv.get("anonymoususer"));
		String classPwd = kv.getOrDefault("classpwd", "");
		List<Room> list = new ArrayList<Room>();
		for (Room r : rooms) {
			if ((roomId == 0 || r.id == roomId) && (roomName == null || r.name.equals(roomName))
					&& (!guest || r.password.isEmpty() || r.password.equals(classPwd)))
				list.add(r);
		}
		User u = userByName(name);
		if (guest) {
			if (roomId != 0 && list.isEmpty()) {
				sendStatus(s, CNTS_LoginFailed, new byte[] { 1 });
				return;
			}
		} else if (u == null || u.guest || !u.password.equals(kv.get("password"))) {
			sendStatus(s, CNTS_LoginFailed, new byte[] { 1 });
			return;
		}
		// a client that reconnects drops its old connection first: give the server side a moment to see it
		for (int i = 0; i < 10 && u != null && u.session != null; i++) {
			try {
				wait(50);
			} catch (InterruptedException e) {
			}
		}
		if (u != null && (u.session != null || u.room != null)) {
			sendStatus(s, CNTS_LoginFailed, new byte[] { 2 });
			return;
		}
		if (guest) {
			u = new User();
			u.name = name;
			u.password = "";
			u.type = 2;
			u.id = nextGuestId++;
			u.guest = true;
			users.add(u);
			s.classPwd = classPwd;
		}
		u.session = s;
		u.status = ST_BASE;
		u.camera = null;
		s.user = u;
		Out o = new Out().le(list.size());
		int total = 0;
		for (User x : users)
			total += x.guest ? 0 : 1;
		for (Room r : list) {
			int online = 0, host = 0;
			for (User x : users) {
				if (x.room == r) {
					online++;
					host |= x.type == 1 ? 1 : 0;
				}
			}
			o.le(r.id).le(online).le(total).le(host).str(text(r.name, s)).str(text(guest ? "" : r.password, s));
		}
		sendStatus(s, CNTS_RoomList, o.toByteArray());
		log(name + " connected" + (guest ? " as guest" : ""));
	}

	private void loginRoom(Session s, int id, String pwd) {
		User u = s.user;
		Room r = roomById(id);
		if (pwd.isEmpty() && s.classPwd != null)
			pwd = s.classPwd;
		if (u == null || r == null || !(r.password.isEmpty() || r.password.equals(pwd))) {
			send(s, S_RESULT, new Out().le(1).toByteArray());
			return;
		}
		if (u.room != null)
			leave(u);
		send(s, S_RESULT, new Out().le(0).toByteArray());
		u.room = r;
		curRoom = r;
		sendStatus(s, CNTS_LoginInit, new Out().le(u.id).toByteArray());
		sendStatus(s, CNTS_RoomName, new Out().str(text(r.name, s)).toByteArray());
		List<User> in = members(r);
		Out o = new Out().le(in.size());
		for (User x : in)
			o.add(userRecord(x, s));
		sendStatus(s, CNTS_USERLIST, o.toByteArray());
		for (User x : in) {
			if (capCount(x) > 0)
				sendStatus(s, CNTS_USER_OTHER_STATUS, otherStatus(x));
		}
		sendStatus(s, CNTS_ClassStatus, new Out().le(TUT_ADMIN_MODE).add(new byte[] { (byte) (r.adminMode ? 1 : 0) }).toByteArray());
		sendStatus(s, CNTS_ClassStatus, new Out().le(TUT_SPEAKFREE_MODE).add(new byte[] { (byte) (r.speakFree ? 1 : 0) }).toByteArray());
		if (r.screen != null)
			sendStatus(s, CNTS_ScreenCast, new Out().le(1).toByteArray());
		for (String f : r.docFiles)
			send(s, S_FILE, new Out().le(4).str(f.getBytes(StandardCharsets.UTF_8)).add(files.get(f)).toByteArray());
		Out list = new Out().le(EWB_RCVLAST).le(r.ewb.size());
		for (byte[] unit : r.ewb)
			list.str(unit);
		send(s, S_EWB, list.toByteArray());
		joined(u);
		log(u.name + " entered room " + r.id + " " + r.name);
	}

	// status 3 (and 15 for a camera) about u to the others in its room
	private void joined(User u) {
		for (Session o : clients(u.room, u.session)) {
			sendStatus(o, CNTS_UserLogin, userRecord(u, o));
			if (capCount(u) > 0)
				sendStatus(o, CNTS_USER_OTHER_STATUS, otherStatus(u));
		}
	}

	private void leave(User u) {
		Room r = u.room;
		for (Session o : clients(r, u.session)) {
			for (int i = 0; i < 2; i++) {
				if (o.watch[i] != null && o.watch[i][0] == u.id)
					stopWatch(o, i, true);
			}
		}
		if (u.session != null) {
			for (int i = 0; i < 2; i++) {
				if (u.session.watch[i] != null)
					stopWatch(u.session, i, false);
			}
		}
		u.room = null;
		for (Session o : clients(r, null))
			sendStatus(o, CNTS_UserLogout, new Out().le(u.id).toByteArray());
		log(u.name + " left room " + r.id);
	}

	// the session's user goes offline (logout, closed connection, new connect)
	private void offline(Session s) {
		User u = s.user;
		if (u == null)
			return;
		if (u.room != null)
			leave(u);
		u.session = null;
		s.user = null;
		s.classPwd = null;
		if (u.guest)
			users.remove(u);
		notifyAll();
	}

	private void setStatus(User u, int mask, int set, Session except) {
		u.status = (set == 1 ? u.status | mask : u.status & ~mask) | ST_BASE;
		if (u.room == null)
			return;
		byte[] d = new Out().le(u.id).le(mask).add(new byte[] { (byte) set }).toByteArray();
		for (Session o : clients(u.room, except))
			sendStatus(o, CNTS_UserStatus, d);
	}

	private void ewb(Room r, byte[] unit, Session except) {
		r.ewb.add(unit);
		ByteBuffer b = ByteBuffer.wrap(unit).order(ByteOrder.LITTLE_ENDIAN);
		if (unit.length >= 16) {
			int type = b.getInt(12);
			if (type == GTP_VerEx && unit.length >= 24)
				type = b.getInt(20);
			if (type == GTP_PAGE_NUM)
				r.page = b.getInt(0);
		}
		byte[] d = new Out().le(EWB_NORMAL).add(unit).toByteArray();
		for (Session o : clients(r, except))
			send(o, S_EWB, d);
	}

	private void openVideo(Session s, int uid, int ch) {
		for (int i = 0; i < 2; i++) {
			if (s.watch[i] != null && s.watch[i][0] == uid && s.watch[i][1] == ch) {
				stopWatch(s, i, true);
				return;
			}
		}
		User t = userById(uid);
		int i = s.watch[0] == null ? 0 : s.watch[1] == null ? 1 : -1;
		if (t == null || t.room != s.user.room || i < 0)
			return;
		s.watch[i] = new int[] { uid, ch };
		sendStatus(s, CNTS_VideoCast, new Out().le(i).le(1).le(uid).le(ch).toByteArray());
		if (t.session != null && t.camera == null && (t.status & ST_VIDEOCAST) == 0)
			setStatus(t, ST_VIDEOCAST, 1, null);
	}

	private void stopWatch(Session s, int i, boolean notify) {
		int[] w = s.watch[i];
		s.watch[i] = null;
		if (notify)
			sendStatus(s, CNTS_VideoCast, new Out().le(i).le(0).le(w[0]).le(w[1]).toByteArray());
		User t = userById(w[0]);
		if (t == null || t.session == null || t.camera != null || (t.status & ST_VIDEOCAST) == 0)
			return;
		for (Session o : sessions) {
			if (o.watch[0] != null && o.watch[0][0] == t.id || o.watch[1] != null && o.watch[1][0] == t.id)
				return;
		}
		setStatus(t, ST_VIDEOCAST, 0, null);
	}

	private void tick() {
		while (!closed) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				for (Session s : sessions) {
					if (s.user == null || s.user.room == null)
						continue;
					for (int i = 0; i < 2; i++) {
						User t = s.watch[i] == null ? null : userById(s.watch[i][0]);
						if (t != null && t.camera != null)
							sendPixels(s, i, t.camera);
					}
					if (s.user.room.screen != null)
						sendPixels(s, 2, s.user.room.screen);
				}
			}
		}
	}

	// ---- console ----

	public String command(String line) {
		String[] w = line.trim().split("\\s+");
		String rest = line.trim().length() > w[0].length() ? line.trim().substring(w[0].length()).trim() : "";
		try {
			synchronized (this) {
				return run(w, rest);
			}
		} catch (IOException e) {
			return "error: " + e.getMessage();
		} catch (IllegalArgumentException e) {
			return "error: " + e.getMessage();
		} catch (RuntimeException e) {
			return "missing or bad arguments (type help)";
		}
	}

	private String run(String[] w, String rest) throws IOException {
		String cmd = w[0];
		Room r = curRoom;
		User t = teacher();
		if (cmd.isEmpty())
			return "";
		if (cmd.equals("help")) {
			return "Room commands act in the room a client entered last (at start the first room).\n"
					+ "  help                          this list\n"
					+ "  who                           users, room, status, video frames, voice bytes and chat lines received\n"
					+ "  join <user> / leave <user>    a participant without a client enters / leaves\n"
					+ "  say <text>                    chat line from the teacher (status 11)\n"
					+ "  status <user> <mask> <0|1>    set status bits (status 5), e.g. 0x800 WB, 0x100000 speaker\n"
					+ "  mode admin|speakfree <0|1>    room mode (status 10)\n"
					+ "  voice <user> <0|1>            start/stop the user's voice (status 6/7)\n"
					+ "  play <file>                   16-bit mono 16 kHz PCM or WAV to the room\n"
					+ "  kick <user>                   put the user out (status 18)\n"
					+ "  sendfile <user> <path>        offer a file to the user (status 22)\n"
					+ "  screen <image>|off            screen sharing on (status 17 and frames) / off\n"
					+ "  camera <user> <image> [count] the user has a camera showing the image (count devices)\n"
					+ "  line <x1> <y1> <x2> <y2>      whiteboard line\n"
					+ "  clear                         clear the whiteboard page\n"
					+ "  doc <folder>                  share <name>_<total>_<page>.jpg pages\n"
					+ "  page <n>                      turn the whiteboard to page n";
		}
		if (cmd.equals("who")) {
			StringBuilder sb = new StringBuilder("current room " + r.id + " " + r.name);
			for (User u : users) {
				sb.append(String.format("%n%5d %-10s type %-2d %-8s %s status 0x%08x video %d voice %d chat %d", u.id, u.name,
						u.type, u.session != null ? "client" : u.room != null ? "console" : "offline",
						u.room != null ? "room " + u.room.id : "-", u.status, u.videoFrames, u.voiceBytes, u.chatLines));
			}
			return sb.toString();
		}
		if (cmd.equals("join")) {
			User u = need(w[1]);
			if (u.session != null || u.room != null)
				return u.name + " is already online";
			u.room = r;
			u.status = ST_BASE | (u.camera != null ? ST_HAVE_CAMERA : 0);
			joined(u);
			return u.name + " joined room " + r.id;
		}
		if (cmd.equals("leave")) {
			User u = need(w[1]);
			if (u.session != null)
				return u.name + " has a client (use kick)";
			if (u.room == null)
				return u.name + " is not in a room";
			leave(u);
			return u.name + " left";
		}
		if (cmd.equals("say")) {
			String html = "<span style=\"font-size:10pt;line-height:18pt\"><Font face=\u5b8b\u4f53 color=228800><a href=\"iapp:userid="
					+ t.id + "\">" + t.name + ":</a>&nbsp;" + rest + "<br>  </Font></span>";
			for (Session o : clients(r, null))
				sendStatus(o, CNTS_HtmlText, html.getBytes(StandardCharsets.UTF_8));
			return "said";
		}
		if (cmd.equals("status")) {
			User u = need(w[1]);
			setStatus(u, Integer.decode(w[2]), Integer.parseInt(w[3]), null);
			return String.format("%s status 0x%08x", u.name, u.status);
		}
		if (cmd.equals("mode")) {
			boolean admin = w[1].equals("admin");
			if (!admin && !w[1].equals("speakfree"))
				return "mode admin|speakfree <0|1>";
			int set = Integer.parseInt(w[2]);
			if (admin)
				r.adminMode = set == 1;
			else
				r.speakFree = set == 1;
			byte[] d = new Out().le(admin ? TUT_ADMIN_MODE : TUT_SPEAKFREE_MODE).add(new byte[] { (byte) set }).toByteArray();
			for (Session o : clients(r, null))
				sendStatus(o, CNTS_ClassStatus, d);
			return w[1] + " mode " + set;
		}
		if (cmd.equals("voice")) {
			User u = need(w[1]);
			int set = Integer.parseInt(w[2]);
			if (u.session != null)
				sendStatus(u.session, set == 1 ? CNTS_StartVoice : CNTS_StopVoice, new byte[0]);
			else
				setStatus(u, ST_VOICECAST, set, null);
			return u.name + " voice " + set;
		}
		if (cmd.equals("play")) {
			byte[] pcm = Files.readAllBytes(new File(rest).toPath());
			if (pcm.length > 12 && new String(pcm, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) {
				ByteBuffer b = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
				int off = 12;
				while (off + 8 <= pcm.length && !new String(pcm, off, 4, StandardCharsets.ISO_8859_1).equals("data"))
					off += 8 + b.getInt(off + 4);
				pcm = Arrays.copyOfRange(pcm, Math.min(off + 8, pcm.length), Math.min(off + 8 + b.getInt(off + 4), pcm.length));
			}
			play(r, pcm);
			return "playing " + pcm.length + " bytes";
		}
		if (cmd.equals("kick")) {
			User u = need(w[1]);
			if (u.room == null)
				return u.name + " is not in a room";
			if (u.session != null)
				sendStatus(u.session, CNTS_KICKOUT, new byte[0]);
			leave(u);
			return u.name + " kicked";
		}
		if (cmd.equals("sendfile")) {
			User u = need(w[1]);
			if (u.session == null)
				return u.name + " has no client";
			File f = new File(rest.substring(w[1].length()).trim());
			byte[] data = Files.readAllBytes(f.toPath());
			files.put(fileKey(f.getName()), data);
			sendStatus(u.session, CNT_SEND_FILE, new Out().le(t.id).le(nextFileId++).str(f.getName().getBytes(StandardCharsets.UTF_8))
					.le(data.length).add(new byte[] { 0 }).toByteArray());
			return "offered " + f.getName() + " (" + data.length + " bytes) to " + u.name;
		}
		if (cmd.equals("screen")) {
			r.screen = rest.equals("off") ? null : pixels(rest, 1920, 1080);
			for (Session o : clients(r, null))
				sendStatus(o, CNTS_ScreenCast, new Out().le(r.screen != null ? 1 : 0).toByteArray());
			return r.screen != null ? "screen " + r.screen.w + "x" + r.screen.h : "screen off";
		}
		if (cmd.equals("camera")) {
			User u = need(w[1]);
			u.camera = pixels(w[2], 720, 576);
			u.capCount = w.length > 3 ? Integer.parseInt(w[3]) : 1;
			setStatus(u, ST_HAVE_CAMERA, 1, null);
			if (u.room != null) {
				for (Session o : clients(u.room, null))
					sendStatus(o, CNTS_USER_OTHER_STATUS, otherStatus(u));
			}
			return u.name + " camera " + u.camera.w + "x" + u.camera.h + ", " + u.capCount + " device(s)";
		}
		if (cmd.equals("line")) {
			Out o = new Out().le(r.page).le(t.id).le(nextGraphId++).le(GTP_LINE);
			o.le(2).le(0xffff0000).le(2);
			for (int i = 1; i <= 4; i++)
				o.le(Integer.parseInt(w[i]));
			ewb(r, o.toByteArray(), null);
			return "line on page " + (r.page + 1);
		}
		if (cmd.equals("clear")) {
			Out o = new Out().le(r.page).le(t.id).le(nextGraphId++).le(GTP_REFRESH);
			o.write(0);
			ewb(r, o.toByteArray(), null);
			return "cleared page " + (r.page + 1);
		}
		if (cmd.equals("doc")) {
			File[] list = new File(rest).listFiles();
			if (list == null)
				return "no folder " + rest;
			List<File> pages = new ArrayList<File>();
			for (File f : list) {
				if (DOC_PAGE.matcher(f.getName()).matches())
					pages.add(f);
			}
			if (pages.isEmpty())
				return "no <name>_<total>_<page>.jpg in " + rest;
			pages.sort((a, b) -> docPage(a.getName()) - docPage(b.getName()));
			r.docDir = nextDoc++;
			r.docFiles.clear();
			for (File f : pages) {
				String rel = "ewb\\" + r.docDir + "\\" + f.getName();
				byte[] data = Files.readAllBytes(f.toPath());
				files.put(rel, data);
				r.docFiles.add(rel);
				for (Session o : clients(r, null))
					send(o, S_FILE, new Out().le(4).str(rel.getBytes(StandardCharsets.UTF_8)).add(data).toByteArray());
			}
			String first = r.docFiles.get(0);
			r.docPrefix = first.substring(0, first.lastIndexOf('_') + 1);
			turnPage(r, t, 1);
			return "document " + r.docDir + ": " + pages.size() + " page(s)";
		}
		if (cmd.equals("page")) {
			turnPage(r, t, Integer.parseInt(w[1]));
			return "page " + w[1];
		}
		return "unknown command " + cmd + " (type help)";
	}

	private void turnPage(Room r, User t, int n) {
		byte[] path = r.docPrefix == null ? new byte[0] : (r.docPrefix + n + ".jpg").getBytes(StandardCharsets.UTF_8);
		ewb(r, new Out().le(n - 1).le(t.id).le(nextGraphId++).le(GTP_PAGE_NUM).le(r.docDir).str(path).toByteArray(), null);
	}

	private void play(final Room r, final byte[] pcm) {
		Thread th = new Thread(new Runnable() {
			public void run() {
				for (int off = 0; off < pcm.length && !closed; off += 640) {
					byte[] d = new Out().be(TUT_VOC).be(Math.min(640, pcm.length - off)).toByteArray();
					d = Arrays.copyOf(d, 8 + Math.min(640, pcm.length - off));
					System.arraycopy(pcm, off, d, 8, d.length - 8);
					synchronized (MeetingServer.this) {
						for (Session o : clients(r, null))
							send(o, S_UDP, d);
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "meeting-play");
		th.setDaemon(true);
		th.start();
	}

	// ---- helpers ----

	private void send(Session s, int kind, byte[] payload) {
		try {
			synchronized (s) {
				s.out.write(new Out().le(payload.length + 4).le(kind).toByteArray());
				s.out.write(payload);
				s.out.flush();
			}
		} catch (IOException e) {
		}
	}

	private void sendStatus(Session s, int status, byte[] payload) {
		send(s, S_UDP, new Out().be(TUT_STATUS).be(status).add(payload).toByteArray());
	}

	private void sendPixels(Session s, int index, Pixels px) {
		send(s, S_PIXELS, new Out().le(index).le(px.w).le(px.h).add(px.data).toByteArray());
	}

	private List<User> members(Room r) {
		List<User> l = new ArrayList<User>();
		for (User u : users) {
			if (u.room == r)
				l.add(u);
		}
		return l;
	}

	private List<Session> clients(Room r, Session except) {
		List<Session> l = new ArrayList<Session>();
		for (User u : users) {
			if (u.room == r && u.session != null && u.session != except)
				l.add(u.session);
		}
		return l;
	}

	private byte[] userRecord(User u, Session to) {
		int n = capCount(u);
		return new Out().le(u.id).le(u.status).le((1 << n) - 1).le(n).le(u.type).str(text(u.name, to)).toByteArray();
	}

	private byte[] otherStatus(User u) {
		int n = capCount(u);
		return new Out().le(u.id).le((1 << n) - 1).le(0).le(n).toByteArray();
	}

	private int capCount(User u) {
		if (u.camera != null)
			return u.capCount;
		return (u.status & ST_HAVE_CAMERA) != 0 ? 1 : 0;
	}

	private byte[] text(String s, Session to) {
		return s.getBytes(to.utf8 ? StandardCharsets.UTF_8 : GBK);
	}

	private User teacher() {
		for (User u : users) {
			if (u.type == 1)
				return u;
		}
		return users.get(0);
	}

	private User need(String name) {
		User u = userByName(name);
		if (u == null)
			throw new IllegalArgumentException("no user " + name);
		return u;
	}

	private User userByName(String name) {
		for (User u : users) {
			if (u.name.equals(name))
				return u;
		}
		return null;
	}

	private User userById(int id) {
		for (User u : users) {
			if (u.id == id)
				return u;
		}
		return null;
	}

	private Room roomById(int id) {
		for (Room r : rooms) {
			if (r.id == id)
				return r;
		}
		return null;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static int docPage(String name) {
		Matcher m = DOC_PAGE.matcher(name);
		m.matches();
		return Integer.parseInt(m.group(3));
	}

	// downloads are looked up by the relative name with backslashes, as the client asks for them
	private static String fileKey(String name) {
		name = name.replace('/', '\\');
		while (name.startsWith("\\"))
			name = name.substring(1);
		return name;
	}

	private static void log(String s) {
		System.out.println("[server] " + s);
	}

	static Pixels pixels(String path, int maxW, int maxH) throws IOException {
		BufferedImage img = ImageIO.read(new File(path));
		if (img == null)
			throw new IOException("not an image: " + path);
		double k = Math.min(1, Math.min(maxW / (double) img.getWidth(), maxH / (double) img.getHeight()));
		Pixels px = new Pixels();
		px.w = Math.max(1, (int) (img.getWidth() * k));
		px.h = Math.max(1, (int) (img.getHeight() * k));
		px.data = new byte[px.w * px.h * 2];
		int o = 0;
		for (int y = 0; y < px.h; y++) {
			for (int x = 0; x < px.w; x++) {
				int rgb = img.getRGB(Math.min(img.getWidth() - 1, (int) (x / k)), Math.min(img.getHeight() - 1, (int) (y / k)));
				int v = ((rgb >> 8) & 0xf800) | ((rgb >> 5) & 0x07e0) | ((rgb >> 3) & 0x001f);
				px.data[o++] = (byte) v;
				px.data[o++] = (byte) (v >> 8);
			}
		}
		return px;
	}

	// camera preview frames (NV21) to the RGB565 the app's video tiles copy
	static byte[] nv21To565(byte[] d, int w, int h) {
		byte[] o = new byte[w * h * 2];
		int n = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int yy = Math.max(0, (d[y * w + x] & 0xff) - 16);
				int uv = w * h + (y >> 1) * w + (x & ~1);
				int v = (d[uv] & 0xff) - 128, u = (d[uv + 1] & 0xff) - 128;
				int r = clamp((1192 * yy + 1634 * v) >> 10);
				int g = clamp((1192 * yy - 833 * v - 400 * u) >> 10);
				int b = clamp((1192 * yy + 2066 * u) >> 10);
				int p = ((r & 0xf8) << 8) | ((g & 0xfc) << 3) | (b >> 3);
				o[n++] = (byte) p;
				o[n++] = (byte) (p >> 8);
			}
		}
		return o;
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : c > 255 ? 255 : c;
	}
}
