package com.netease.apache.commons.codec;

/**
 * Thrown when encoding fails.
 */
public class EncoderException extends Exception {
}
