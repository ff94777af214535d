package com.solterix.rds.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solterix.rds.library.task.BitmapLoadedListener;
import com.solterix.rds.library.task.DownloadBitmapTask;
import com.solterix.rds.library.util.BitmapUtil;
import com.solterix.rds.library.util.MemoryCache;

/**
 * Image view that shows a picture given by name: a remote URL (downloaded off the UI thread), a
 * local file, or a drawable or raw resource of the app. Decoded bitmaps are kept in the given
 * MemoryCache under their source, so a source already seen is shown at once.
 */
public class SolterixImageView extends ImageView {

    /**
     * What the source names: a URL, a file path, a drawable name or a raw resource name.
     */
    public enum ResType {
        REMOTE_FILE,
        FILE,
        DRAWABLE,
        RAW
    }

    public interface SolterixImageViewListener {
        void onSolterixImageViewTaskStarted(SolterixImageView view);
        void onSolterixImageViewLoadedBitmap(SolterixImageView view, Bitmap bitmap);
        void onSolterixImageTaskSuccesfullyCompleted(SolterixImageView view);
        void onSolterixImageTaskFailure(SolterixImageView view);
    }

    private SolterixImageViewListener imageviewListener;

    /** The image the layout gives (android:src), shown while a load runs when asked to. */
    private Drawable placeholder;

    /** The pending download, if any. */
    private DownloadBitmapTask appendTask;

    /** Longest side in px the next bitmap is shown at; 0 keeps its own size. */
    private int maxSize;

    public SolterixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeholder = getDrawable();
    }

    public void setImageviewListener(SolterixImageViewListener listener) {
        this.imageviewListener = listener;
    }

    public void loadBitmap(String source, ResType type, MemoryCache memoryCache, Bitmap mask, int size) {
        loadBitmap(source, type, memoryCache, mask, size, false, false);
    }

    /**
     * Shows the image named by source. A drawable is set directly. Any other type is taken from
     * the cache when there, else decoded (a remote file in the background), masked with mask when
     * one is given, and stored in the cache. A size above 0 scales the shown bitmap down so that
     * its longer side is at most size px. forceReload skips the cached copy. showPlaceholder shows
     * the layout's image while the load runs (so a reused list row never shows the previous
     * picture); otherwise the current image stays until the new one is there. A load still pending
     * from an earlier call is cancelled.
     */
    public void loadBitmap(String source, ResType type, MemoryCache memoryCache, Bitmap mask, int size,
                           boolean forceReload, boolean showPlaceholder) {
        removeAppendTask();
        maxSize = size;

        if (type == ResType.DRAWABLE) {
            int resId = resourceId(source, "drawable");
            if (resId != 0) {
                setImageResource(resId);
                if (imageviewListener != null) {
                    imageviewListener.onSolterixImageTaskSuccesfullyCompleted(this);
                }
            } else {
                onLoadFailure();
            }
            return;
        }

        if (memoryCache != null && source != null) {
            if (forceReload) {
                memoryCache.remove(source);
            } else {
                Bitmap cached = memoryCache.get(source);
                if (cached != null) {
                    showBitmap(cached);
                    return;
                }
            }
        }

        if (showPlaceholder) {
            setImageDrawable(placeholder);
        }
        if (imageviewListener != null) {
            imageviewListener.onSolterixImageViewTaskStarted(this);
        }

        if (type == ResType.REMOTE_FILE) {
            appendTask = new DownloadBitmapTask(source, downloadListener, memoryCache, mask, null);
            appendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        // Local files and raw frames are small and are decoded at once, so that a frame sequence
        // shows in order.
        Bitmap bitmap = null;
        if (source != null) {
            if (type == ResType.FILE) {
                bitmap = BitmapFactory.decodeFile(source);
            } else {
                int resId = resourceId(source, "raw");
                if (resId != 0) {
                    bitmap = BitmapFactory.decodeResource(getResources(), resId);
                }
            }
        }
        if (bitmap == null) {
            onLoadFailure();
            return;
        }
        if (mask != null) {
            bitmap = BitmapUtil.getMaskedBitmap(bitmap, mask);
        }
        if (memoryCache != null) {
            memoryCache.put(source, bitmap);
        }
        showBitmap(bitmap);
    }

    /**
     * Cancels the pending download, so its result is never shown.
     */
    public void removeAppendTask() {
        if (appendTask != null) {
            appendTask.cancel(true);
            appendTask = null;
        }
    }

    private final BitmapLoadedListener downloadListener = new BitmapLoadedListener() {
        @Override
        public void onLoadImageTaskComplete(Bitmap bitmap, String url) {
            appendTask = null;
            showBitmap(bitmap);
        }

        @Override
        public void onLoadImageTaskFailure(String error, String url) {
            appendTask = null;
            onLoadFailure();
        }
    };

    private int resourceId(String name, String defType) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        return getResources().getIdentifier(name, defType, getContext().getPackageName());
    }

    private void showBitmap(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSize > 0 && longer > maxSize) {
            float scale = (float) maxSize / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        setImageBitmap(bitmap);
        if (imageviewListener != null) {
            imageviewListener.onSolterixImageViewLoadedBitmap(this, bitmap);
            imageviewListener.onSolterixImageTaskSuccesfullyCompleted(this);
        }
    }

    private void onLoadFailure() {
        if (imageviewListener != null) {
            imageviewListener.onSolterixImageTaskFailure(this);
        }
    }
}
