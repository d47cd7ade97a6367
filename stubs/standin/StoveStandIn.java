/*
 * Stand-in for the Wi-Fi stove (电陶炉, a device): a small program on this machine only (127.0.0.1). It is
 * not part of the app.
 *
 * TCP port 8988 (the app's port): one request per connection, read by the length in its header, one
 * reply written, then the connection is closed. Frames are the app's own (HardWareProtocol
 * handle_send_pack / handle_recv_pack): hex text of AA BB, a 2-byte length (the payload padded with
 * zeros to a multiple of 16), the payload, and a checksum byte = sum of the padded payload bytes % 255.
 * UDP port 9999: "Who is Morlinks wifi module?" is answered with "I'm Morlinks NAME TYPE".
 *
 * It keeps the stove's state (power off/standby/running, mode, power, rings, recipe stage, remaining
 * time, off-timer, temperature, error, SN, GUID, the Wi-Fi it was given, camera option, name/type) and
 * answers every command from that state. Plain Java 17, no Android classes, so it runs both as a
 * program (main) and inside a test.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StoveStandIn {

    public static final int TCP_PORT = 8988;
    public static final int UDP_PORT = 9999;
    /**
     * Binds to the loopback address only, so only clients on this same machine can reach it,
     * unlike a stove on a Wi-Fi network, which answers at its own network address.
     */
    public static final String HOST = "127.0.0.1";

    // 运行状态（状态字节 bit6-7）
    public static final int RUN_OFF = 0;
    public static final int RUN_STANDBY = 1;
    public static final int RUN_WORKING = 2;
    // 加热圈（状态字节 bit4-5）：0 双环 1 内环 2 外环
    public static final int RING_BOTH = 0;
    public static final int RING_INNER = 1;
    public static final int RING_OUTER = 2;

    private static final String WHO_IS = "Who is Morlinks wifi module?";
    private static final int AMBIENT = 25;

    private ServerSocket server;
    private DatagramSocket udp;
    private ExecutorService workers;
    private volatile boolean verbose = false;

    // ---- 炉子状态 ----
    private int run = RUN_OFF;
    private int mode = 0;           // 0 未选择 1 煲汤 2 爆炒 3 烧烤 4 烧水 5 火锅 6 蒸煮 7 菜谱
    private int powerW = 0;
    private int ring = RING_BOTH;
    private int error = 0;
    private double temperature = AMBIENT;
    private int[] stagePowerW = null;   // 菜谱各阶段火力(W)
    private int[] stageMinutes = null;  // 菜谱各阶段时间(分钟)
    private long recipeStart = 0;
    private int appliedStage = 0;       // 已按其火力设定的阶段
    private long offAt = 0;             // 定时关机时刻，0 = 未定时
    private long lastTick = 0;
    private long clockOffset = 0;       // elapse() 让测试把时钟往前拨
    private int lastCmd = -1;
    private int appConnected = 0;

    private byte[] sn = {0x20, 0x16, 0x05, 0x18, 0x00, 0x00, 0x3A, 0x7C};
    private String guid = "DTL201605180001";
    private String ssid = null;
    private String password = null;
    private boolean camera = true;
    private String name = "Morlinks_3A7C";
    private String type = "DTL";
    private String version = "12";
    private final String modelLetters = "DT";
    private final int modelNumber1 = 22;
    private final int modelNumber2 = 0;
    private final int ringCount = 2;
    private String factoryName = "电陶炉厂";

    // ==================== 启动 / 停止 ====================

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        InetAddress host = InetAddress.getByName(HOST);
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(host, TCP_PORT));
        DatagramSocket ds;
        try {
            ds = new DatagramSocket(null);
            ds.setReuseAddress(true);
            ds.bind(new InetSocketAddress(host, UDP_PORT));
        } catch (IOException e) {
            ss.close();
            throw e;
        }
        server = ss;
        udp = ds;
        lastTick = now();
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stove-stand-in");
            t.setDaemon(true);
            return t;
        });
        workers.execute(() -> acceptLoop(ss));
        workers.execute(() -> udpLoop(ds));
    }

    public synchronized void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        if (udp != null) {
            udp.close();
        }
        if (workers != null) {
            workers.shutdownNow();
        }
        server = null;
        udp = null;
        workers = null;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                workers.execute(() -> serve(s));
            } catch (Exception e) {
                // 关闭时 accept 抛出，退出循环
            }
        }
    }

    /** 一个连接一条请求：按包头长度读完整帧，写一条应答后关闭 */
    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(15000);
            InputStream in = sock.getInputStream();
            byte[] head = readFully(in, 8);
            if (head == null) {
                return;
            }
            String h = new String(head, StandardCharsets.US_ASCII);
            if (!h.substring(0, 4).equalsIgnoreCase("AABB")) {
                log("bad header " + h);
                return;
            }
            int len = Integer.parseInt(h.substring(4), 16);
            if (len + 5 > 256) {
                log("frame too long " + len);
                return;
            }
            byte[] rest = readFully(in, (len + 1) * 2);
            if (rest == null) {
                return;
            }
            String reply = answerFrame(h + new String(rest, StandardCharsets.US_ASCII));
            if (reply != null) {
                OutputStream out = sock.getOutputStream();
                out.write(reply.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        } catch (Exception e) {
            log("connection: " + e);
        }
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int got = 0;
        while (got < n) {
            int r = in.read(b, got, n - got);
            if (r < 0) {
                return null;
            }
            got += r;
        }
        return b;
    }

    private void udpLoop(DatagramSocket ds) {
        byte[] buf = new byte[256];
        while (!ds.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ds.receive(p);
                String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII).trim();
                if (WHO_IS.equals(msg)) {
                    byte[] ans = discoveryReply().getBytes(StandardCharsets.US_ASCII);
                    ds.send(new DatagramPacket(ans, ans.length, p.getSocketAddress()));
                    log("UDP " + msg + " -> " + new String(ans, StandardCharsets.US_ASCII));
                }
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                log("udp: " + e);
            }
        }
    }

    public synchronized String discoveryReply() {
        return "I'm Morlinks " + name + " " + type;
    }

    // ==================== 帧处理 ====================

    /**
     * Answers one request frame (hex text as the app sends it) from the stove's state; returns the
     * reply frame as hex text, or null when the frame is bad or the command unknown (no reply).
     */
    public synchronized String answerFrame(String hexFrame) {
        byte[] frame = fromHex(hexFrame);
        if (frame == null || frame.length < 5 || (frame[0] & 0xff) != 0xAA || (frame[1] & 0xff) != 0xBB) {
            log("bad frame " + hexFrame);
            return null;
        }
        int len = ((frame[2] & 0xff) << 8) | (frame[3] & 0xff);
        if (frame.length != len + 5) {
            log("bad length " + hexFrame);
            return null;
        }
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += frame[4 + i] & 0xff;
        }
        if (sum % 255 != (frame[4 + len] & 0xff)) {
            log("bad checksum " + hexFrame);
            return null;
        }
        if (len == 0) {
            return null;
        }
        byte[] p = Arrays.copyOfRange(frame, 4, 4 + len);
        tick();
        byte[] reply;
        switch (p[0] & 0xff) {
            case 0x80:  // 查询：81 SN[8] 00 GUID[15]
                reply = new byte[25];
                reply[0] = (byte) 0x81;
                System.arraycopy(sn, 0, reply, 1, 8);
                reply[9] = 0;   // 保留
                System.arraycopy(guid.getBytes(StandardCharsets.US_ASCII), 0, reply, 10, 15);
                break;
            case 0x82:  // 设置路由器 WiFi：SSID 9..40，密码 41..72
                String newSsid = cString(p, 9, 32);
                if (!newSsid.isEmpty()) {
                    ssid = newSsid;
                    password = cString(p, 41, 32);
                }
                reply = head(0x83, 10);
                reply[9] = (byte) (newSsid.isEmpty() ? 1 : 0);
                break;
            case 0x84: {  // 设置 P2P 服务器地址：内容 = 地址 + 地址长度，应答回带内容后跟结果
                int n = p.length > 9 ? p[9] & 0xff : 0;
                n = Math.min(n, p.length - 10);
                boolean ok = n >= 2 && (p[9 + n] & 0xff) == n - 1;
                reply = head(0x85, 11 + n);
                reply[9] = (byte) n;
                System.arraycopy(p, 10, reply, 10, n);
                reply[10 + n] = (byte) (ok ? 0 : 1);
                break;
            }
            case 0x88:  // 连接状态：1 = 已配置路由器
                reply = head(0x89, 10);
                reply[9] = (byte) (ssid != null ? 1 : 0);
                break;
            case 0x8C:  // 串口透传
                reply = passthrough(p);
                break;
            case 0x8E:  // 摄像头检测
                reply = head(0x8F, 10);
                reply[9] = (byte) (camera ? 1 : 0);
                break;
            default:
                log("unknown command " + Integer.toHexString(p[0] & 0xff));
                return null;
        }
        String out = pack(reply);
        log(hexFrame + " -> " + out);
        return out;
    }

    private byte[] head(int code, int size) {
        byte[] r = new byte[size];
        r[0] = (byte) code;
        System.arraycopy(sn, 0, r, 1, 8);
        return r;
    }

    private static String cString(byte[] p, int from, int max) {
        int end = from;
        while (end < Math.min(p.length, from + max) && p[end] != 0) {
            end++;
        }
        return from >= p.length ? "" : new String(p, from, end - from, StandardCharsets.UTF_8);
    }

    /** 8C SN[8] len 21 len cmd args → 8D SN[8] len 状态块 */
    private byte[] passthrough(byte[] p) {
        int n = p.length > 9 ? p[9] & 0xff : 0;
        byte[] d = Arrays.copyOfRange(p, 10, 10 + Math.max(0, Math.min(n, p.length - 10)));
        if (d.length < 3 || (d[0] & 0xff) != 0x21) {
            log("bad passthrough");
            return head(0x8D, 10);  // 长度 0：app 视为无数据
        }
        int cmd = d[2] & 0xff;
        lastCmd = cmd;
        apply(cmd, d);
        byte[] block = cmd == 0x01 ? detailBlock(cmd) : statusBlock(cmd, 11);
        byte[] r = head(0x8D, 10 + block.length);
        r[9] = (byte) block.length;
        System.arraycopy(block, 0, r, 10, block.length);
        return r;
    }

    private static int arg(byte[] d, int i) {
        return i < d.length ? d[i] & 0xff : 0;
    }

    private void apply(int cmd, byte[] d) {
        boolean on = run != RUN_OFF;
        boolean canHeat = on && error == 0;
        switch (cmd) {
            case 0x00:  // 状态
            case 0x01:  // 详情
                break;
            case 0x02:  // 写序列号
                byte[] s = new byte[8];
                for (int i = 0; i < 8; i++) {
                    s[i] = (byte) arg(d, 3 + i);
                }
                sn = s;
                break;
            case 0x03:  // 火力（W，低字节在前）
                if (run == RUN_WORKING) {
                    setPowerClamped(arg(d, 3) | (arg(d, 4) << 8));
                }
                break;
            case 0x04:  // 菜谱：21 len 04 序号 00 (火力/10 时间)...
                int count = Math.max(0, (arg(d, 1) - 5) / 2);
                count = Math.min(count, (d.length - 5) / 2);
                if (canHeat && count > 0) {
                    stagePowerW = new int[count];
                    stageMinutes = new int[count];
                    for (int i = 0; i < count; i++) {
                        stagePowerW[i] = arg(d, 5 + 2 * i) * 10;
                        stageMinutes[i] = arg(d, 6 + 2 * i);
                    }
                    recipeStart = now();
                    appliedStage = 0;
                    mode = 7;
                    run = RUN_WORKING;
                    tick();
                }
                break;
            case 0x05:  // 开机（待机）
                if (!on) {
                    run = RUN_STANDBY;
                    mode = 0;
                    powerW = 0;
                }
                break;
            case 0x06:  // 关机
                turnOff();
                break;
            case 0x09:
            case 0x0A:
            case 0x0B:  // 内环 / 外环 / 双环
                if (on) {
                    ring = cmd == 0x09 ? RING_INNER : cmd == 0x0A ? RING_OUTER : RING_BOTH;
                    if (run == RUN_WORKING) {
                        setPowerClamped(powerW);
                    }
                }
                break;
            case 0x0C:  // 加火力，步长（W）
            case 0x0D:  // 减火力
                if (run == RUN_WORKING) {
                    int step = arg(d, 3);
                    setPowerClamped(powerW + (cmd == 0x0C ? step : -step));
                }
                break;
            case 0x0E:  // 定时关机 hh mm，0 0 取消
                if (on) {
                    int minutes = arg(d, 3) * 60 + arg(d, 4);
                    offAt = minutes == 0 ? 0 : now() + minutes * 60000L;
                }
                break;
            case 0x0F:
            case 0x10:
            case 0x11:
            case 0x12:
            case 0x13:
            case 0x14:  // 六种模式
                if (canHeat) {
                    int[] modes = {1, 3, 2, 6, 5, 4};
                    mode = modes[cmd - 0x0F];
                    run = RUN_WORKING;
                    stagePowerW = null;
                    stageMinutes = null;
                    setPowerClamped(defaultPower(mode));
                }
                break;
            case 0x17:  // app 已连接
                appConnected++;
                break;
            default:
                log("unknown passthrough command " + Integer.toHexString(cmd));
                break;
        }
    }

    /** 各模式默认火力(W)：1 煲汤 2 爆炒 3 烧烤 4 烧水 5 火锅 6 蒸煮 */
    public static int defaultPower(int mode) {
        switch (mode) {
            case 1: return 800;
            case 2: return 2000;
            case 3: return 1600;
            case 4: return 2200;
            case 5: return 1400;
            case 6: return 1200;
            default: return 1000;
        }
    }

    /** 火力范围：双环 200..2200 W，单环 100..1100 W（与 app 的火力对话框一致） */
    public int minPower() {
        return ring == RING_BOTH ? 200 : 100;
    }

    public int maxPower() {
        return ring == RING_BOTH ? 2200 : 1100;
    }

    private void setPowerClamped(int w) {
        powerW = Math.max(minPower(), Math.min(maxPower(), w));
    }

    private void turnOff() {
        run = RUN_OFF;
        mode = 0;
        powerW = 0;
        stagePowerW = null;
        stageMinutes = null;
        offAt = 0;
    }

    private void toStandby() {
        run = RUN_STANDBY;
        mode = 0;
        powerW = 0;
        stagePowerW = null;
        stageMinutes = null;
    }

    /** 让时间流过：温度变化、菜谱换阶段/结束、定时关机 */
    private void tick() {
        long t = now();
        double secs = Math.max(0, (t - lastTick) / 1000.0);
        lastTick = t;
        // 温度以每秒最多 2℃ 向目标靠近：加热时 25 + 火力/10，否则室温
        double target = run == RUN_WORKING ? AMBIENT + powerW / 10.0 : AMBIENT;
        double move = Math.min(Math.abs(target - temperature), secs * 2);
        temperature += Math.signum(target - temperature) * move;
        long recipeEnd = recipeEnd();
        if (offAt != 0 && t >= offAt && (recipeEnd == 0 || offAt <= recipeEnd)) {
            turnOff();
        } else if (recipeEnd != 0 && t >= recipeEnd) {
            toStandby();
            if (offAt != 0 && t >= offAt) {
                turnOff();
            }
        } else if (stagePowerW != null) {
            // 换阶段时取该阶段火力，阶段内加减火力保留
            int st = currentStage(t);
            if (st != appliedStage) {
                appliedStage = st;
                setPowerClamped(stagePowerW[st - 1]);
            }
        }
    }

    private long recipeEnd() {
        if (stagePowerW == null) {
            return 0;
        }
        long total = 0;
        for (int m : stageMinutes) {
            total += m;
        }
        return recipeStart + total * 60000L;
    }

    /** 当前阶段（从 1 起），非菜谱为 0 */
    private int currentStage(long t) {
        if (stagePowerW == null) {
            return 0;
        }
        long end = recipeStart;
        for (int i = 0; i < stageMinutes.length; i++) {
            end += stageMinutes[i] * 60000L;
            if (t < end) {
                return i + 1;
            }
        }
        return stageMinutes.length;
    }

    /** 剩余时间(分钟)：到下一次自动停止（菜谱结束或定时关机）为止，最多 255 */
    private int remainMinutes(long t) {
        long end = recipeEnd();
        if (offAt != 0 && (end == 0 || offAt < end)) {
            end = offAt;
        }
        if (end == 0 || end <= t) {
            return 0;
        }
        return (int) Math.min(255, (end - t + 59999) / 60000);
    }

    /** 21 len cmd 模式 火力/10 故障 环/运行 阶段 剩余时间 温度高 温度低 */
    private byte[] statusBlock(int cmd, int size) {
        long t = now();
        byte[] b = new byte[size];
        int temp = (int) Math.round(temperature);
        b[0] = 0x21;
        b[1] = (byte) size;
        b[2] = (byte) cmd;
        b[3] = (byte) mode;
        b[4] = (byte) (powerW / 10);
        b[5] = (byte) error;
        b[6] = (byte) (((ring & 3) << 4) | ((run & 3) << 6));
        b[7] = (byte) currentStage(t);
        b[8] = (byte) remainMinutes(t);
        b[9] = (byte) ((temp >> 8) & 0xff);
        b[10] = (byte) (temp & 0xff);
        return b;
    }

    /** 状态块 + 版本(2 ASCII) 型号(2 字符 + 2 个数) 保留 环数 厂家名(GBK) */
    private byte[] detailBlock(int cmd) {
        // 补齐后的数据最多 240 字节，整帧才不超过 app 收包的 256 字节上限
        byte[] fname = factoryName.getBytes(Charset.forName("GBK"));
        fname = Arrays.copyOf(fname, Math.min(fname.length, 240 - 10 - 19));
        byte[] b = statusBlock(cmd, 19 + fname.length);
        byte[] v = (version + "  ").getBytes(StandardCharsets.US_ASCII);
        byte[] m = (modelLetters + "  ").getBytes(StandardCharsets.US_ASCII);
        b[11] = v[0];
        b[12] = v[1];
        b[13] = m[0];
        b[14] = m[1];
        b[15] = (byte) modelNumber1;
        b[16] = (byte) modelNumber2;
        b[17] = 0;
        b[18] = (byte) ringCount;
        System.arraycopy(fname, 0, b, 19, fname.length);
        return b;
    }

    // ==================== 打包 / 十六进制 ====================

    /** 与 HardWareProtocol.handle_send_pack 相同：AA BB 长度(补齐到 16) 数据 校验和(和 % 255) */
    public static String pack(byte[] data) {
        int len16 = (data.length + 15) & ~0x0f;
        byte[] f = new byte[len16 + 5];
        f[0] = (byte) 0xAA;
        f[1] = (byte) 0xBB;
        f[2] = (byte) ((len16 >> 8) & 0xff);
        f[3] = (byte) (len16 & 0xff);
        System.arraycopy(data, 0, f, 4, data.length);
        int sum = 0;
        for (int i = 0; i < len16; i++) {
            sum += f[4 + i] & 0xff;
        }
        f[4 + len16] = (byte) (sum % 255);
        return toHex(f);
    }

    public static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    /** 十六进制文本转字节，含非法字符或长度为奇数时返回 null */
    public static byte[] fromHex(String s) {
        if (s == null || s.length() % 2 != 0) {
            return null;
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            b[i] = (byte) ((hi << 4) | lo);
        }
        return b;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private void log(String s) {
        if (verbose) {
            System.out.println("[stove] " + s);
        }
    }

    // ==================== 测试用：读 / 设状态 ====================

    /** Moves the stove's clock forward (recipe stages, off-timer and temperature follow). */
    public synchronized void elapse(long millis) {
        // The offset is added in now(), so recipe stages, the off-timer and the temperature all
        // act as if the time had passed; a real stove's timers only advance with real time.
        clockOffset += millis;
        tick();
    }

    public synchronized int getRunStatus() { tick(); return run; }
    public synchronized void setRunStatus(int run) { this.run = run; if (run != RUN_WORKING) { powerW = 0; } }
    public synchronized int getMode() { tick(); return mode; }
    public synchronized void setMode(int mode) { this.mode = mode; }
    public synchronized int getPowerW() { tick(); return powerW; }
    public synchronized void setPowerW(int powerW) { this.powerW = powerW; }
    public synchronized int getRing() { return ring; }
    public synchronized void setRing(int ring) { this.ring = ring; }
    public synchronized int getRemainMinutes() { tick(); return remainMinutes(now()); }
    public synchronized int[] getRecipePowerW() { return stagePowerW == null ? null : stagePowerW.clone(); }
    public synchronized int[] getRecipeMinutes() { return stageMinutes == null ? null : stageMinutes.clone(); }
    public synchronized long getOffTimerMillisLeft() { return offAt == 0 ? 0 : Math.max(0, offAt - now()); }

    /** A fault (nonzero) stops heating: a working stove drops to standby. */
    public synchronized void setError(int error) {
        tick();
        this.error = error;
        if (error != 0 && run == RUN_WORKING) {
            toStandby();
        }
    }

    public synchronized byte[] getSn() { return sn.clone(); }
    public synchronized void setSn(byte[] sn) { this.sn = Arrays.copyOf(sn, 8); }
    public synchronized String getSnHex() { return toHex(sn); }
    public synchronized String getGuid() { return guid; }

    /** The GUID is 15 ASCII characters; the app keeps it as the lower-case hex text of those bytes. */
    public synchronized void setGuid(String guid) {
        if (guid.length() != 15 || !StandardCharsets.US_ASCII.newEncoder().canEncode(guid)) {
            throw new IllegalArgumentException("GUID must be 15 ASCII characters");
        }
        this.guid = guid;
    }

    public synchronized String getGuidHex() { return toHex(guid.getBytes(StandardCharsets.US_ASCII)).toLowerCase(); }
    public synchronized String getSsid() { return ssid; }
    public synchronized String getPassword() { return password; }
    public synchronized boolean hasCamera() { return camera; }
    public synchronized void setCamera(boolean camera) { this.camera = camera; }
    public synchronized String getName() { return name; }
    public synchronized void setName(String name) { this.name = name; }
    public synchronized String getType() { return type; }
    public synchronized void setType(String type) { this.type = type; }
    public synchronized void setVersion(String version) { this.version = version; }
    public synchronized void setFactoryName(String factoryName) { this.factoryName = factoryName; }
    public synchronized int getLastCommand() { return lastCmd; }
    public synchronized int getAppConnectedCount() { return appConnected; }

    // ==================== 命令行 ====================

    /** Options: --camera / --no-camera, --sn HEX16, --guid TEXT15, --name NAME, --type TYPE, --quiet. */
    public static void main(String[] args) throws Exception {
        StoveStandIn stove = new StoveStandIn();
        stove.setVerbose(true);
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--camera")) {
                stove.setCamera(true);
            } else if (a.equals("--no-camera")) {
                stove.setCamera(false);
            } else if (a.equals("--quiet")) {
                stove.setVerbose(false);
            } else if (a.equals("--sn") && i + 1 < args.length) {
                byte[] s = fromHex(args[++i]);
                if (s == null || s.length != 8) {
                    throw new IllegalArgumentException("--sn needs 16 hex digits");
                }
                stove.setSn(s);
            } else if (a.equals("--guid") && i + 1 < args.length) {
                stove.setGuid(args[++i]);
            } else if (a.equals("--name") && i + 1 < args.length) {
                stove.setName(args[++i]);
            } else if (a.equals("--type") && i + 1 < args.length) {
                stove.setType(args[++i]);
            } else {
                System.err.println("usage: StoveStandIn [--camera|--no-camera] [--sn HEX16] [--guid TEXT15] [--name NAME] [--type TYPE] [--quiet]");
                System.exit(2);
            }
        }
        stove.start();
        Runtime.getRuntime().addShutdownHook(new Thread(stove::stop));
        System.out.println("Stove stand-in up: TCP " + HOST + ":" + TCP_PORT + ", UDP " + HOST + ":" + UDP_PORT
                + ", SN " + stove.getSnHex() + ", GUID " + stove.getGuid() + " (app: " + stove.getGuidHex() + ")"
                + ", camera " + (stove.hasCamera() ? "yes" : "no") + ", name " + stove.getName() + " " + stove.getType());
        Thread.currentThread().join();
    }
}
