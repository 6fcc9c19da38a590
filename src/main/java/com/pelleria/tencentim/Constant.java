/*
 * Gathers shared string keys for voice-playback broadcasts, countdown events and consultation
 * states, plus storage folders and log file names under one directory on external storage. Most
 * fields are public static and not final, so any code can reassign them, and setTag replaces the
 * default log tag.
 */
package com.pelleria.tencentim;

import com.pelleria.lib.util.FileUtils;

public class Constant {

    public static final String WARM_FILE = "warmFile";

    /**
     * 默认的日志tag
     */
    public static String TAG = "nuanLog";
    /**
     * 声音播放相关广播
     */
    public static String consult_voice_play_audio = "consult_voice_play_audio";
    public static String consult_voice_play_prepare = "consult_voice_play_prepare";
    public static String consult_voice_play_finish = "consult_voice_play_finish";
    public static String consult_voice_stop_audio = "consult_voice_stop_audio";
    public static String consult_voice_seek_to = "consult_voice_seek_to";
    public static String consult_voice_pause_audio = "consult_voice_pause_audio";


    public static String detail_consult_voice_play_audio = "detail_consult_voice_play_audio";
    public static String detail_consult_voice_play_prepare = "detail_consult_voice_play_prepare";
    public static String detail_consult_voice_play_finish = "detail_consult_voice_play_finish";
    public static String detail_consult_voice_stop_audio = "detail_consult_voice_stop_audio";
    public static String detail_consult_voice_pause_audio = "detail_consult_voice_pause_audio";

    public static String consultVoicePath = "consultVoicePath";

    public static final String CHAT_IMAGE = "chatImage";
    public static final String CHAT_VOICE = "chatVoice";
    public static final String AGORA_LOG = "agoraLog";
    /**
     * Built once when the class is first loaded by joining the root from FileUtils.getSDPath()
     * with warmFile and a subfolder, for example root/warmFile/chatImage/; the trailing slash lets
     * callers append a file name directly, and later changes to the storage root are not picked
     * up.
     */
    public static String PHOTO_PATH = FileUtils.getSDPath() + "/"+WARM_FILE+"/"+CHAT_IMAGE+"/";
    public static String AUDIO_PATH = FileUtils.getSDPath() + "/"+WARM_FILE+"/"+CHAT_VOICE+"/";
    public static String AGORA_LOG_PATH = FileUtils.getSDPath() + "/"+WARM_FILE+"/"+AGORA_LOG+"/";

    public static String LOG_AGORA_FILE = "agoralog.txt";
    public static String LOG_VOICE_FILE = "nuanVoice.txt";

    public static String countDownConsultingNotStart = "countDownConsultingNotStart";
    public static String countDownConsultingStart = "countDownConsultingStart";
    public static String countDownForceCallTimeNotEnd = "countDownForceCallTimeNotEnd";
    public static String countDownForceCallTimeEnd = "countDownForceCallTimeEnd";
    public static String countDownCallTimeNotEnd = "countDownCallTimeNotEnd";
    public static String countDownCallTimeEnd = "countDownCallTimeEnd";

    public static String consultingPaid = "paid";//咨询已支付，未开始咨询
    public static String consultingProvided = "provided";
    /**
     * The cancelled state's value is canceled-by-pay-timeout, not a word matching the field name,
     * so compare against the field rather than a guessed literal.
     */
    public static String consultingCancel = "canceled-by-pay-timeout";
    public static String consultingProviding = "providing";
    public static String consultingCommented = "commented";
    public static final String consultingServiceTypeVoice = "voice";
    public static final String consultingServiceTypeMix = "mix";

    public static final String AGORA_LOGIN_LOG = "agora-login.txt";


    /**
     * Changes Constant.TAG only; WLOG keeps its own final TAG, so its output stays under nuanLog.
     */
    public static void setTag(String tag) {
        Constant.TAG = tag;
    }
}
