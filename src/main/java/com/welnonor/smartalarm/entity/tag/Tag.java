package com.welnonor.smartalarm.entity.tag;

/**
 * A tag of a stream clip. Nothing reads a tag's contents yet, so it declares no fields; Gson
 * skips the keys of the reply.
 */
public class Tag {
}
