// Stands in for: the media library's HLS media source factory, whose settings RadioService reads
// and fills before building the HLS source itself. (Java, so that the extractor factory field `b`
// may be checked for null before it is set, as its caller does.)
package androidx.media3.exoplayer.hls;

import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

public class HlsMediaSource$Factory {
    /** Data source factory for playlists and segments. */
    public final DefaultHttpDataSource.Factory a;
    /** Extractor factory; null until set. */
    public DefaultHlsExtractorFactory b;
    /** Whether subtitles are parsed during extraction. */
    public boolean c;
    /** Playlist parser factory. */
    public a2.u_2 d = new a2.u_2();
    /** Composite sequenceable loader factory (none in the stand-in). */
    public Object f;
    /** Load-error policy. */
    public DefaultLoadErrorHandlingPolicy h = new DefaultLoadErrorHandlingPolicy(3);
    /** Whether chunkless preparation is allowed. */
    public boolean i = true;
    /** Metadata type (1: ID3). */
    public int j = 1;
    /** Offset of the elapsed real time, -9223372036854775807 when unset. */
    public long k = -9223372036854775807L;

    /**
     * Unlike media3's Factory, which starts with a default extractor factory, this one leaves b
     * null.
     */
    public HlsMediaSource$Factory(DefaultHttpDataSource.Factory dataSourceFactory) {
        a = dataSourceFactory;
    }
}
