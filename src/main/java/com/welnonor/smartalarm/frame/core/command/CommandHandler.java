package com.welnonor.smartalarm.frame.core.command;

import android.content.Context;

import com.welnonor.smartalarm.R;

/**
 * Turns a device command sent in a chat ("away,<pwd>,<area>", "get,status,all", ...) into the
 * text the history shows. The password is never shown.
 */
public class CommandHandler {

    /**
     * @return the text, or null for a command it doesn't know
     */
    public String handle(Context context, String cmd, String body) {
        String[] parts = body.split(",");
        switch (cmd) {
            case "get":
            case "query":
                return context.getString(R.string.cmd_query_status);
            case "away":
                return context.getString(R.string.cmd_away, part(parts, 2));
            case "open":
                return context.getString(R.string.cmd_open, part(parts, 2));
            case "bypass":
                return context.getString(R.string.cmd_bypass, part(parts, 2));
            case "unbypass":
                return context.getString(R.string.cmd_unbypass, part(parts, 2));
            case "output-action":
                return context.getString(R.string.cmd_output_action, part(parts, 2));
            case "output-reset":
                return context.getString(R.string.cmd_output_reset, part(parts, 2));
            case "capture":
                return context.getString(R.string.cmd_capture);
            case "reboot":
                return context.getString(R.string.cmd_reboot);
            default:
                return null;
        }
    }

    private static String part(String[] parts, int index) {
        return index < parts.length ? parts[index] : "";
    }
}
