package com.welnonor.smartalarm.entity.contact;

import com.welnonor.smartalarm.frame.service.entity.Message;

import java.util.List;

/**
 * The chat history answer of /message/last and /get_msg_of: {"result":[Message]}.
 */
public class ContactResult {
    private List<Message> result;

    public List<Message> getResult() {
        return result;
    }
}
