/*
 * Maps numeric error codes to Chinese display messages. getErrorMessage is the only member; it is
 * static and keeps no state. The codes sit in bands: -1024 to -1001, -614 to -601, -506 to -501,
 * then smaller groups down to 0, 1 and 2. Any value not listed falls back to an unknown-error
 * message.
 */
package com.lanmerex.wosbblibrary.app.sdk;

/**
 * Description : 错误消息
 */
public class ErrorMessages {
    /**
     * Each case assigns its message and breaks, so exactly one message results; for example
     * getErrorMessage(-101) returns the text saying the username or password is wrong, and
     * getErrorMessage(3) returns the default unknown-error text.
     */
    public static String getErrorMessage(int errorCode) {
        // The null start value is always replaced, because every case including default assigns a
        // message, so the method never returns null.
        String errorMessage = null;
        switch (errorCode) {
            // Codes from -1024 to -1001 form one contiguous run covering channel, stream, decoder,
            // device-login and recording-file errors.
            case -1024:
                errorMessage = "Posa2架构中检测到rmip_err";
                break;
            case -1023:
                errorMessage = "缺少posa2组件";
                break;
            case -1022:
                errorMessage = "打开通道超过最大数量";
                break;
            case -1021:
                errorMessage = "使用数量限制";
                break;
            case -1020:
                errorMessage = "设备断线";
                break;
            case -1019:
                errorMessage = "解码器不支持文件解码";
                break;
            case -1018:
                errorMessage = "设置文件下载回调失败";
                break;
            case -1017:
                errorMessage = "解码器不支持解码数据回调";
                break;
            case -1016:
                errorMessage = "下载录像文件失败";
                break;
            case -1015:
                errorMessage = "无指定条件录像文件";
                break;
            case -1014:
                errorMessage = "查找录像文件失败";
                break;
            case -1013:
                errorMessage = "获取原始数据未实现";
                break;
            case -1012:
                errorMessage = "该方法未实现";
                break;
            case -1011:
                errorMessage = "云台控制失败";
                break;
            // -1010 and -605 map to the same parameter-error text, so the message alone cannot
            // tell which band a code came from.
            case -1010:
                errorMessage = "参数错误";
                break;
            case -1009:
                errorMessage = "设备未登录";
                break;
            case -1008:
                errorMessage = "缺少相应的设备驱动";
                break;
            case -1007:
                errorMessage = "登录设备错误";
                break;
            case -1006:
                errorMessage = "内存错误";
                break;
            case -1005:
                errorMessage = "关闭通道未打开或需要的通道未打开";
                break;
            case -1004:
                errorMessage = "通道被多次打开";
                break;
            case -1003:
                errorMessage = "创建流解码器错误";
                break;
            case -1002:
                errorMessage = "打开流出错";
                break;
            case -1001:
                errorMessage = "通道值错误";
                break;
            // The -6xx band covers connection, network, login id, stream id, domain-lookup and
            // playback failures.
            case -614:
                errorMessage = "创建线程失败";
                break;
            case -613:
                errorMessage = "回放id错误";
                break;
            case -612:
                errorMessage = "打开MP4文件失败";
                break;
            case -611:
                errorMessage = "保存该实时数据已经在写盘";
                break;
            case -610:
                errorMessage = "设备掉线";
                break;
            case -609:
                errorMessage = "接收到非本协议数据";
                break;
            case -608:
                errorMessage = "不支持的平台";
                break;
            case -607:
                errorMessage = "登陆用户无配置信息可下载";
                break;
            case -606:
                errorMessage = "域名解析失败";
                break;
            case -605:
                errorMessage = "参数错误";
                break;
            case -604:
                errorMessage = "流id错误";
                break;
            case -603:
                errorMessage = "登陆id错误";
                break;
            case -602:
                errorMessage = "网络错误";
                break;
            case -601:
                errorMessage = "连接服务器失败";
                break;
            // The -5xx band describes socket and session outcomes, including reads or writes of
            // zero bytes and timeouts.
            case -506:
                errorMessage = "写完数据后，会话关闭";
                break;
            case -505:
                errorMessage = "收到数据后，会话关闭";
                break;
            case -504:
                errorMessage = "会话等待超时";
                break;
            case -503:
                errorMessage = "套接字写数据为0";
                break;
            case -502:
                errorMessage = "套接字读到的数据为0";
                break;
            case -501:
                errorMessage = "等待套接字读写完成出错";
                break;
            // -404, -401 and -400 are the only codes in this band; values like -402 or -403 fall
            // through to default.
            case -404:
                errorMessage = "未找到解码组件";
                break;
            case -401:
                errorMessage = "要传输的数据超过64k";
                break;
            case -400:
                errorMessage = "不能处理的功能码";
                break;
            // -301 tells the user to stop an open stream before requesting video again; -300
            // reports a device capability limit.
            case -301:
                errorMessage = "已经有流被打开，请停止后在请求视频流";
                break;
            case -300:
                errorMessage = "超过设备的能力限制";
                break;
            // The -2xx band covers device presence, channel opening and authorization limits on
            // users and channels.
            case -207:
                errorMessage = "设备未在线";
                break;
            case -206:
                errorMessage = "超出最大授权用户数的限制";
                break;
            case -205:
                errorMessage = "超出最大设备通道数量的授权限制";
                break;
            case -204:
                errorMessage = "通道组合器不存在";
                break;
            case -203:
                errorMessage = "设备通道未被打开";
                break;
            case -202:
                errorMessage = "打开设备通道失败";
                break;
            case -201:
                errorMessage = "设备不存在";
                break;
            // The -1xx band covers login state and client version: -100 not logged in, -101 bad
            // credentials, -102 account already logged in, -103 client too old, -104 wrong sync
            // word.
            case -104:
                errorMessage = "同步字不正确";
                break;
            case -103:
                errorMessage = "服务器不支持该版客户端，请升级客户端";
                break;
            case -102:
                errorMessage = "账号已被登录";
                break;
            case -101:
                errorMessage = "用户名或密码不对";
                break;
            case -100:
                errorMessage = "未登录";
                break;
            case -1:
                errorMessage = "通用错误";
                break;
            // Zero and the positive codes describe connection state: 0 is a dropped server
            // connection, 1 data fully received and 2 a connection timeout, so not every listed
            // code is a failure.
            case 0:
                errorMessage = "服务器连接中断";
                break;
            case 1:
                errorMessage = "数据接收完毕";
                break;
            case 2:
                errorMessage = "服务器连接超时";
                break;
            // Any code outside the listed cases, such as -999 or 100, lands here.
            default:
                errorMessage = "未知错误";
                break;
        }
        return errorMessage;
    }
}
