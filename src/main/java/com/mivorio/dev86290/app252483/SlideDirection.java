package com.mivorio.dev86290.app252483;

/**
 * Which way a banner slides away (NONE: it stays).
 */
public enum SlideDirection {
    UP, DOWN, NONE
}
