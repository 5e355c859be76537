package com.mivorio.dev86290.app252483;

import java.util.Arrays;
import java.util.List;

/**
 * Video content types that StreamMetadataTask treats as plain media, not an ICY stream.
 */
final class VideoFormats {
    static final List FORMATS = Arrays.asList(
            "video/mp4", "video/3gpp", "video/webm", "video/mpeg", "video/quicktime", "video/x-matroska", "video/x-msvideo",
            "video/x-flv");
}
