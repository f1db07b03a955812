package com.galveno.visual_third.manager;

import com.galveno.visual_third.model.js.LogRequest;
import com.galveno.visual_third.util.Utils;

/** Plain stand-in for the analytics service: a key metric is only written to the log. */
public final class AnswerManager {
    private AnswerManager() {
    }

    public static void onKeyMetric(LogRequest logRequest) {
        Utils.LOG("AnswerManager", "key metric: " + logRequest.getKey());
    }
}
