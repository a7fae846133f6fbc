package lib.media.core.model;

/**
 * One alarm mark of a recording, as the stream player lists it. The numbers stay strings:
 * offset and timeMillis are millisecond offsets into the recording, timestamp is the epoch time
 * in milliseconds.
 */
public class AlarmLogItem {
    public boolean alarm;
    public boolean highlighted;
    public String offset;
    public String timeMillis;
    public String timestamp;
}
