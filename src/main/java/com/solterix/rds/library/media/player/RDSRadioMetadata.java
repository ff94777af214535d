package com.solterix.rds.library.media.player;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One metadata block of the live stream, split into its named ICY fields
 * (name='value';). RDSMediaUtil decodes the fields; its header describes the format.
 */
public class RDSRadioMetadata implements Serializable {

    // The same field syntax ExoPlayer's IcyDecoder reads.
    private static final Pattern FIELD = Pattern.compile("(.+?)='(.*?)';", Pattern.DOTALL);

    private final HashMap<String, String> fields = new HashMap<>();

    public RDSRadioMetadata(String icyMetadata) {
        Matcher matcher = FIELD.matcher(icyMetadata);
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2));
        }
    }

    public String getField(String name) {
        return fields.get(name);
    }

    /**
     * The next song as "id - artist - title", or null when the stream names none.
     */
    public String getNext() {
        return fields.get("StreamNext");
    }
}
