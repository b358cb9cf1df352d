package com.soldedor.buzhigk.util.alivcvideo;

/**
 * 直播播放器的外部控制器：按命令码（1 开始、2 停止、3 暂停、4 继续、5 拖动、6 音量）通知 ControllerListener。
 * 应用里没有这样的外部控制端，所以 start/stop 没有要连接的东西。
 */
public class PlayerControl {

    public interface ControllerListener {
        void notifyController(int cmd, int extra);
    }

    public void start() {
    }

    public void stop() {
    }
}
