package com.zalrevio.plugin.weixin;

/**
 * Its canonical name is the action of the local broadcast that carries a share result.
 */
public class ShareHandler {
}
