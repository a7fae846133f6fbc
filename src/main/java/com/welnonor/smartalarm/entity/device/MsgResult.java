package com.welnonor.smartalarm.entity.device;

import com.welnonor.smartalarm.frame.service.entity.Message;

import java.util.List;

/**
 * Reply of "/message/last" and "/get_msg_of": {"result": [Message, ...]}.
 */
public class MsgResult {
    private List<Message> result;

    public List<Message> getResult() {
        return result;
    }
}
