package com.mivorio.dev86290.app252483;

import java.util.Arrays;
import java.util.List;

/**
 * Image content types that StreamMetadataTask treats as plain media, not an ICY stream.
 */
final class ImageFormats {
    static final List FORMATS = Arrays.asList(
            "image/jpeg", "image/png", "image/gif", "image/bmp", "image/webp");
}
