package com.welnonor.smartalarm.entity.lc;

/**
 * The result part of an access-token reply. Nothing reads its contents yet, so it declares no
 * fields; Gson skips the keys of the reply.
 */
public class AccessTokenResult {
}
