/*
 * Plain holder for a stream record: string fields for format, timeline, tree, id, key, name and
 * two time values, plus a nested Meta with a track string and a Dev with a videos string. Nothing
 * is parsed or checked here, and StreamChannel reuses Dev for its own device field.
 */
package com.welnonor.smartalarm.entity;

public class Stream {
	private String format;
	private String timeline;
	private Meta meta;
	private String t_modified;
	private String tree;
	private String id;
	private String key;
	private String name;
	private String t_create;

	public String getFormat() {
		return format;
	}

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public Meta getMeta() {
		return meta;
	}

	public String getName() {
		return name;
	}

	public String getT_create() {
		return t_create;
	}

	public String getT_modified() {
		return t_modified;
	}

	public String getTimeline() {
		return timeline;
	}

	public String getTree() {
		return tree;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setT_create(String t_create) {
		this.t_create = t_create;
	}

	public void setT_modified(String t_modified) {
		this.t_modified = t_modified;
	}

	public void setTimeline(String timeline) {
		this.timeline = timeline;
	}

	public void setTree(String tree) {
		this.tree = tree;
	}

	/**
	 * Dev and Meta are inner classes, not static ones, so creating one directly needs an enclosing
	 * Stream instance.
	 */
	public class Dev {
		private String videos;

		public String getVideos() {
			return videos;
		}

		public void setVideos(String videos) {
			this.videos = videos;
		}
	}

	public class Meta {
		private Dev dev;
		private String track;

		public Dev getDev() {
			return dev;
		}

		/**
		 * Unlike StreamMeta, this Meta only returns the raw track text and extracts nothing from
		 * it.
		 */
		public String getTrack() {
			return track;
		}

		public void setDev(Dev dev) {
			this.dev = dev;
		}

		public void setTrack(String track) {
			this.track = track;
		}
	}
}
