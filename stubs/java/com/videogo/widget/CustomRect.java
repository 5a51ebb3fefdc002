package com.videogo.widget;

/**
 * A plain stand-in of the EZ cloud camera SDK's rectangle type, which the app only passes on.
 */
public class CustomRect {
}
