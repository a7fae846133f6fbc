/*
 * Keeps the raw track, talk and playback strings and extracts audio and video track ids from the
 * track. The track is read as ';'-separated media entries, each made of ','-separated params.
 */
package com.welnonor.smartalarm.entity;

import java.io.Serializable;

public class StreamMeta implements Serializable {
	private String track;
	private String talk;
	private String playback;

	/**
	 * 返回音频轨道Id
	 *
	 * @return id
	 */
	public String getAudioTrackId() {
		// The first entry containing "alaw" wins, and within it the first param starting with
		// "id". substring(3) drops "id" and one separator, so "codec=alaw,id=1;codec=h264,id=0"
		// returns "1". A null track or no match returns null.
		if (track != null) {
			String[] medias = track.split(";");
			for (String media : medias) {
				if (media != null && media.contains("alaw")) {
					String[] params = media.split(",");
					for (String param : params) {
						if (param.startsWith("id")) {
							return param.substring(3);
						}
					}
				}
			}
		}
		return null;
	}

	public String getPlayback() {
		return playback;
	}

	public String getTalk() {
		return talk;
	}

	public String getTrack() {
		return track;
	}

	/**
	 * 返回视频轨道Id
	 *
	 * @return id
	 */
	public String getVideoTrackId() {
		if (track != null) {
			String[] medias = track.split(";");
			for (String media : medias) {
				// Picks the first entry whose text contains "264" or "265", then takes the id the
				// same way as the audio case.
				if (media != null && (media.contains("264") || media.contains("265"))) {
					String[] params = media.split(",");
					for (String param : params) {
						if (param.startsWith("id")) {
							return param.substring(3);
						}
					}
				}
			}
		}
		return null;
	}

	public void setPlayback(String playback) {
		this.playback = playback;
	}

	public void setTalk(String talk) {
		this.talk = talk;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	@Override
	public String toString() {
		return "StreamMeta{" +
				"track='" + track + '\'' +
				", talk='" + talk + '\'' +
				", playback='" + playback + '\'' +
				'}';
	}
}
