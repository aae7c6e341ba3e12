/*
 * A SurfaceView that holds one IMediaPlayer at a time. setVideoURI releases any old player, builds
 * a new one with the stored listeners and prepares it asynchronously, attaching the surface
 * whenever one exists. Until preparation finishes, start, pause and the duration are ignored, and
 * a seek is stored and applied once prepared. onMeasure fits the video into the given screen size
 * and keeps its aspect ratio. Listeners must be set before setVideoURI to reach that player.
 */
package cn.quarovik.babyonline.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class FullScreenVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private IMediaPlayer player;
    private SurfaceHolder surface;
    /**
     * True only from the player's prepare callback until the next stopPlayback.
     */
    private boolean prepared;
    /**
     * The seek position saved while not prepared; cleared once the player is prepared.
     */
    private int pendingSeek;
    private int screenWidth, screenHeight, videoWidth, videoHeight;
    private boolean landscape;
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnInfoListener onInfo;
    private IMediaPlayer.OnErrorListener onError;
    private IMediaPlayer.OnCompletionListener onCompletion;

    public FullScreenVideoView(Context context) {
        this(context, null);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        requestLayout();
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        requestLayout();
    }

    public void setVideoWidth(int w) {
        videoWidth = w;
        requestLayout();
    }

    public void setVideoHeight(int h) {
        videoHeight = h;
        requestLayout();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfo = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onError = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setVideoURI(Uri uri) {
        stopPlayback();
        // Kept in a final local so the catch below can still pass this player to the error
        // callback after stopPlayback clears the field.
        final IMediaPlayer mp = new AndroidMediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            public void onPrepared(IMediaPlayer p) {
                prepared = true;
                if (pendingSeek > 0) {
                    p.seekTo(pendingSeek);
                }
                // Cleared even when zero or negative, so an old seek never reaches the next video.
                pendingSeek = 0;
                if (onPrepared != null) {
                    onPrepared.onPrepared(p);
                }
            }
        });
        // The current listeners are copied now; setting them later does not reach this player.
        mp.setOnInfoListener(onInfo);
        mp.setOnErrorListener(onError);
        mp.setOnCompletionListener(onCompletion);
        try {
            mp.setDataSource(getContext(), uri);
        } catch (Exception e) {
            // Releases the new player, so the error callback then receives a released player with
            // MEDIA_ERROR_UNKNOWN.
            stopPlayback();
            if (onError != null) {
                onError.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return;
        }
        // When the surface does not exist yet, surfaceCreated attaches it later.
        if (surface != null) {
            mp.setDisplay(surface);
        }
        mp.prepareAsync();
    }

    public void start() {
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && prepared) {
            player.pause();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            try {
                // stop can throw IllegalStateException in some states, such as before prepare;
                // release still runs afterwards.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        prepared = false;
    }

    public void seekTo(int ms) {
        if (player != null && prepared) {
            player.seekTo(ms);
        } else {
            // Before prepare the position is saved instead: seekTo(30000) then prepare starts at
            // 30 seconds.
            pendingSeek = ms;
        }
    }

    public int getDuration() {
        return player != null && prepared ? (int) player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        // Before prepare this reports the saved seek, so a restored position reads back at once.
        return player != null && prepared ? (int) player.getCurrentPosition() : pendingSeek;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached so the player stops drawing to a destroyed surface.
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If any size is still zero or below, normal measuring is used.
        if (videoWidth <= 0 || videoHeight <= 0 || screenWidth <= 0 || screenHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Landscape takes the longer side as the width, whatever order the screen sizes came in.
        int w = landscape ? Math.max(screenWidth, screenHeight) : screenWidth;
        int h = landscape ? Math.min(screenWidth, screenHeight) : screenHeight;
        // The ratios are compared by multiplying across in long, with no division and no overflow.
        // Example: a 1920x1080 video on a 1080x1920 portrait screen gives 1920*1920 > 1080*1080,
        // so h = 1080*1080/1920 = 607 and the size is 1080x607.
        if ((long) videoWidth * h > (long) w * videoHeight) {
            h = (int) ((long) w * videoHeight / videoWidth);
        } else {
            // A taller video keeps the full height and narrows the width to match.
            w = (int) ((long) h * videoWidth / videoHeight);
        }
        // On this path both measure specs are ignored; the size comes only from the fields.
        setMeasuredDimension(w, h);
    }
}
