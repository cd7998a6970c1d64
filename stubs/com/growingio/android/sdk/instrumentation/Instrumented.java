package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Stand-in for GrowingIO's marker of instrumented types and methods; it carries nothing.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Instrumented {
}
