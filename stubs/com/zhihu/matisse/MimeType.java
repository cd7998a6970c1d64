package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * Replacement for Matisse's MIME types: the system picker is asked for any type.
 */
public enum MimeType {
    ALL;

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }
}
