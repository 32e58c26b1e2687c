package net.valdator.guilds.protocol;

/** Shared wire constants for the ValdaTor guild protocol. */
public final class Protocol {
    /** Protocol version expected by both sides of the contract. */
    public static final int VERSION = 3;
    /** Maximum encoded packet size accepted by either side. */
    public static final int MAX_PACKET_BYTES = 1_048_576;
    /** Largest accepted list/log page size. */
    public static final int MAX_PAGE_SIZE = 50;
    /** Namespaced plugin-message channel namespace. */
    public static final String CHANNEL_NAMESPACE = "valdator";
    /** Namespaced plugin-message channel path. */
    public static final String CHANNEL_PATH = "guilds_v2";

    /**
     * Holds constants only; never instantiated.
     */
    private Protocol() {}
}
