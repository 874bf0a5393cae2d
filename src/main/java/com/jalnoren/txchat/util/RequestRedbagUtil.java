package com.jalnoren.txchat.util;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Random;

/**
 * 讨洋葱
 * Gives the text of a request for an onion red bag. At most 3 requests are allowed in any 60
 * seconds; beyond that getBagStr gives "".
 */
public class RequestRedbagUtil {

    private static final int MAX_TIMES = 3;
    private static final long PERIOD = 60 * 1000;

    private static final String[] BAG_STRS = {
            "宇宙无敌好看的盟主，江湖救急，施舍我些洋葱吧！来生愿做牛马报恩。",
            "各位土豪，发个洋葱红包呗~",
            "穷得只剩下洋葱皮了，求洋葱红包！"
    };

    // Shared by all chats, so leaving and opening a chat does not reset the count.
    private static final LinkedList<Long> requestTimes = new LinkedList<>();

    private final Random random = new Random();

    public String getBagStr() {
        long now = SystemClock.elapsedRealtime();
        synchronized (requestTimes) {
            // Drops requests that are 60 s old or older. With requests at 0, 10 and 20 s, a fourth
            // at 59 s is refused; at 60 s the first one drops out and a request passes.
            while (!requestTimes.isEmpty() && now - requestTimes.getFirst() >= PERIOD) {
                requestTimes.removeFirst();
            }
            if (requestTimes.size() >= MAX_TIMES) {
                // A refused request is not recorded, so refusals do not push the window further.
                return "";
            }
            requestTimes.addLast(now);
        }
        // Picks one of the three texts at random. This runs outside the lock because only the
        // times are shared.
        return BAG_STRS[random.nextInt(BAG_STRS.length)];
    }
}
