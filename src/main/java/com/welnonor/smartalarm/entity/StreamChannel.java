/*
 * Describes one channel of a stream: name, key, format, id, a StreamMeta and a Stream.Dev. It
 * reads two facts out of the meta's track text: the video width and whether the channel carries
 * jpg pictures. Callers set mode, which is not derived from the track, and toString leaves it out.
 */
package com.welnonor.smartalarm.entity;

import com.welnonor.smartalarm.entity.Stream.Dev;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StreamChannel implements Serializable {
	public static final int SD = 1; // 标清
	public static final int HD = 2; // 高清
	public static final int PICTURE = 3; // 图片
	public static final int TALK = 4; // 对讲

	private String name;
	private String key;
	private String format;
	private String streamid;
	private StreamMeta meta;
	private Dev dev;

	private int mode; // 自定义辅助类型

	public Dev getDev() {
		return dev;
	}

	public String getFormat() {
		return format;
	}

	public String getKey() {
		return key;
	}

	public StreamMeta getMeta() {
		return meta;
	}

	public int getMode() {
		return mode;
	}

	public String getName() {
		return name;
	}

	public String getStreamId() {
		return streamid;
	}

	/**
	 * Takes the first "width=" followed by digits in the track, so
	 * "codec=h264,width=1280,height=720" gives 1280. A missing meta, track or match yields 0, and
	 * a digit run beyond int range makes parseInt throw NumberFormatException.
	 */
	public int getVideoWidth() {
		if (getMeta() != null) {
			String track = getMeta().getTrack();
			if (track != null) {
				Pattern pattern = Pattern.compile("width=\\d+");
				Matcher matcher = pattern.matcher(track);
				if (matcher.find()) {
					String width = matcher.group();
					String[] split = width.split("=");
					if (split.length > 1) {
						return Integer.parseInt(split[1]);
					}
				}
			}
		}
		return 0;
	}

	public boolean isPicture() {
		boolean flag = false;
		if (getMeta() != null) {
			String track = getMeta().getTrack();
			// This is a plain substring test, so "codec=jpg" anywhere in the track counts. A null
			// meta or track gives false.
			flag = track != null && track.contains("codec=jpg");
		}
		return flag;
	}

	public void setDev(Dev dev) {
		this.dev = dev;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setMeta(StreamMeta meta) {
		this.meta = meta;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStreamId(String streamId) {
		this.streamid = streamId;
	}

	@Override
	public String toString() {
		return "StreamChannel{" +
				"name='" + name + '\'' +
				", key='" + key + '\'' +
				", format='" + format + '\'' +
				", streamid='" + streamid + '\'' +
				", meta=" + meta +
				", dev=" + dev +
				'}';
	}
}
