/*
 * Stand-in for the app's native protocol library (System.loadLibrary("amProtocolJni")): the natives of
 * ActiveMeeting7Activity that the Java code calls, speaking the frames of stubs/server over TCP and reporting
 * back with datagrams to 127.0.0.1:8000 as UDPServer reads them. The echo canceller, video codec and renderer
 * are not rebuilt.
 *
 * TCP frames, ints little-endian: [int length of the rest][int kind][payload].
 */
#include <jni.h>
#include <pthread.h>
#include <errno.h>
#include <poll.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <fcntl.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <arpa/inet.h>

#define C_CONNECT	1
#define C_LOGINROOM	2
#define C_LOGOUT	3
#define C_CHAT		4
#define C_STATUS	5
#define C_CASTVOICE	6
#define C_VOICE		7
#define C_EWB		8
#define C_OPENVIDEO	9
#define C_VIDEO		10
#define C_DOWNLOAD	11

#define S_UDP		100
#define S_RESULT	101
#define S_FILE		102
#define S_PIXELS	103
#define S_EWB		104

#define UDP_PORT	8000
#define TUT_VID		2
#define TUT_SCR		5
#define TUT_STATUS	40
#define CNTS_LoginFailed	1
#define CNTS_EWBPage		8
#define CNTS_EWBFileDown	9
#define GTP_PAGE_NUM	0x000e
#define GTP_VerEx		0xffff
#define EWB_NORMAL		0
#define EWB_RCVLAST		2
#define EWB_FLUSH		5

#define MAX_INDEX	4

struct conn {
	char *line;
	int lineLen;
	char host[256];
	char port[32];
	int sock;		/* -1 until created */
	int connected;	/* frames may be sent */
	int closing;	/* dropped locally: no report */
	pthread_t thread;
};

static JavaVM *g_vm;
static jclass g_cls;
static jmethodID g_midEwb;
static int g_udp = -1;

static pthread_mutex_t g_sendLock = PTHREAD_MUTEX_INITIALIZER;
static struct conn *g_conn;

static pthread_mutex_t g_resultLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_resultCond = PTHREAD_COND_INITIALIZER;
static int g_resultReady;
static int g_result;

static pthread_mutex_t g_bufLock = PTHREAD_MUTEX_INITIALIZER;
static jbyteArray g_bufs[MAX_INDEX];
static jobject g_surfaces[MAX_INDEX];

static char g_dir[1024];

static int g_aecEnable, g_echoDelay, g_recorderDelay;

static jbyteArray g_encData;
static int g_encWidth, g_encHeight;

static void putLE(unsigned char *p, int v) {
	p[0] = v & 0xff;
	p[1] = (v >> 8) & 0xff;
	p[2] = (v >> 16) & 0xff;
	p[3] = (v >> 24) & 0xff;
}

static int getLE(const unsigned char *p) {
	return (int)((unsigned)p[0] | ((unsigned)p[1] << 8) | ((unsigned)p[2] << 16) | ((unsigned)p[3] << 24));
}

static void putBE(unsigned char *p, int v) {
	p[0] = (v >> 24) & 0xff;
	p[1] = (v >> 16) & 0xff;
	p[2] = (v >> 8) & 0xff;
	p[3] = v & 0xff;
}

static void sendUdp(const void *data, int len) {
	struct sockaddr_in addr;

	if (g_udp < 0)
		return;
	memset(&addr, 0, sizeof(addr));
	addr.sin_family = AF_INET;
	addr.sin_port = htons(UDP_PORT);
	addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	sendto(g_udp, data, len, 0, (struct sockaddr *)&addr, sizeof(addr));
}

/* datagram type 40: [status BE][payload] */
static void sendStatus(int status, const void *payload, int len) {
	unsigned char *d = malloc(8 + len);

	if (d == NULL)
		return;
	putBE(d, TUT_STATUS);
	putBE(d + 4, status);
	if (len > 0)
		memcpy(d + 8, payload, len);
	sendUdp(d, 8 + len);
	free(d);
}

static void sendNetError(void) {
	unsigned char err = 3;

	sendStatus(CNTS_LoginFailed, &err, 1);
}

static int writeAll(int fd, const unsigned char *p, int len) {
	while (len > 0) {
		ssize_t n = send(fd, p, len, MSG_NOSIGNAL);
		if (n < 0 && errno == EINTR)
			continue;
		if (n <= 0)
			return -1;
		p += n;
		len -= n;
	}
	return 0;
}

/* writes [len][kind][head ints][data] on the current connection; caller holds g_sendLock */
static int writeFrameLocked(int kind, const int *head, int headCount, const void *data, int dataLen) {
	unsigned char h[4 * 8];
	int i;

	if (g_conn == NULL || !g_conn->connected)
		return -1;
	putLE(h, 4 + headCount * 4 + dataLen);
	putLE(h + 4, kind);
	for (i = 0; i < headCount; i++)
		putLE(h + 8 + i * 4, head[i]);
	if (writeAll(g_conn->sock, h, 8 + headCount * 4) < 0)
		return -1;
	if (dataLen > 0 && writeAll(g_conn->sock, data, dataLen) < 0)
		return -1;
	return 0;
}

static int sendFrame(int kind, const int *head, int headCount, const void *data, int dataLen) {
	int r;

	pthread_mutex_lock(&g_sendLock);
	r = writeFrameLocked(kind, head, headCount, data, dataLen);
	pthread_mutex_unlock(&g_sendLock);
	return r;
}

/* sends a frame whose data is the first len bytes of a Java array */
static int sendFrameArray(JNIEnv *env, int kind, const int *head, int headCount, jbyteArray arr, int len) {
	jbyte *p = NULL;
	int r;

	if (arr != NULL && len > 0) {
		int n = (*env)->GetArrayLength(env, arr);
		if (len > n)
			len = n;
		p = (*env)->GetByteArrayElements(env, arr, NULL);
	} else {
		len = 0;
	}
	r = sendFrame(kind, head, headCount, p, len);
	if (p != NULL)
		(*env)->ReleaseByteArrayElements(env, arr, p, JNI_ABORT);
	return r;
}

/* value of key in the "&key=value" line */
static void getParam(const char *line, int n, const char *key, char *out, int outSize) {
	int klen = strlen(key);
	int i = 0;

	out[0] = 0;
	while (i < n) {
		int j;
		while (i < n && line[i] == '&')
			i++;
		j = i;
		while (j < n && line[j] != '&')
			j++;
		if (j - i > klen && memcmp(line + i, key, klen) == 0 && line[i + klen] == '=') {
			int len = j - i - klen - 1;
			if (len > outSize - 1)
				len = outSize - 1;
			memcpy(out, line + i + klen + 1, len);
			out[len] = 0;
			return;
		}
		i = j;
	}
}

/* kept dir + path, '\' turned into '/'; the result is malloc'ed */
static char *localPath(const unsigned char *path, int len, int *outLen) {
	int dlen = strlen(g_dir);
	int sep = (dlen > 0 && g_dir[dlen - 1] != '/') ? 1 : 0;
	char *s = malloc(dlen + sep + len + 1);
	int i;

	if (s == NULL)
		return NULL;
	memcpy(s, g_dir, dlen);
	if (sep)
		s[dlen] = '/';
	for (i = 0; i < len; i++)
		s[dlen + sep + i] = path[i] == '\\' ? '/' : path[i];
	s[dlen + sep + len] = 0;
	*outLen = dlen + sep + len;
	return s;
}

static void makeParentDirs(char *path) {
	char *p;

	for (p = path + 1; *p; p++) {
		if (*p == '/') {
			*p = 0;
			mkdir(path, 0777);
			*p = '/';
		}
	}
}

static int readAll(int fd, unsigned char *p, int len) {
	while (len > 0) {
		ssize_t n = recv(fd, p, len, 0);
		if (n < 0 && errno == EINTR)
			continue;
		if (n <= 0)
			return -1;
		p += n;
		len -= n;
	}
	return 0;
}

/* S_FILE: [type][nameLen][name][file bytes] */
static void onFile(const unsigned char *d, int len) {
	int type, nameLen, pathLen;
	char *path;
	unsigned char *st;
	FILE *f;

	if (len < 8)
		return;
	type = getLE(d);
	nameLen = getLE(d + 4);
	if (nameLen < 0 || nameLen > len - 8)
		return;
	path = localPath(d + 8, nameLen, &pathLen);
	if (path == NULL)
		return;
	makeParentDirs(path);
	f = fopen(path, "wb");
	if (f != NULL) {
		fwrite(d + 8 + nameLen, 1, len - 8 - nameLen, f);
		fclose(f);
	}
	if (type == 0) {
		st = malloc(4 + nameLen + 1);
		if (st != NULL) {
			putLE(st, nameLen);
			memcpy(st + 4, d + 8, nameLen);
			st[4 + nameLen] = (unsigned char)type;
			sendStatus(CNTS_EWBFileDown, st, 4 + nameLen + 1);
		}
	} else {
		st = malloc(4 + pathLen + 1);
		if (st != NULL) {
			putLE(st, pathLen);
			memcpy(st + 4, path, pathLen);
			st[4 + pathLen] = (unsigned char)type;
			sendStatus(CNTS_EWBFileDown, st, 4 + pathLen + 1);
		}
	}
	free(st);
	free(path);
}

/* S_PIXELS: [index][w][h][RGB565] */
static void onPixels(JNIEnv *env, const unsigned char *d, int len) {
	int index, w, h, size;
	unsigned char u[16];

	if (len < 12)
		return;
	index = getLE(d);
	w = getLE(d + 4);
	h = getLE(d + 8);
	if (index < 0 || index >= MAX_INDEX || w <= 0 || h <= 0)
		return;
	size = w * h * 2;
	pthread_mutex_lock(&g_bufLock);
	if (g_bufs[index] != NULL && (*env)->GetArrayLength(env, g_bufs[index]) == size && len - 12 >= size)
		(*env)->SetByteArrayRegion(env, g_bufs[index], 0, size, (const jbyte *)(d + 12));
	pthread_mutex_unlock(&g_bufLock);
	if (index == 2) {
		putBE(u, TUT_SCR);
		putBE(u + 4, w);
		putBE(u + 8, h);
		sendUdp(u, 12);
	} else {
		putBE(u, TUT_VID);
		putBE(u + 4, w);
		putBE(u + 8, h);
		putBE(u + 12, index);
		sendUdp(u, 16);
	}
}

/*
 * Writes one whiteboard unit to out, its page path (if any) made local. Units: [page][user][id][type]...;
 * GTP_PAGE_NUM: [dir][pathLen][path] after the type (path at 24), GTP_VerEx: [dir][type] after it and, when
 * that type is GTP_PAGE_NUM, [dir][pathLen][path] (path at 32). Returns the bytes written.
 */
static int rewriteUnit(const unsigned char *u, int len, unsigned char *out) {
	int pathOff = 0;
	int slen, plen;
	char *path;

	if (len >= 24 && getLE(u + 12) == GTP_PAGE_NUM)
		pathOff = 24;
	else if (len >= 32 && getLE(u + 12) == GTP_VerEx && getLE(u + 20) == GTP_PAGE_NUM)
		pathOff = 32;
	if (pathOff > 0) {
		slen = getLE(u + pathOff - 4);
		if (slen > 0 && slen <= len - pathOff) {
			path = localPath(u + pathOff, slen, &plen);
			if (path != NULL) {
				memcpy(out, u, pathOff - 4);
				putLE(out + pathOff - 4, plen);
				memcpy(out + pathOff, path, plen);
				memcpy(out + pathOff + plen, u + pathOff + slen, len - pathOff - slen);
				free(path);
				return len - slen + plen;
			}
		}
	}
	memcpy(out, u, len);
	return len;
}

/* S_EWB: [scmd][data]; page paths made local, then callbackEWBData(data, len, 8) */
static void onEwb(JNIEnv *env, const unsigned char *d, int len) {
	int extra = 0;
	int scmd, outLen, off, count, i;
	unsigned char *out;
	jbyteArray arr;

	if (len < 4 || g_cls == NULL)
		return;
	scmd = getLE(d);
	/* each rewritten path grows by at most the dir length and a '/' */
	if (scmd == EWB_NORMAL || scmd == EWB_FLUSH)
		extra = strlen(g_dir) + 1;
	else if (scmd == EWB_RCVLAST && len >= 8)
		extra = (strlen(g_dir) + 1) * (len / 4);
	out = malloc(len + extra);
	if (out == NULL)
		return;
	memcpy(out, d, 4);
	outLen = 4;
	if (scmd == EWB_NORMAL || scmd == EWB_FLUSH) {
		outLen += rewriteUnit(d + 4, len - 4, out + 4);
	} else if (scmd == EWB_RCVLAST && len >= 8) {
		count = getLE(d + 4);
		memcpy(out + 4, d + 4, 4);
		outLen = 8;
		off = 8;
		for (i = 0; i < count && len - off >= 4; i++) {
			int ulen = getLE(d + off);
			int n;
			if (ulen < 0 || ulen > len - off - 4)
				break;
			n = rewriteUnit(d + off + 4, ulen, out + outLen + 4);
			putLE(out + outLen, n);
			outLen += 4 + n;
			off += 4 + ulen;
		}
		memcpy(out + outLen, d + off, len - off);
		outLen += len - off;
	} else {
		memcpy(out + 4, d + 4, len - 4);
		outLen = len;
	}
	arr = (*env)->NewByteArray(env, outLen);
	if (arr != NULL) {
		(*env)->SetByteArrayRegion(env, arr, 0, outLen, (const jbyte *)out);
		(*env)->CallStaticVoidMethod(env, g_cls, g_midEwb, arr, outLen, CNTS_EWBPage);
		(*env)->DeleteLocalRef(env, arr);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	free(out);
}

static int isClosing(struct conn *c) {
	int r;

	pthread_mutex_lock(&g_sendLock);
	r = c->closing;
	pthread_mutex_unlock(&g_sendLock);
	return r;
}

/* connects within 5 s; a local drop shuts the socket down and ends the wait */
static int connectTo(struct conn *c) {
	struct addrinfo hints, *res = NULL, *ai;
	int s, ok = 0;

	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(c->host, c->port, &hints, &res) != 0)
		return -1;
	for (ai = res; ai != NULL && !ok; ai = ai->ai_next) {
		s = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (s < 0)
			continue;
		pthread_mutex_lock(&g_sendLock);
		if (c->closing) {
			pthread_mutex_unlock(&g_sendLock);
			close(s);
			break;
		}
		c->sock = s;
		pthread_mutex_unlock(&g_sendLock);
		fcntl(s, F_SETFL, O_NONBLOCK);
		if (connect(s, ai->ai_addr, ai->ai_addrlen) == 0) {
			ok = 1;
		} else if (errno == EINPROGRESS) {
			struct pollfd pfd;
			int err = 0;
			socklen_t elen = sizeof(err);
			pfd.fd = s;
			pfd.events = POLLOUT;
			if (poll(&pfd, 1, 5000) == 1 && getsockopt(s, SOL_SOCKET, SO_ERROR, &err, &elen) == 0 && err == 0)
				ok = 1;
		}
		if (!ok) {
			pthread_mutex_lock(&g_sendLock);
			c->sock = -1;
			pthread_mutex_unlock(&g_sendLock);
			close(s);
		}
	}
	freeaddrinfo(res);
	if (!ok)
		return -1;
	fcntl(c->sock, F_SETFL, 0);
	s = 1;
	setsockopt(c->sock, IPPROTO_TCP, TCP_NODELAY, &s, sizeof(s));
	return 0;
}

static void *recvThread(void *arg) {
	struct conn *c = arg;
	JNIEnv *env = NULL;
	JavaVMAttachArgs args;
	unsigned char h[4];
	int len, kind;
	unsigned char *d;

	args.version = JNI_VERSION_1_6;
	args.name = "amProtocolJni-recv";
	args.group = NULL;
	(*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, &args);

	if (connectTo(c) < 0) {
		if (!isClosing(c))
			sendNetError();
		(*g_vm)->DetachCurrentThread(g_vm);
		return NULL;
	}
	pthread_mutex_lock(&g_sendLock);
	if (!c->closing) {
		c->connected = 1;
		writeFrameLocked(C_CONNECT, NULL, 0, c->line, c->lineLen);
	}
	pthread_mutex_unlock(&g_sendLock);

	for (;;) {
		if (readAll(c->sock, h, 4) < 0)
			break;
		len = getLE(h);
		if (len < 4)
			break;
		d = malloc(len);
		if (d == NULL || readAll(c->sock, d, len) < 0) {
			free(d);
			break;
		}
		kind = getLE(d);
		if (kind == S_UDP) {
			sendUdp(d + 4, len - 4);
		} else if (kind == S_RESULT && len >= 8) {
			pthread_mutex_lock(&g_resultLock);
			g_result = getLE(d + 4);
			g_resultReady = 1;
			pthread_cond_broadcast(&g_resultCond);
			pthread_mutex_unlock(&g_resultLock);
		} else if (kind == S_FILE) {
			onFile(d + 4, len - 4);
		} else if (kind == S_PIXELS) {
			onPixels(env, d + 4, len - 4);
		} else if (kind == S_EWB) {
			onEwb(env, d + 4, len - 4);
		}
		free(d);
	}

	pthread_mutex_lock(&g_sendLock);
	c->connected = 0;
	pthread_mutex_unlock(&g_sendLock);
	if (!isClosing(c))
		sendNetError();
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

/* ends the current connection and its receive thread; no report */
static void dropConnection(void) {
	struct conn *c;

	pthread_mutex_lock(&g_sendLock);
	c = g_conn;
	g_conn = NULL;
	if (c != NULL) {
		c->closing = 1;
		c->connected = 0;
		if (c->sock >= 0)
			shutdown(c->sock, SHUT_RDWR);
	}
	pthread_mutex_unlock(&g_sendLock);
	if (c == NULL)
		return;
	pthread_join(c->thread, NULL);
	if (c->sock >= 0)
		close(c->sock);
	free(c->line);
	free(c);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	g_vm = vm;
	g_udp = socket(AF_INET, SOCK_DGRAM, 0);
	return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeSetFileDir(JNIEnv *env, jclass cls, jbyteArray fileDir, jbyteArray filePath) {
	int n;

	if (fileDir == NULL)
		return;
	n = (*env)->GetArrayLength(env, fileDir);
	if (n > (int)sizeof(g_dir) - 1)
		n = sizeof(g_dir) - 1;
	(*env)->GetByteArrayRegion(env, fileDir, 0, n, (jbyte *)g_dir);
	g_dir[n] = 0;
}

JNIEXPORT void JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeConnectServer(JNIEnv *env, jclass cls, jbyteArray params, jint port) {
	struct conn *c;
	int n;

	if (g_cls == NULL) {
		g_cls = (*env)->NewGlobalRef(env, cls);
		g_midEwb = (*env)->GetStaticMethodID(env, cls, "callbackEWBData", "([BII)V");
	}
	dropConnection();

	n = params != NULL ? (*env)->GetArrayLength(env, params) : 0;
	c = calloc(1, sizeof(*c));
	c->line = malloc(n + 1);
	c->lineLen = n;
	if (n > 0)
		(*env)->GetByteArrayRegion(env, params, 0, n, (jbyte *)c->line);
	c->line[n] = 0;
	getParam(c->line, n, "srvip", c->host, sizeof(c->host));
	getParam(c->line, n, "srvtcpport", c->port, sizeof(c->port));
	c->sock = -1;

	pthread_mutex_lock(&g_sendLock);
	g_conn = c;
	pthread_mutex_unlock(&g_sendLock);
	pthread_create(&c->thread, NULL, recvThread, c);
}

JNIEXPORT jint JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeLoginRoom(JNIEnv *env, jclass cls, jint roomId, jbyteArray pwd, jint size) {
	int head[2];
	struct timespec ts;
	int r;

	if (pwd == NULL || size < 0)
		size = 0;
	else if (size > (*env)->GetArrayLength(env, pwd))
		size = (*env)->GetArrayLength(env, pwd);
	head[0] = roomId;
	head[1] = size;
	pthread_mutex_lock(&g_resultLock);
	g_resultReady = 0;
	pthread_mutex_unlock(&g_resultLock);
	if (sendFrameArray(env, C_LOGINROOM, head, 2, pwd, size) < 0)
		return -1;

	clock_gettime(CLOCK_REALTIME, &ts);
	ts.tv_sec += 5;
	pthread_mutex_lock(&g_resultLock);
	while (!g_resultReady) {
		if (pthread_cond_timedwait(&g_resultCond, &g_resultLock, &ts) == ETIMEDOUT)
			break;
	}
	r = g_resultReady ? g_result : -1;
	g_resultReady = 0;
	pthread_mutex_unlock(&g_resultLock);
	return r;
}

JNIEXPORT void JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeLogoutServer(JNIEnv *env, jobject obj) {
	sendFrame(C_LOGOUT, NULL, 0, NULL, 0);
}

JNIEXPORT void JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeChatText(JNIEnv *env, jobject obj, jbyteArray text, jint size) {
	sendFrameArray(env, C_CHAT, NULL, 0, text, size);
}

JNIEXPORT void JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeChangeStatus(JNIEnv *env, jobject obj, jint nStatus, jint bSet) {
	int head[2];

	head[0] = nStatus;
	head[1] = bSet;
	sendFrame(C_STATUS, head, 2, NULL, 0);
}

JNIEXPORT void JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeCastVoice(JNIEnv *env, jobject obj, jint nUserID, jint bStart) {
	int head[2];

	head[0] = nUserID;
	head[1] = bStart;
	sendFrame(C_CASTVOICE, head, 2, NULL, 0);
}

JNIEXPORT void JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeRawVoiceCaptured(JNIEnv *env, jobject obj, jbyteArray buffer, jint len) {
	sendFrameArray(env, C_VOICE, NULL, 0, buffer, len);
}

JNIEXPORT jint JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeEWBData(JNIEnv *env, jobject obj, jbyteArray buffer, jint len) {
	return sendFrameArray(env, C_EWB, NULL, 0, buffer, len);
}

JNIEXPORT jint JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeOpenCloseVideo(JNIEnv *env, jobject obj, jint uid, jint channel) {
	int head[2];

	head[0] = uid;
	head[1] = channel;
	sendFrame(C_OPENVIDEO, head, 2, NULL, 0);
	return 0;
}

JNIEXPORT void JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeDownloadFile(JNIEnv *env, jclass cls, jbyteArray filePath, jint fileType) {
	int head[1];

	head[0] = fileType;
	sendFrameArray(env, C_DOWNLOAD, head, 1, filePath, filePath != NULL ? (*env)->GetArrayLength(env, filePath) : 0);
}

JNIEXPORT void JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeEnableAEC(JNIEnv *env, jobject obj, jint enableAEC, jint nEchoDelay, jint nRecorderDelay) {
	g_aecEnable = enableAEC;
	g_echoDelay = nEchoDelay;
	g_recorderDelay = nRecorderDelay;
}

JNIEXPORT void JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeSetVideoBuffer(JNIEnv *env, jclass cls, jbyteArray buf, jint width, jint height, jint index) {
	if (index < 0 || index >= MAX_INDEX)
		return;
	pthread_mutex_lock(&g_bufLock);
	if (g_bufs[index] != NULL)
		(*env)->DeleteGlobalRef(env, g_bufs[index]);
	g_bufs[index] = buf != NULL ? (*env)->NewGlobalRef(env, buf) : NULL;
	pthread_mutex_unlock(&g_bufLock);
}

JNIEXPORT void JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeSetVideoSurface(JNIEnv *env, jclass cls, jobject surface, jboolean enable, jint index) {
	if (index < 0 || index >= MAX_INDEX)
		return;
	pthread_mutex_lock(&g_bufLock);
	if (g_surfaces[index] != NULL)
		(*env)->DeleteGlobalRef(env, g_surfaces[index]);
	g_surfaces[index] = (enable && surface != NULL) ? (*env)->NewGlobalRef(env, surface) : NULL;
	pthread_mutex_unlock(&g_bufLock);
}

/* the codec is not rebuilt: Begin keeps the preview buffer, Buffer sends its first len bytes as C_VIDEO */
JNIEXPORT jlong JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeCompressBegin(JNIEnv *env, jobject obj, jint srcwidth, jint srcheight, jint tarwidth, jint tarheight, jint frameRate, jint bitRate, jbyteArray data) {
	if (g_encData != NULL)
		(*env)->DeleteGlobalRef(env, g_encData);
	g_encData = data != NULL ? (*env)->NewGlobalRef(env, data) : NULL;
	g_encWidth = srcwidth;
	g_encHeight = srcheight;
	return (jlong)(intptr_t)&g_encData;
}

JNIEXPORT jint JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeCompressBuffer(JNIEnv *env, jobject obj, jlong buffer, jint len, jint lRotation) {
	int head[2];

	if (g_encData == NULL)
		return -1;
	head[0] = g_encWidth;
	head[1] = g_encHeight;
	return sendFrameArray(env, C_VIDEO, head, 2, g_encData, len);
}

JNIEXPORT jint JNICALL Java_com_evrino_android_ActiveMeeting7_ActiveMeeting7Activity_nativeCompressEnd(JNIEnv *env, jobject obj, jlong bit) {
	if (g_encData != NULL)
		(*env)->DeleteGlobalRef(env, g_encData);
	g_encData = NULL;
	return 0;
}
