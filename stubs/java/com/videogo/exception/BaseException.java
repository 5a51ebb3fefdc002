package com.videogo.exception;

/**
 * A plain stand-in of the EZ cloud camera SDK's checked exception.
 */
public class BaseException extends Exception {
}
