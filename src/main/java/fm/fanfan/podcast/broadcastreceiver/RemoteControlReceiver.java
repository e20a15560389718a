/*
 * Turns media-button broadcasts and audio focus changes into calls on a static ControlListener.
 * Play/pause, next and previous keys each bump a static counter and post a Handler message when it
 * reaches 2. Headset-hook releases are grouped over one second by a Timer task into single, double
 * or triple clicks that post the same three messages. The Handler clears the counters and
 * dispatches messages 1, 2 and 3 to the listener. Callers should build with the context
 * constructor, then call setListener, then register, and call unregister to release the button
 * receiver and audio focus.
 */
package fm.fanfan.podcast.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import fm.fanfan.podcast.common.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class RemoteControlReceiver extends BroadcastReceiver {
    /**
     * Shared by all instances and guarded by the class lock, since onReceive increments it while
     * ClickTask reads and resets it on the Timer thread.
     */
    private static int clickCount = 0;
    private Timer timer = new Timer();

    /**
     * 播放或者暂停
     */
    private static int playPauseCount = 0;
    /**
     * 下一曲
     */
    private static int nextCount = 0;
    /**
     * 上一曲
     */
    private static int previousCount = 0;

    private String tag = "RemoteControlReceiver";
    private Context context;
    private AudioManager audioManager;
    private ComponentName componentName;

    /**
     * Static, so every instance shares one listener, and the context constructor resets it to
     * null, which is why setListener must come after construction.
     */
    private static ControlListener listener;

    /**
     * An instance built this way has no context, audio manager or component name, so only
     * onReceive may be used on it.
     */
    public RemoteControlReceiver() {
        super();
    }

    public RemoteControlReceiver(Context context) {
        super();
        this.context = context;
        listener = null;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Names this class within the app's package, and register gives it to AudioManager as the
        // media-button target.
        componentName = new ComponentName(context.getPackageName(), RemoteControlReceiver.class.getName());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logError(tag, "========111==== 线控按钮 ==============" + intent.getAction());
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Logger.logError(tag, "线控按钮 keyEvent.getKeyCode()=" + keyEvent.getKeyCode());
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE
                    || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                    || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                // The key action is not checked here, so a key-down and its key-up both count, and
                // the message goes out on the second event.
                playPauseCount++;
                Logger.logError(tag, "playOrPause=" + playPauseCount);
                // Only the event that brings the count to exactly 2 posts a message, and later
                // events before the Handler resets the count post nothing.
                if (playPauseCount == 2) {
                    handler.sendEmptyMessage(1);
                }
            }
            // 耳机中间按键：统计一秒内的点击次数
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && keyEvent.getAction() == keyEvent.ACTION_UP) {
                synchronized (RemoteControlReceiver.class) {
                    clickCount++;
                    // The first click of a burst schedules the task, and later clicks within 1000
                    // ms only add to the count, so three clicks in 600 ms send message 3
                    // (previous).
                    if (clickCount == 1) {
                        timer.schedule(new ClickTask(), 1000);//延迟1000ms执行该任务
                    }
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                nextCount++;
                Logger.logError(tag, "next=" + nextCount);
                if (nextCount == 2) {
                    handler.sendEmptyMessage(2);
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                previousCount++;
                if (previousCount == 2) {
                    Logger.logError(tag, "previous=" + previousCount);
                    handler.sendEmptyMessage(3);
                }
            }
        }
    }

    /**
     * 重置按键计数，并把消息分发给监听器：1 播放/暂停，2 下一首，3 上一首
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message clears all three counters, so a next message also discards a
            // half-counted play/pause.
            playPauseCount = 0;
            nextCount = 0;
            previousCount = 0;
            // Any exception during dispatch, including one from having no listener set, is printed
            // and dropped.
            try {
                Logger.logError(tag, "收到消息" + msg.what);
                if (msg.what == 1) {
                    listener.onPlayPause();
                } else if (msg.what == 2) {
                    listener.onNext();
                } else if (msg.what == 3) {
                    listener.onPrevious();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 用来标识点击次数的顺序然后发送对应的消息
     */
    class ClickTask extends TimerTask {

        @Override
        public void run() {
            try {
                // Taking the same lock as onReceive means a click arriving during this run is
                // either counted in this burst or starts a new burst after the reset.
                synchronized (RemoteControlReceiver.class) {
                    Logger.logError(tag, "========= clickCount:" + clickCount + " =========");
                    if (clickCount == 1) {// 单击事件
                        handler.sendEmptyMessage(1);
                    } else if (clickCount == 2) {//双击事件
                        handler.sendEmptyMessage(2);
                    } else if (clickCount >= 3) { //三击事件
                        handler.sendEmptyMessage(3);
                    }
                    //计数器置零
                    clickCount = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This writes the static field, which changes the listener for every instance.
     */
    public void setListener(ControlListener listener) {
        this.listener = listener;
    }

    // 声音焦点监听
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // All three kinds of focus loss, including the ducking case, map to onAudioFocusLoss,
            // and any other focus value is ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Logger.logError(tag, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK 短暂性丢失焦点并作降音处理");
                    listener.onAudioFocusLoss();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Logger.logError(tag, "AUDIOFOCUS_LOSS_TRANSIENT 短暂性丢失焦点");
                    listener.onAudioFocusLoss();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Logger.logError(tag, "AUDIOFOCUS_LOSS 长时间丢失焦点,当其他应用申请的焦点为AUDIOFOCUS_GAIN时");
                    listener.onAudioFocusLoss();
                    break;

                case AudioManager.AUDIOFOCUS_GAIN:
                    Logger.logError(tag, "AUDIOFOCUS_GAIN  当其他应用申请焦点之后又释放焦点会触发此回调");
                    listener.onAudioFocusGain();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 向AudioManager注册广播接收者和焦点监听
     */
    public void register() {
        Logger.logError(tag, "向AudioManager注册广播接收者和播放焦点监听");
        // The button receiver is registered only when focus is granted, and a denial is not
        // retried.
        if (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioManager.registerMediaButtonEventReceiver(componentName);
            Logger.logError(tag, "======注册成功======");
        }
    }

    /**
     * 从AudioManager注销广播接收者和焦点监听
     */
    public void unregister() {
        // Both are released whether or not register succeeded.
        audioManager.unregisterMediaButtonEventReceiver(componentName);
        audioManager.abandonAudioFocus(audioFocusListener);
    }


    public interface ControlListener {
        /**
         * 播放或暂停
         */
        void onPlayPause();

        /**
         * 下一首
         */
        void onNext();

        /**
         * 上一首
         */
        void onPrevious();

        /**
         * 获取到焦点
         */
        void onAudioFocusGain();

        /**
         * 失去焦点
         */
        void onAudioFocusLoss();

    }
}
