/*
 * Runs one player operation on an AsyncTask background thread and reports its outcome through a
 * Handler. The op code given to execute selects a player method, and whatever that method returns,
 * the task's result is player.getLastError. On completion, a nonzero result is retried with a new
 * task while the player's retry count is under 2, except for OP_START. Otherwise the count is
 * reset and a Message goes to the handler with what as the op code, arg1 as the error and arg2 as
 * the tag.
 */
package com.lanmerex.wosbblibrary.app.sdk;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * SDK 任务包装类。
 * 负责处理执行结果，比如出错等。
 */
public class SdkTask extends AsyncTask<Integer, Integer, Integer> {
    /**
     * These codes double as Message.what values in the result message.
     */
    final static public int OP_SETUP = 1;
    final static public int OP_LOGIN = 2;
    final static public int OP_LOGOUT = 3;
    final static public int OP_START = 4;
    final static public int OP_RESET = 5;
    final static public int OP_DESTROY = 6;
    final static public int OP_NETSPEED = 7;
    final static public int OP_PTZ = 8;
    final static public int OP_CAPTRUE = 9;
    final static public int OP_RESTART = 10;
    final static public int OP_START_RECORD = 11;
    final static public int OP_STOP_RECORD = 12;
    private SdkPlayerBase player;
    private int opCode;
    private Handler handler;
    private int tag;

    public SdkTask(Handler handler, SdkPlayerBase player, int tag) {
        this.handler = handler;
        this.player = player;
        this.tag = tag;

    }

    @Override
    protected Integer doInBackground(Integer[] op) {
        return runOp(op);
    }

    /**
     * Only op[0] is read; an unknown code runs nothing and still returns the current last error.
     */
    protected Integer runOp(Integer[] op) {
        opCode = op[0];

        switch (opCode) {
            case OP_SETUP: {
                player.init();
                break;
            }
            case OP_LOGIN: {
                player.login();
                break;
            }
            case OP_LOGOUT: {
                player.logout();
                break;
            }
            case OP_START: {
                player.start();
                break;
            }
            case OP_START_RECORD: {
                player.startRecord();
                break;
            }
            case OP_STOP_RECORD: {
                player.stopRecord();
                break;
            }
            case OP_RESET: {
                player.reset();
                break;
            }
            case OP_DESTROY: {
                player.release();
                break;
            }
            case OP_NETSPEED: {
                // The speed value is not passed on; the message carries the last error code.
                player.getNetSpeed();
                break;
            }
            case OP_PTZ: {
                player.sendPtzCommand();
                break;
            }
            case OP_CAPTRUE: {
                player.captureFrame();
                break;
            }
            case OP_RESTART: {
                player.restart();
                break;
            }
        }

        return player.getLastError();
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }

    protected void handleResult(Integer result) {
        int lastResult = result;
        // Example: failures seen with counts 0 and 1 each start a retry (count becomes 1, then 2);
        // a third failure sees 2 and reports, so at most three attempts run.
        if (lastResult != 0 && player.getRetryCount() < 2 && opCode != OP_START) {
            player.setRetryCount(player.getRetryCount() + 1);
            Log.d("sdkRunner", "redo: " + opCode + ",count:" + player.getRetryCount());
            SdkTask retry = new SdkTask(handler, player, tag);
            retry.execute(opCode);
        } else {
            player.setRetryCount(0);
            Message msg = handler.obtainMessage(opCode, lastResult, tag);
            msg.sendToTarget();
        }
    }
}
