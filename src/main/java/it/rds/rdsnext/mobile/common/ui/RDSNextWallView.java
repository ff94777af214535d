/*
 * Base class for wall panels. It holds a SingleAudioListener in a protected field that subclasses
 * can use to report audio actions. It also offers empty initView and refresh hooks for subclasses
 * to override.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RDSNextWallView extends RelativeLayout {
    protected SingleAudioListener singleAudioListener;

    public RDSNextWallView(Context context)
    {
        super(context);
        initView(context);
    }

    public RDSNextWallView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public RDSNextWallView(Context context, AttributeSet attrs, int style)
    {
        super(context, attrs, style);
        initView(context);
    }

    public SingleAudioListener getSingleAudioListener() {
        return singleAudioListener;
    }

    public void setSingleAudioListener(SingleAudioListener listener) {
        this.singleAudioListener = listener;
    }

    /**
     * Runs from the superclass constructor. An override therefore executes before the subclass's
     * own field initializers, and any value those initializers assign overwrites whatever the
     * override set.
     */
    protected void initView(Context c) {

    }

    public void refresh(){

    }
}
