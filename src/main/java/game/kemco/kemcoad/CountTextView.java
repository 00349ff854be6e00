/*
 * A TextView that runs a once-per-second countdown on a Handler bound to the thread that built the
 * view. setTimer stores the starting count, and the timer is posted either on the first onDraw or
 * by start. Each run lowers the count and reposts itself while the count stays at or above zero.
 */
package game.kemco.kemcoad;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountTextView extends TextView {
    /**
     * Guards onDraw so the timer is posted only on the first draw, not on every redraw.
     */
    private boolean ondraw = false;
    private int countdown = 0;

    final Handler handler = new Handler();
    /**
     * Trace for setTimer(2): runs lower the count to 1, then 0, then -1; the first two repost
     * after 1000 ms and the third clamps it back to 0 and stops, so three runs occur about one
     * second apart.
     */
    final Runnable timer = new Runnable() {
        @Override
        public void run() {
            countdown--;
            // 指定時間に達していなければ、再度handlerに登録
            if (countdown>=0) {
                handler.postDelayed(this, 1000);
            }else{
                countdown = 0;
            }

        }
    };

    /**
     * 代替コンストラクタ.
     *
     * @param context {@link android.content.Context}
     */
    public CountTextView(final Context context) {
        this(context, null);
    }

    /**
     * 代替コンストラクタ.
     *
     * @param context {@link android.content.Context}
     * @param attrs   {@link android.util.AttributeSet}
     */
    public CountTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * コンストラクタ.
     *
     * @param context  {@link android.content.Context}
     * @param attrs    {@link android.util.AttributeSet}
     * @param defStyle スタイル
     */
    public CountTextView(final Context context, final AttributeSet attrs,
                              final int defStyle) {
        super(context, attrs, defStyle);
    }

    /* (非 Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if( !ondraw ) {
            ondraw = true;
            handler.post(timer);
        }
    }

    /**
     * Only stores the count, which the next timer run reads; once the countdown has stopped, only
     * start posts the timer again.
     */
    public void setTimer(int arg) {
        countdown = arg;
    }

    public void start(){
        handler.post(timer);
    }
}
