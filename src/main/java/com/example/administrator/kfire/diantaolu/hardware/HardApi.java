/*
 * Sends commands to the device over a serial passthrough and decodes its replies. Each command
 * method builds a short frame and hands it to HardWareProtocol.usart_passthrough with a callback:
 * byte 0 is 0x21, byte 1 is a length, byte 2 is a command code, and any parameters follow. Most
 * callbacks pass a non-null reply to getSampleRecData, which decodes an 11-byte status block into
 * the shared mHardStatus, then post empty message 0 to the caller's Handler so the UI can read the
 * new status. The detail query cuts a variable-length block with getComplexRecData instead. A
 * failed status poll sets the protocol's busy flag, and mGetStatusBusyHandle clears it one second
 * later.
 */
package com.example.administrator.kfire.diantaolu.hardware;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.MenuDetail;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.Utils;

/**
 * Holds one protocol object and one status object, so every command sent through an instance
 * writes its decoded reply into the same mHardStatus.
 */
public class HardApi {
    private static final String TAG = "HardApi";

    /**
     * Every frame goes out through this object, which also holds the stored product number
     * (device_sn) and the busy flag that the status poll sets and clears.
     */
    public HardWareProtocol mHardWareProtocol;
    /**
     * Latest decoded device state; the reply callbacks overwrite it and the UI reads it after a
     * handler message.
     */
    public HardStatus mHardStatus;

    /**
     * The context is handed to HardWareProtocol and not kept here.
     */
    public HardApi(Context pContext) {
        mHardWareProtocol = new HardWareProtocol(pContext);
        mHardStatus = new HardStatus();
    }

    /**
     * 解析串口读取的数据并保留此时的设备参数
     *
     * @param pTmpData 元素个数不少于21，否则不解析
     */
    public void getSampleRecData(byte[] pTmpData) {
        // Holds the status block copied from offsets 10 through 20 of the reply; index i here is
        // offset 10 + i in the raw buffer.
        byte[] data = new byte[11];

        // 11 + 10 = 21, so a reply of 20 bytes or fewer leaves mHardStatus unchanged, with no log
        // line and no error.
        if (pTmpData.length < (data.length + 10)) {
            return;
        }
        System.arraycopy(pTmpData, 10, data, 0, data.length);
        if (data != null) {
            ReleaseManager.printLog(TAG, Utils.byte2HexStr(data, data.length));
            // Each value is masked with 0xFF so bytes at or above 0x80 become 128..255 instead of
            // negative ints.
            mHardStatus.setAllDataLen(data[1] & 0xFF);
            mHardStatus.setActionCode(data[2] & 0xFF);
            mHardStatus.setMode(data[3] & 0xFF);
            mHardStatus.setStrong(data[4] & 0xFF);
            mHardStatus.setErrCode(data[5] & 0xFF);
            // Byte 6 packs two 2-bit fields: bits 4-5 are the in/out status and bits 6-7 the run
            // status. The & 3 drops the sign extension, so 0xA0 (1010 0000) gives 2 for both
            // fields.
            mHardStatus.setInOutStatus(data[6] >> 4 & 3);
            mHardStatus.setRunStatus(data[6] >> 6 & 3);
            mHardStatus.setFireStep(data[7] & 0xFF);
            mHardStatus.setRemainTime(data[8] & 0xFF);
            // The two temperature bytes are passed raw, high byte first (the log labels them high
            // and low); how they combine is left to HardStatus.
            mHardStatus.setTemperature(data[9], data[10]);
            ReleaseManager.printLog(TAG, "==========获取当前温度，高位：" + data[9] + ";低位：" + data[10] + ";结果值："
                    + mHardStatus.getTemperature() + "==========");
        }
    }


    /**
     * 从串口读取的数据中截取有效数据，长度取自第12个字节
     *
     * @param pTmpData 元素个数小于12或长度字节超出数据范围时返回空指针
     */
    public byte[] getComplexRecData(byte[] pTmpData) {
        ReleaseManager.printLog(TAG, "==========getComplexRecData:" + Utils.byte2HexStr(pTmpData, pTmpData.length) + "==========");
        // A buffer of 11 bytes or fewer has no length byte at offset 11, so null is returned
        // before it is read.
        if (pTmpData.length < 12) {
            return null;
        }
        byte[] tmpResult;
        // The length byte sits at offset 11, which is index 1 of the block that starts at offset
        // 10. It is the same byte that getSampleRecData stores as AllDataLen.
        int tmpLen = pTmpData[11] & 0xFF;
        // The block starts at offset 10, so at most length - 10 bytes can be copied. For a 40-byte
        // buffer a length byte of 30 copies offsets 10..39, while 31 returns null. A length byte
        // of 0 yields an empty array.
        if (tmpLen > pTmpData.length - 10) {
            return null;
        }

        // The result starts with the same 0x21 and length bytes the device echoes, so callers
        // index fields from the start of the block, exactly as getSampleRecData does.
        tmpResult = new byte[tmpLen];
        System.arraycopy(pTmpData, 10, tmpResult, 0, tmpResult.length);
        return tmpResult;
    }

    /**
     * 获取到设备的设备型号
     */
    public void getDeviceFactoryDetail() {

    }


    /**
     * 设置产品编号
     *
     * @param content          产品编号字节
     * @param mRefreshUiHandle 成功后通知刷新界面
     */
    public void setProductId(final byte[] content, final Handler mRefreshUiHandle) {
        // Fixed 11-byte frame: header 0x21, length 11, command 2, then up to eight bytes of
        // product number from offset 3. A shorter content leaves the remaining bytes zero; a
        // content longer than eight bytes makes System.arraycopy throw.
        byte[] data = new byte[11];

        data[0] = 0x21;
        data[1] = 11;
        data[2] = 2;
        System.arraycopy(content, 0, data, 3, content.length);
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    getSampleRecData(data);
                    // The number is stored and saved only after the device replies. On a null
                    // reply nothing is persisted and only a log line is written.
                    mHardWareProtocol.device_sn = content;
                    mHardWareProtocol.saveConfigure();
                    if (mRefreshUiHandle != null) {
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========setProductId fail==========");
                }
            }
        });
    }


    /**
     * 获取炒菜机的状态信息
     */
    public synchronized void getDeviceSampleStatus(final Handler mRefreshUiHandle) {
        ReleaseManager.printLog(TAG, "==========getDeviceSampleStatus==========");
        // Command 0 is the plain status query; CheckDeviceSampleStatus sends the same three bytes.
        byte[] data = {(byte) 0x21, (byte) 0x03, 0x00};
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    ReleaseManager.printLog(TAG, "==========getDeviceSampleStatus success==========");
                    getSampleRecData(data);
                    if (mRefreshUiHandle != null) {
                        // statusReceived is set to 1 only when a handler was supplied. A call with a
                        // null handler updates mHardStatus but leaves statusReceived untouched.
                        DianTaoLuApplication.getInstance().statusReceived = 1;
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========getDeviceSampleStatus fail==========");
                    // On a failed poll the flag is raised at once and lowered through
                    // mGetStatusBusyHandle after 1000 ms. The thread only posts the delayed
                    // message, so the delay is timed by the handler's looper.
                    mHardWareProtocol.mGetStatusBusy = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //1000ms后才能允许再次发送
                            mGetStatusBusyHandle.sendEmptyMessageDelayed(0, 1000);
                        }
                    }).start();
                }
            }
        });
    }


    /**
     * 获取炒菜机的状态信息
     */
    public void CheckDeviceSampleStatus(final SocketCallback pSocketCallback) {
        // Same status frame as getDeviceSampleStatus, but the raw reply goes straight to the
        // caller's callback, so mHardStatus and the busy flag are not touched.
        byte[] data = {(byte) 0x21, (byte) 0x03, 0x00};
        mHardWareProtocol.usart_passthrough(data, data.length, pSocketCallback);
    }


    /**
     * 获取固件参数 产品型号
     *
     * @return 总是返回null，结果通过pDetailRefreshHandle通知
     */
    public String getDeviceDetailParam(final Handler pDetailRefreshHandle) {
        // Command 1 asks for firmware and identity details; the reply is longer than a status
        // reply and carries its own length byte.
        byte[] data = {(byte) 0x21, (byte) 0x03, 0x01};
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null && data.length > 0) {
                    ReleaseManager.printLog(TAG, "==========固件设置返回的字节长度：" + data.length + "==========");
                    ReleaseManager.printLog(TAG, "==========返回来的字节数组转为字符串为：" + Utils.byte2HexStr(data, data.length) + "==========");
                    byte[] payload = getComplexRecData(data);
                    // The identity fields read up to index 18, so a block shorter than 19 bytes
                    // ends in a user notification instead of a partial update.
                    if (payload == null || payload.length < 19) {
                        NotificationUtil.showNotification("获取固件信息失败");
                    } else {
                        ReleaseManager.printLog(TAG, "==========固件设置返回的字节封装后长度：" + payload.length + "==========");
                        ReleaseManager.printLog(TAG, "==========固件设置返回的字节封装后为：" + Utils.byte2HexStr(payload, payload.length) + "==========");
                        // Indexes 1 to 10 have the same layout and masking as the status block in
                        // getSampleRecData.
                        mHardStatus.setAllDataLen(payload[1] & 0xFF);
                        mHardStatus.setActionCode(payload[2] & 0xFF);
                        mHardStatus.setMode(payload[3] & 0xFF);
                        mHardStatus.setStrong(payload[4] & 0xFF);
                        mHardStatus.setErrCode(payload[5] & 0xFF);
                        mHardStatus.setInOutStatus(payload[6] >> 4 & 3);
                        mHardStatus.setRunStatus(payload[6] >> 6 & 3);
                        mHardStatus.setFireStep(payload[7] & 0xFF);
                        mHardStatus.setRemainTime(payload[8] & 0xFF);
                        mHardStatus.setTemperature(payload[9], payload[10]);
                        // Bytes 11-12 are read as two ASCII characters for the version; byte 17 is
                        // not read by this code.
                        mHardStatus.setmProductVersion(Utils.asciiToString(payload, 11, 2));
                        // Bytes 13 and 14 are appended as characters, 15 and 16 as signed decimal
                        // numbers. For example 'A', 'B', 1, 2 give "AB12", while a byte of 0x80
                        // would add "-128".
                        mHardStatus.setmProductMode(String.valueOf((char) payload[13])
                                + String.valueOf((char) payload[14])
                                + String.valueOf(payload[15])
                                + String.valueOf(payload[16])
                        );
                        // Only the value 1 gives the single-ring text; every other value,
                        // including 0, gives the double-ring text.
                        mHardStatus.setmFireNum(payload[18] == 1 ? "单环" : "双环");
                        // The factory name is every byte from index 19 to the end of the block, so
                        // a block of exactly 19 bytes gives an empty name.
                        mHardStatus.setmFactoryName(Utils.asciiToChina(payload, 19, payload.length - 19));

                        byte[] factoryName = new byte[payload.length - 19];
                        System.arraycopy(payload, 19, factoryName, 0, payload.length - 19);
                        ReleaseManager.printLog(TAG, "==========厂家信息字节数组转为十六进制字符串:" + Utils.byte2HexStr(factoryName, payload.length - 19) + "==========");
                        pDetailRefreshHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========获取不到数据==========");
                }
            }
        });
        // The result only arrives later through the handler, so the return value is always null.
        return null;
    }


    /**
     * explain 根据设定火力大小发送指令
     *
     * @param strong 实际火力
     */
    public byte[] setCurrentFire(int strong, final Handler mRefreshUiHandle) {
        // Five-byte frame with command 3 and a 16-bit fire value.
        byte[] data = new byte[5];
        data[0] = 0x21;
        data[1] = 0x05;
        data[2] = 0x03;
        // The fire value is written little-endian: 1200 (0x04B0) becomes data[3] = 0xB0, data[4] =
        // 0x04. Bits above 16 are dropped.
        data[3] = (byte) (strong & 0xFF);
        data[4] = (byte) ((strong >> 8) & 0xFF);
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    ReleaseManager.printLog(TAG, "==========" + Utils.byte2HexStr(data, data.length) + "==========");
                    // The reply is only shown in hex as a notification. mHardStatus is not
                    // updated, and the handler argument is never used.
                    NotificationUtil.showNotification(Utils.byte2HexStr(data, data.length));
                }
            }
        });
        // Always null; the frame is not returned.
        return null;
    }

    /**
     * 为系统设置一个自定义菜单
     *
     * @param pMenuDetail 菜单详情
     */
    public void setRunMenu(final MenuDetail pMenuDetail, final Handler mRefreshUiHandle) {
        // An empty fire list sends nothing, so neither the callback nor the handler runs.
        if (pMenuDetail.getMenuFireList().size() > 0) {
            // Five header bytes, two bytes per step, and two trailing bytes that stay zero. The
            // length byte counts only the first two parts.
            byte[] data = new byte[5 + (pMenuDetail.getMenuFireList().size() * 2) + 2];
            data[0] = 0x21;
            // With two steps the array is 11 bytes and this byte is 9. The & 0xFF keeps only the
            // low 8 bits, so lists longer than 125 steps would wrap the count.
            data[1] = (byte) (5 + (pMenuDetail.getMenuFireList().size() * 2)  & 0xFF);
            data[2] = 0x04;
            data[3] = 0x01;//自定义序号
            data[4] = 0x00;
            // i advances by 2 over byte positions, so i / 2 is the step index. For steps (1500,
            // 30) and (800, 60) this writes 150, 30, 80, 60 at offsets 5 to 8, with fire strength
            // divided by 10.
            for (int i = 0; i < (pMenuDetail.getMenuFireList().size() * 2); i += 2) {
                data[5 + i] = (byte) (pMenuDetail.getMenuFireList().get(i / 2).fireStrong / 10);
                data[5 + i + 1] = (byte) pMenuDetail.getMenuFireList().get(i / 2).time;
            }
            mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
                @Override
                public void receive(byte[] data) {
                    if (data != null) {
                        getSampleRecData(data);
                        // The menu name is recorded only after the device replies; it is set after
                        // getSampleRecData so the handler message sees both.
                        mHardStatus.setCustomerMode(pMenuDetail.getName());
                        if (mRefreshUiHandle != null) {
                            mRefreshUiHandle.sendEmptyMessage(0);
                        }
                    } else {
                        ReleaseManager.printLog(TAG, "==========setRunMenu fail==========");
                    }
                }
            });
        }
    }

    /**
     * 开始工作
     */
    public void openDevice(final Handler mRefreshUiHandle) {
        // Commands with no parameter use a three-byte frame whose length byte is 3; 0x05 here,
        // 0x06 to stop, and 0x09, 0x0A, 0x0B for inner, outer and both rings.
        byte[] data = {(byte) 0x21, (byte) 0x03, 0x05};
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    getSampleRecData(data);
                    if (mRefreshUiHandle != null) {
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========openDevice fail==========");
                }
            }
        });
    }

    /**
     * 停止工作
     */
    public void closeDevice(final Handler mRefreshUiHandle) {
        byte[] data = {(byte) 0x21, (byte) 0x03, 0x06};
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    getSampleRecData(data);
                    if (mRefreshUiHandle != null) {
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========closeDevice fail==========");
                }
            }
        });
    }


    /**
     * 内圈工作
     */
    public void setInRound(final Handler mRefreshUiHandle) {
        byte[] data = {(byte) 0x21, (byte) 0x03, 0x09};
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    getSampleRecData(data);
                    if (mRefreshUiHandle != null) {
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========setInRound fail==========");
                }
            }
        });
    }


    /**
     * 外圈工作
     */
    public void setOutRound(final Handler mRefreshUiHandle) {
        byte[] data = {(byte) 0x21, (byte) 0x03, 0x0A};
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    getSampleRecData(data);
                    if (mRefreshUiHandle != null) {
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========setOutRound fail==========");
                }
            }
        });
    }


    /**
     * 同时开内外圈
     */
    public void setAllRound(final Handler mRefreshUiHandle) {
        byte[] data = {(byte) 0x21, (byte) 0x03, 0x0B};
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    getSampleRecData(data);
                    if (mRefreshUiHandle != null) {
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========setAllRound fail==========");
                }
            }
        });
    }


    /**
     * 增加一个档位
     */
    public void addFire(int fireRound, final Handler mRefreshUiHandle) {
        // The ring number is sent as its low byte after command 0x0C; decFire uses the same layout
        // with 0x0D.
        byte[] data = {(byte) 0x21, (byte) 0x04, 0x0C, (byte) (fireRound & 0xFF)};
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    getSampleRecData(data);
                    if (mRefreshUiHandle != null) {
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========addFire fail==========");
                }
            }
        });
    }

    /**
     * 减少一个档位
     */
    public void decFire(int fireRound, final Handler mRefreshUiHandle) {
        byte[] data = {(byte) 0x21, (byte) 0x04, 0x0D, (byte) (fireRound & 0xFF)};
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    getSampleRecData(data);
                    if (mRefreshUiHandle != null) {
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========decFire fail==========");
                }
            }
        });
    }

    /**
     * 设置关机延时时间
     *
     * @param hour   小时
     * @param minute 分钟
     */
    public void setDelayTimeToClose(int hour, int minute, final Handler mRefreshUiHandle) {
        // Hour and minute follow command 0x0E as one byte each, masked to their low 8 bits.
        byte[] data = {(byte) 0x21, (byte) 0x05, 0x0E, (byte) (hour & 0xFF), (byte) (minute & 0xFF)};
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    getSampleRecData(data);
                    if (mRefreshUiHandle != null) {
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========setDelayTimeToClose fail==========");
                }
            }
        });
    }

    /**
     * 设定为保糖档
     */
    public void setBaoTangMode(final Handler mRefreshUiHandle) {
        // The buffer is five bytes and all five are sent, while byte 1 declares 3; bytes 3 and 4
        // stay zero. The mode setters below and sendConnectOkToDev use the same layout with codes
        // 0x10 to 0x14 and 0x17.
        byte[] data = new byte[5];
        data[0] = 0x21;
        data[1] = 0x03;
        data[2] = 0x0F;
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    getSampleRecData(data);
                    if (mRefreshUiHandle != null) {
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========setBaoTangMode fail==========");
                }
            }
        });
    }

    /**
     * 设定为烧烤档
     */
    public void setShaoKaoMode(final Handler mRefreshUiHandle) {
        byte[] data = new byte[5];
        data[0] = 0x21;
        data[1] = 0x03;
        data[2] = 0x10;
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    getSampleRecData(data);
                    if (mRefreshUiHandle != null) {
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========setShaoKaoMode fail==========");
                }
            }
        });
    }


    /**
     * 设定为爆炒档
     */
    public void setBaoChaoMode(final Handler mRefreshUiHandle) {
        byte[] data = new byte[5];
        data[0] = 0x21;
        data[1] = 0x03;
        data[2] = 0x11;
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    getSampleRecData(data);
                    if (mRefreshUiHandle != null) {
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========setBaoChaoMode fail==========");
                }
            }
        });
    }

    /**
     * 设定为蒸煮档
     */
    public void setZhengZhuMode(final Handler mRefreshUiHandle) {
        byte[] data = new byte[5];
        data[0] = 0x21;
        data[1] = 0x03;
        data[2] = 0x12;
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    getSampleRecData(data);
                    if (mRefreshUiHandle != null) {
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========setZhengZhuMode fail==========");
                }
            }
        });
    }

    /**
     * 设定为火锅档
     */
    public void setHuoGuoMode(final Handler mRefreshUiHandle) {
        byte[] data = new byte[5];
        data[0] = 0x21;
        data[1] = 0x03;
        data[2] = 0x13;
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    getSampleRecData(data);
                    if (mRefreshUiHandle != null) {
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========setHuoGuoMode fail==========");
                }
            }
        });
    }
    /**
     * 设定为烧水档
     */
    public void setShaoShuiMode(final Handler mRefreshUiHandle) {
        byte[] data = new byte[5];
        data[0] = 0x21;
        data[1] = 0x03;
        data[2] = 0x14;
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    getSampleRecData(data);
                    if (mRefreshUiHandle != null) {
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========setShaoShuiMode fail==========");
                }
            }
        });
    }

    /**
     * APP连接成功后通知炒菜机
     * @param mRefreshUiHandle 成功后通知刷新界面
     */
    public void sendConnectOkToDev(final Handler mRefreshUiHandle) {
        byte[] data = new byte[5];
        data[0] = 0x21;
        data[1] = 0x03;
        data[2] = 0x17;
        mHardWareProtocol.usart_passthrough(data, data.length, new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                if (data != null) {
                    getSampleRecData(data);
                    if (mRefreshUiHandle != null) {
                        mRefreshUiHandle.sendEmptyMessage(0);
                    }
                } else {
                    ReleaseManager.printLog(TAG, "==========sendConnectOkToDev fail==========");
                }
            }
        });
    }

    /**
     * Asks HardWareProtocol to check the camera and forwards one status byte of the reply to the
     * given handler.
     */
    public void checkVideo(final Handler mVideoHandle) {
        mHardWareProtocol.checkVideoStatus(new SocketCallback() {
            @Override
            public void receive(byte[] data) {
                // The camera result is read from byte 9, so a reply of nine bytes or fewer is only
                // logged.
                if (data != null && data.length > 9) {
                    Message value = new Message();
                    // The byte is masked to 0..255 and becomes the message's what value for the
                    // handler to branch on.
                    value.what = data[9] & 0xFF;
                    ReleaseManager.printLog(TAG, "==========摄像头返回值为：" + (data[9] & 0xFF) + "==========");
                    mVideoHandle.sendMessage(value);
                } else {
                    ReleaseManager.printLog(TAG, "==========check video failed==========");
                }
            }
        });
    }

    /**
     * Created in the field initializer, so it is bound to the looper of the thread that constructs
     * HardApi. Its only job is to clear the busy flag set by a failed status poll.
     */
    public Handler mGetStatusBusyHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mHardWareProtocol.mGetStatusBusy = false;
        }
    };

}
