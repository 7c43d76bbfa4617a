package org.pritetix.provider;

/**
 * Clip columns. "_id", "starred", and the service columns come from the extended interfaces.
 */
public abstract interface Contract$ClipColumns extends Contract$Identity, Contract$Favorite, Contract$ServiceInfo
{

    public static final String CLIP_ID = "clip_id";

    public static final String TITLE = "title";

    public static final String DESCRIPTION = "description";

    public static final String TIME_FROM = "time_from";

    public static final String TIME_TO = "time_to";

    public static final String URL = "url";

    public static final String FILE = "file";

    /**
     * Stored as an integer and read back with getInt.
     */
    public static final String PLAY_STATUS = "play_status";

}
