/*
 * Plain mutable record of one Bluetooth device entry, exposing the name, the MAC string and the
 * connection flag both as public fields and through matching getters and setters.
 */
package com.echo.wificonfig;

// 蓝牙项数据：名称与连接状态
public class BleItem {
     public String name;
     public String mac;
     /**
      * Boxed Boolean: it is null after the no-argument constructor, and unboxing null throws.
      */
     public Boolean connected;

     public BleItem() {
          // 无参构造函数
     }

     public BleItem(String name, String mac, Boolean connected) {
          this.name = name;
          this.mac = mac;
          this.connected = connected;
     }
     public Boolean getConnected() {
          return connected;
     }

     public String getMac() {
          return mac;
     }

     public String getName() {
          return name;
     }

     public void setConnected(Boolean connected) {
          this.connected = connected;
     }

     public void setMac(String mac) {
          this.mac = mac;
     }

     public void setName(String name) {
          this.name = name;
     }
}
