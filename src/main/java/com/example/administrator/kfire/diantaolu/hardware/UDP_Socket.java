/*
 * Finds devices on the local network by broadcasting a UDP query and collecting the replies.
 * find_devices runs the exchange on a new thread, gathering matching replies into the static
 * devices array until the receive times out or 20 entries are filled. It then posts the count and
 * the array to UDP_Recv_Handler, which calls the UDP_Socket_Callback on the thread the handler
 * belongs to. The result fields are static, so all instances share them.
 */
package com.example.administrator.kfire.diantaolu.hardware;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class UDP_Socket {
    private static final String TAG = "UDP_Socket";
    /**
     * Name, type and IP of the latest matching reply, shared by all instances.
     */
    static String device_name = null;
    static String device_type = null;
    static String device_ip = null;
    static Context context;
    private UDP_Socket_Callback udp_callback;

    static int dev_cnt = 0;
    /**
     * Filled slots are 0..dev_cnt-1; the array is replaced at the start of each search.
     */
    static String[] devices = null;
    static MulticastSocket multicastSocket = null;

    /**
     * Resets the shared name, IP and count; devices is replaced only when a search starts.
     */
    public UDP_Socket(Context ctx) {
        device_name = null;
        device_ip = null;
        context = ctx;
        dev_cnt = 0;
    }

    //开启线程广播查询设备，并收集设备的应答
    public void find_devices(final String name, final String type, final int timeout, UDP_Socket_Callback callback) {
        // Stored for the handler; a later call replaces it, so only the latest callback receives
        // results.
        udp_callback = callback;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends to the limited broadcast address unless the system property names another
                // target.
                String destAddr = System.getProperty("diantaolu.device", "255.255.255.255");
                int destPort = 9999;
                int ttltime = 80;
                int max_device = 20;
                String str;
                byte[] sendmsg;
                WifiManager wifi = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
                // The multicast lock lets the Wi-Fi interface deliver broadcast replies; it is
                // released in finally whether or not the search fails.
                WifiManager.MulticastLock multicastLock = wifi.createMulticastLock("morlinks");
                multicastLock.acquire();
                try {
                    byte[] data;
                    multicastSocket = new MulticastSocket();
                    multicastSocket.setTimeToLive(ttltime);
                    str = "Who is Morlinks wifi module?";
                    sendmsg = str.getBytes();
                    InetAddress host = InetAddress.getByName(destAddr);   //使用目标地址实例化IP地址对象
                    DatagramPacket dp = new DatagramPacket(sendmsg, sendmsg.length, host, destPort);
                    multicastSocket.send(dp);                                //向所有主机广播数据

                    data = new byte[128];
                    DatagramPacket recv_pkt = new DatagramPacket(data, data.length);
                    dev_cnt = 0;
                    devices = new String[max_device];
                    // A timeout of 0 would make receive wait forever; otherwise the wait ends with
                    // an IOException caught below, which is the usual way out of this loop.
                    multicastSocket.setSoTimeout(timeout);
                    while (true) {
                        // The packet is reused, so its length is set back to the whole buffer.
                        recv_pkt.setLength(data.length);
                        multicastSocket.receive(recv_pkt);
                        if (recv_pkt.getLength() > 0) {
                            String strMsg = new String(recv_pkt.getData(), 0, recv_pkt.getLength()).trim();

                            String spStr[] = strMsg.split(" ");
                            // A reply counts only if it has at least four space-separated words
                            // and the first two match; the third word is the name and the fourth
                            // the type.
                            if (spStr.length >= 4 && spStr[0].compareTo("I'm") == 0 && spStr[1].compareTo("Morlinks") == 0) {
                                device_name = spStr[2];
                                device_type = spStr[3];
                                // A null type or name means no filter on that field, so with type
                                // set and name null every reply of that type is kept.
                                if (type == null) {
                                    if (name == null) {
                                        device_ip = recv_pkt.getAddress().toString();
                                        device_ip = device_ip.replaceAll("/", "");
                                        devices[dev_cnt] = spStr[2] + " " + device_type + " " + device_ip;
                                        dev_cnt++;
                                        // Stopping at max_device keeps dev_cnt within the 20-slot
                                        // array.
                                        if (dev_cnt >= max_device) {
                                            break;
                                        }
                                    } else if (device_name.compareTo(name) == 0) {
                                        device_ip = recv_pkt.getAddress().toString();
                                        device_ip = device_ip.replaceAll("/", "");
                                        devices[dev_cnt] = spStr[2] + " " + device_type + " " + device_ip;
                                        dev_cnt++;
                                        if (dev_cnt >= max_device) {
                                            break;
                                        }
                                    }
                                } else {
                                    if (device_type.compareTo(type) == 0) {
                                        if (name == null) {
                                            device_ip = recv_pkt.getAddress().toString();
                                            device_ip = device_ip.replaceAll("/", "");
                                            devices[dev_cnt] = spStr[2] + " " + device_type + " " + device_ip;
                                            dev_cnt++;
                                            if (dev_cnt >= max_device) {
                                                break;
                                            }
                                        } else if (device_name.compareTo(name) == 0) {
                                            device_ip = recv_pkt.getAddress().toString();
                                            device_ip = device_ip.replaceAll("/", "");
                                            devices[dev_cnt] = spStr[2] + " " + device_type + " " + device_ip;
                                            dev_cnt++;
                                            if (dev_cnt >= max_device) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    multicastLock.release();
                    if (multicastSocket != null) {
                        multicastSocket.close();
                    }
                }
                // what carries the number of devices found, with 0 meaning none; obj is set only
                // when there are results.
                Message msgdata = UDP_Recv_Handler.obtainMessage();
                if (dev_cnt == 0) {
                    msgdata.what = 0;
                } else {
                    msgdata.what = dev_cnt;
                    msgdata.obj = devices;
                }
                ReleaseManager.printLog(TAG, "==========find " + dev_cnt + " Device");
                UDP_Recv_Handler.sendMessage(msgdata);

            }
        }).start();
    }

    /**
     * Created with the looper of the thread that builds the UDP_Socket, so the callbacks run
     * there; msg.what is the count of filled slots in msg.obj.
     */
    private Handler UDP_Recv_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (udp_callback != null) {
                if (msg.what == 0) {
                    udp_callback.find_device_failed();
                } else {
                    String[] found = (String[]) msg.obj;
                    udp_callback.find_device_successed(found, msg.what);
                }
            }
        }
    };
}
