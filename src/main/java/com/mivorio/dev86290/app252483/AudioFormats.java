package com.mivorio.dev86290.app252483;

import java.util.Arrays;
import java.util.List;

/**
 * Audio content types that StreamMetadataTask treats as plain media, not an ICY stream.
 */
final class AudioFormats {
    static final List FORMATS = Arrays.asList(
            "audio/mpeg", "audio/mp3", "audio/mp4", "audio/aac", "audio/x-aac", "audio/ogg", "audio/flac", "audio/x-flac",
            "audio/wav", "audio/x-wav", "audio/x-ms-wma", "audio/3gpp", "audio/amr", "audio/midi");
}
