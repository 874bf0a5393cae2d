package com.jalnoren.txchat.util;

/**
 * 录音封装类
 * The chat screen keeps a field of this type for voice messages, which it does not send (its
 * startSendVoice and endSendVoice do nothing), so no recording member is used.
 */
public class RecorderUtil {
}
