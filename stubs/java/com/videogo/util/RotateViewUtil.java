package com.videogo.util;

/**
 * A plain stand-in of the EZ cloud camera SDK's view rotation helper; the app only creates it.
 */
public class RotateViewUtil {
}
