package com.zhihu.matisse.engine.impl;

/**
 * Replacement for Matisse's Glide thumbnail engine: the system picker draws its own thumbnails.
 */
public class GlideEngine {
}
