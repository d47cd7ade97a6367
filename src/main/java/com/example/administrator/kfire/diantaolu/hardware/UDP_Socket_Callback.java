/*
 * Receives the outcome of UDP_Socket.find_devices on the handler's thread.
 */
package com.example.administrator.kfire.diantaolu.hardware;

public interface UDP_Socket_Callback {
    //失败回调
    void find_device_failed();
    //成功回调
    void find_device_successed(String[] devices, int dev_cnt);
}
