/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.tordetix.xiaobumall.frame.adaptive;

public class ScreenAdaptive {}
