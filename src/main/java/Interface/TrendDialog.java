/*
 * Shows a Trend view full-screen and turns touch gestures into changes of its visible time window.
 * Pinch gestures from the ScaleGestureDetector zoom the window around its centre, one-finger drags
 * pan it, and taps and double taps go to the Trend through the double-tap listener. Every touch
 * event is first fed to both detectors and then to the drag tracking in onTouchEvent, which keeps
 * the last touch position and the active pointer id across calls. On dismiss the Trend is killed,
 * and m_trend is null afterwards.
 */
package Interface;

import BellaTra.BellaTraVariable;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import dk.quarevan.scadaclient.R;

import java.util.ArrayList;

public class TrendDialog
        extends Dialog
        implements GestureDetector.OnGestureListener {
    private GestureDetector m_GestureDetector;
    private ScaleGestureDetector m_ScaleDetector;

    /**
     * Position of the active pointer at the previous event, used to get the horizontal delta of
     * each move.
     */
    private float m_LastTouchX = 0;
    private float m_LastTouchY = 0;

    private static final int INVALID_POINTER_ID = -1;
    /**
     * The pointer that drives panning. When it lifts, tracking switches to another finger so the
     * drag continues.
     */
    private int m_ActivePointerId = INVALID_POINTER_ID;

    private Context m_context;
    private Trend m_trend;
    private ArrayList<BellaTraVariable> m_plotvarlist;

    public TrendDialog(Context context, ArrayList<BellaTraVariable> plotvarlist) {
        super(context);
        m_context = context;
        m_plotvarlist = plotvarlist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trend);
        // The window is stretched to full screen, so the trend's width, which sets the pan speed,
        // spans the display.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        m_trend = (Trend) findViewById(R.id.trend_view);
        m_trend.setTrendVariables(m_plotvarlist);
        setTitle(m_trend.getHeader());
        m_ScaleDetector = new ScaleGestureDetector(m_context, new ScaleListener());
        // The dialog itself receives the basic gestures and ignores all of them. The detector is
        // needed for the double-tap listener set on the next line.
        m_GestureDetector = new GestureDetector(this);
        m_GestureDetector.setOnDoubleTapListener(new MyDoubleTapListener());

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                m_trend.kill();
                m_trend = null;
            }
        });
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The per-event factor is clamped to 0.25..5, and the new range is tr divided by that
            // factor, but never below 60000 ms. For example, tr 600000 with factor 2 gives 300000,
            // so half_change is −150000: the begin moves 150 s later and the end 150 s earlier,
            // zooming in around the centre.
            float ScaleFactor = Math.max(0.25f, Math.min(detector.getScaleFactor(), 5.0f));
            long tr = m_trend.getVisibleTimeRange_ms();
            long scaled_tr = Math.max((long) ((double) tr / ScaleFactor), 60000);
            // Nothing changes when the range is already at the 60000 ms floor and the gesture
            // zooms in further, since scaled_tr then equals tr.
            if (tr != scaled_tr) {
                long half_change = (scaled_tr - tr) / 2;
                m_trend.setVisibleBeginTimeStamp_ms(m_trend.getVisibleBeginTimeStamp_ms() - half_change);
                m_trend.setVisibleEndTimeStamp_ms(m_trend.getVisibleEndTimeStamp_ms() + half_change);
                m_trend.ReScale();
            }
            return true;
        }
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        m_ScaleDetector.onTouchEvent(event);
        m_GestureDetector.onTouchEvent(event);
        // Masking strips the pointer-index bits, so secondary-pointer actions match the
        // ACTION_POINTER_UP case.
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                final float y = event.getY();
                m_LastTouchX = x;
                m_LastTouchY = y;
                m_ActivePointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The active pointer's index can differ between events, so it is looked up by id
                // each time.
                final int pointerIndex = event.findPointerIndex(m_ActivePointerId);
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                // During a pinch the drag is not applied, but the last position is still updated,
                // so the pan does not jump when the pinch ends.
                if (!m_ScaleDetector.isInProgress()) {
                    float dx = x - m_LastTouchX;
                    float dy = y - m_LastTouchY;
                    long tr = m_trend.getVisibleTimeRange_ms();
                    // Pixels become milliseconds through range divided by view width. With tr
                    // 600000 and width 600, a 30 px drag to the right moves the window 30000 ms
                    // earlier.
                    double movement = (tr / (double) m_trend.getWidth()) * dx;
                    long newoffset;
                    // Each value is read back after it is set, so what the Trend stores for begin
                    // and then end decides the final window, not the requested number. End is
                    // always begin plus tr and begin is end minus tr, so the range stays tr.
                    newoffset = m_trend.getVisibleBeginTimeStamp_ms() - (long) movement;
                    m_trend.setVisibleBeginTimeStamp_ms(newoffset);
                    newoffset = m_trend.getVisibleBeginTimeStamp_ms();
                    m_trend.setVisibleBeginTimeStamp_ms(newoffset);
                    m_trend.setVisibleEndTimeStamp_ms(newoffset + tr);
                    newoffset = m_trend.getVisibleEndTimeStamp_ms() - tr;
                    m_trend.setVisibleBeginTimeStamp_ms(newoffset);
                    m_trend.invalidate();
                }
                m_LastTouchX = x;
                m_LastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The index of the lifted pointer is encoded in the high bits of the action.
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == m_ActivePointerId) {
                    // If the active finger lifts, tracking moves to the other of the first two
                    // pointers and restarts from that pointer's position.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    m_LastTouchX = event.getX(newPointerIndex);
                    m_LastTouchY = event.getY(newPointerIndex);
                    m_ActivePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        // Every event is consumed, so the gesture stream keeps coming to this dialog.
        return true;
    }

    private class MyDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent event) {
            // Double taps and confirmed single taps go straight to the Trend. Returning true marks
            // them as handled.
            m_trend.mouseDoubleClicked();
            return true;
        }

        public boolean onSingleTapConfirmed(MotionEvent event) {
            m_trend.mouseSingleClicked(event);
            return true;
        }
    }
}
