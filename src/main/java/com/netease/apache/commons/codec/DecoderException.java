package com.netease.apache.commons.codec;

/**
 * Thrown when decoding fails.
 */
public class DecoderException extends Exception {
}
