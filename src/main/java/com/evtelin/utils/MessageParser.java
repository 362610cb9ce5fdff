/*
 * Hands out one lazily created shared MessageParser that builds localized confirmation prompts
 * from string resources.
 */
package com.evtelin.utils;

import com.evtelin.R;
import com.evtelin.data.AppController;

/**
 * this message parser contains string for yes no option in different situations
 */

public class MessageParser {
    private static MessageParser instance = null;

    private MessageParser() {
        instance = this;
    }

    public static MessageParser getInstance() {
        if (instance == null) {
            instance = new MessageParser();
        }
        return instance;
    }

    /**
     * Appends the title in guillemets to the resource text; for example, "Standup" gives the
     * prompt followed by « Standup ».
     */
    public String getMeetingCancelString(String meetintTitle) {
        return AppController.getInstance().getString(
                R.string.do_you_want_to_cancel) + " «"
                + meetintTitle + "»";


    }

}
