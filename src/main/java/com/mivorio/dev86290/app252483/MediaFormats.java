package com.mivorio.dev86290.app252483;

import java.util.Arrays;
import java.util.List;

/**
 * Container media types (application/...) that StreamMetadataTask treats as plain media, not an
 * ICY stream. MetadataHolder also names this class as the type of its builder.
 */
final class MediaFormats {
    static final List FORMATS = Arrays.asList(
            "application/ogg", "application/mp4", "application/vnd.rn-realmedia", "application/x-shockwave-flash");
}
