/*
 * Turns touch callbacks from a GL map surface into map and renderer operations. Single-finger
 * drags move the renderer's move point. Two-finger moves are sampled in pairs into
 * m_alMulTouchList, and AnalyseTouchOperate classifies them as zoom, rotate, drag or tilt;
 * operateMap2 then applies each one. Taps, double taps, quick two-finger taps, long presses and
 * flings become map callbacks or animated camera updates. A Timer posts ticks to a Handler, and
 * that handler requests a timed render once it has counted four ticks. animate() holds
 * m_b_is_animating while a camera animation runs, which suppresses fling and GL_REFRESH_MAP.
 * handleDown and handle2PointerDown must run first, because they reset the baselines the later
 * move and up handlers read.
 */
package com.obnofen.internal.driver.gesture;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.obnofen.internal.driver.base.GlobalSettings;
import com.obnofen.internal.driver.base.MapTool;
import com.obnofen.internal.driver.view.MapGLSurfaceView;
import com.obnofen.internal.driver.view.MapRenderer;
import com.obnofen.internal.driver.view.ViewContext;
import com.obnofen.internal.mapcore.KFloat;
import com.obnofen.internal.mapcore.KGEOCOORD;
import com.obnofen.internal.mapcore.KInt;
import com.obnofen.internal.mapcore.KPoint;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.maps.KCameraUpdate;
import com.obnofen.internal.maps.KCameraUpdateFactory;
import com.obnofen.internal.maps.KMap;
import com.obnofen.internal.maps.model.KCameraPosition;
import com.obnofen.internal.maps.model.KLatLng;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MapGestureManager
{
	private static String Tag = MapGestureManager.class.getSimpleName();

	/**
	 * Durations passed to animate(): ZOOM_DELAY for double-tap zoom-in and quick two-finger
	 * zoom-out, RESTORE_ZERO_DELAY for snapping bearing to north, and FLING_DELAY or
	 * FLING_BEYOND_DELAY for flings, chosen by ScreenPointToCoord's result.
	 */
	private static final int ZOOM_DELAY = 200;
	private static final int RESTORE_ZERO_DELAY = 300;
	private static final int FLING_DELAY = 600;
	private static final int FLING_BEYOND_DELAY = 300;

	/**
	 * Message codes handled in DoMessageHandler; GL_REFRESH_MAP is public so other code can post
	 * it through s_handler.
	 */
	private static final int MSG_TIMER_REFRESH_FEED = 3001;
	private static final int MSG_TIMER_REFRESH_RESET = 3002;
	public static final int GL_REFRESH_MAP = 3003;

	private KMap m_map;
	private MapGLSurfaceView m_surface;

	private ViewContext m_context;

	private MapRenderer m_render;

	// center of the two fingers when the second pointer went down
	private int m_iOX = 0;
	private int m_iOY = 0;
	/**
	 * Each captured sample appends one TouchPoint per finger, so the list holds pairs: the newest
	 * pair sits at size-2 and size-1.
	 */
	private static final int TOUCH_POINT_COUNT = 2;
	/**
	 * Grows for the whole two-finger gesture; handleDown, handle2PointerDown and handleTapUp clear
	 * it.
	 */
	private ArrayList<TouchPoint> m_alMulTouchList = new ArrayList<TouchPoint>();
	// message handler
	protected Handler m_handler = null;
	/**
	 * Points at the handler of whichever manager last called setCurrentHandler; the constructor
	 * does so, so the newest instance takes it over.
	 */
	public static Handler s_handler = null;

	/**
	 * True between startTimerRefresh and stopTimerRefresh; FEED ticks are ignored while it is
	 * false, so ticks already queued after a stop have no effect.
	 */
	private boolean m_b_timer_fresh_map = false;
	/**
	 * Set by the quick two-finger tap zoom-out so the finger still down does not pan; only
	 * handle1PointerUp clears it.
	 */
	private boolean m_b_is_zoom_out = false;
	/**
	 * Limits clearMapText to once per pinch-out until the next timed refresh resets it.
	 */
	private boolean m_b_clear_text = false;

	/**
	 * Event time of the second finger going down, used to recognise a two-finger tap shorter than
	 * 100.
	 */
	private long m_two_point_down_time_bak = 0;
	/**
	 * Event time of the last double click that started a zoom; handleDoubleClick ignores any
	 * within 1000 of it.
	 */
	private long m_last_dbl_click_time_bak = 0;
	private int m_timer_refresh_count = 0;
	/**
	 * Finger distance at the last accepted pinch sample; the ratio of the new distance to it
	 * becomes the renderer's scaling rate.
	 */
	private int m_MulZoomLastDistance = 0;

	/**
	 * Used for the tilt rate in processTraceMove; the constructor takes it from the surface and
	 * setViewHeight replaces it.
	 */
	private int m_ViewHeight = 0;
	private int m_ViewWidth = 0;
	
	public MapGestureManager(MapGLSurfaceView surface, ViewContext context, KMap kmap, MapRenderer render)
	{
		m_surface = surface;
		m_context = context;
		m_map = kmap;
		m_render = render;

		m_ViewHeight = surface.getHeight();
		DoMessageHandler();
		m_center_bak = new KGEOCOORD();
	}

	public void setCurrentHandler()
	{
		s_handler = m_handler;
	}

	public void handleLongPress(MotionEvent e)
	{
		Log.i(Tag, "MGM: handleLongPress()");
		processLongPress((int)e.getX(), (int)e.getY());
	}
	
	public void handleClick(MotionEvent e)
	{
		Log.i(Tag, "MGM: handleClick()");
		processClick((int)e.getX(), (int)e.getY());
	}

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves the counting to the
     * handler's thread.
     */
    private class RefreshMapTask extends TimerTask
    {                                           
        @Override
        public void run() 
        {
        	Message msg = new Message();  
        	msg.what = MSG_TIMER_REFRESH_FEED;
        	m_handler.sendMessage(msg);
        }
    }
    
    Timer mRefreshMapTimer = null;
    RefreshMapTask mRefreshMapTimerTask = null;
    
    /**
     * Resets through the handler, so m_timer_refresh_count is only ever written on the handler's
     * thread.
     */
    void resetTimerRefreshCount()
    {
    	Message msg = new Message();  
    	msg.what = MSG_TIMER_REFRESH_RESET;
    	m_handler.sendMessage(msg);
    }
    
    public void stopTimerRefresh()
    {
		m_b_timer_fresh_map = false;
		resetTimerRefreshCount();
		
		if (mRefreshMapTimer != null)
		{
			mRefreshMapTimer.cancel();
			mRefreshMapTimer = null;
		}
    }

    /**
     * Cancels any running timer and starts a new one whose first tick is immediate and which
     * repeats every 250. Because the count is reset on each restart, the timed refresh fires only
     * after the fourth tick: reset, tick at 0 gives 1, 250 gives 2, 500 gives 3, 750 fires. That
     * is about 750 after the last restart, so a caller that restarts on every event, as
     * handleMovePoint2 does, keeps pushing it back.
     */
    void startTimerRefresh()
    {
    	resetTimerRefreshCount();
		m_b_timer_fresh_map = true;
		m_render.setFastRefresh(true);
		
	    if (mRefreshMapTimer != null) 
	      mRefreshMapTimer.cancel();
	    mRefreshMapTimer = new Timer();
	    mRefreshMapTimerTask = new RefreshMapTask();
	    mRefreshMapTimer.schedule(mRefreshMapTimerTask, 0, 250);
    }

	public void handleDoubleClick(MotionEvent e)
	{
		Log.i(Tag, "MGM: handleDoubleClick()");
		
		// Debounce: with a previous zoom at 4500 and this event at 5000, the difference of 500 is
		// under 1000 and the tap is ignored.
		long curTime = e.getEventTime();
		if (curTime - m_last_dbl_click_time_bak < 1000)
			return;

		KLatLng crd = new KLatLng();
		KCameraUpdate update = KCameraUpdateFactory.zoomIn();
		// Computes the geographic point under the tapped pixel at the zoom-in target level into
		// crd; a result of 1 aborts without animating.
		int r = MapCore.CalcPixelZoom((int)e.getX(), (int)e.getY(),
				update.targetPosition.zoom, crd);
		if (r == 1)
		{
			return;
		}
		else
		{
			update.targetPosition.target.longitude = crd.longitude;
			update.targetPosition.target.latitude = crd.latitude;
			update.m_byUpdateType = 3;
		}

		animate(update, ZOOM_DELAY);
		
		// Recorded only after an animation starts, so a rejected tap does not open a new debounce
		// window.
		m_last_dbl_click_time_bak = e.getEventTime();
	}

	/**
	 * Pans by the finger's change since m_mov_x_bak/m_mov_y_bak, which handleDown,
	 * handle2PointerUp and this method keep current. The new move point is the render centre minus
	 * the delta, with y counted from the viewport's bottom edge. Example: centre (540, 960),
	 * viewport height 1920, finger moved +10, +20 gives SetMovePoint(530, 1920 - 940 = 980).
	 */
	public void handleMove(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		if (m_b_is_zoom_out)
			return;

		Log.i(Tag, "MGM: handleMove()");

		if (!m_context.getMapOptions().getAllGesturesEnabled())
			return;

		if (m_context.getMapOptions().getScrollGesturesEnabled())
		{
			float moveX = (int) (e2.getX() - m_mov_x_bak);
			float moveY = (int) (e2.getY() - m_mov_y_bak);
			m_render.SetMovePoint((int) (m_render.m_center_point.x - moveX),
					(int) (m_context.getViewport().y - (m_render.m_center_point.y - moveY)));
			m_render.SimplifyMovePoint(m_render.m_center_point.x,
					(int) (m_context.getViewport().y - m_render.m_center_point.y));
			m_surface.requestRender();
		}

		// Updated even when scrolling is disabled, so re-enabling it later does not make the map
		// jump by the accumulated distance.
		m_mov_x_bak = e2.getX();
		m_mov_y_bak = e2.getY();

		// Starts the timer only on the first move, so a steady drag is not restarted each event.
		if (!m_b_timer_fresh_map)
			startTimerRefresh();
	}
	
	private void resetClearTextFlag()
	{
		m_b_clear_text = false;
	}
	
	/**
	 * The handler binds to the looper of the thread that builds the manager, and every message
	 * below runs there.
	 */
	@SuppressLint("HandlerLeak")
	void DoMessageHandler()
	{
		Log.d("MapSysJNI", "DoMessageHandler");
		if (m_handler == null)
			m_handler = new Handler()
			{

				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
					case MSG_TIMER_REFRESH_FEED:
					{
						if (m_b_timer_fresh_map)
						{
							m_timer_refresh_count++;
							// Four ticks of 250 make roughly one timed refresh per second; it also
							// re-arms text clearing for the next pinch-out.
							if (m_timer_refresh_count >= 4)
							{
								Log.i(Tag, "MGM: timeRefresh()");
								m_timer_refresh_count = 0;

								resetClearTextFlag();

								m_render.setTimerRefresh(true);
								m_surface.requestRender();
							}
						}
					}
						break;
					case MSG_TIMER_REFRESH_RESET:
						m_timer_refresh_count = 0;
						break;
					case GL_REFRESH_MAP:
						// Skipped while a camera animation runs, because animate's callbacks
						// request their own render when it ends.
						if (!m_b_is_animating)
						{
							m_surface.requestRender();
							
							m_map.onRefreshInfoLayer();
						}
						break;
					}
				}
			};
		setCurrentHandler();
	}

	/**
	 * The flag is set before animateCamera and cleared by both onCancel and onFinish, so it stays
	 * true for the whole animation whichever way it ends.
	 */
	void animate(KCameraUpdate upate, long timesec)
	{
		m_b_is_animating  =  true;
		m_surface.requestRender();

		m_map.animateCamera(upate, timesec, new KMap.CancelableCallback()
		{
			@Override
			public void onCancel()
			{
				m_b_is_animating = false;
				m_surface.requestRender();
			}

			@Override
			public void onFinish()
			{
				m_b_is_animating = false;
				m_surface.requestRender();
			}
		});
	}

	/**
	 * Finger distance at second-finger-down, the fixed baseline for zoom detection; a non-zero
	 * value also makes handleFling refuse until handleDown resets it to 0.
	 */
	private double m_twoPointDis;
	private double m_twoPointAngle;
	/**
	 * Baseline angle for rotation; AnalyseTouchOperate re-bases it during a pinch that has not
	 * started rotating.
	 */
	private double m_twoPointAngle_scale;
	private boolean m_b_rotate_start = false;
	private boolean m_b_scale_start = false;
	/**
	 * Map bearing read at second-finger-down; rotation is applied relative to it.
	 */
	private int m_mapRotateAngle;
	private int m_operateRotateAngle;

	/**
	 * Last rotation angle sent, so an unchanged angle is not sent again.
	 */
	private double m_saveAngle;
	private Point m_operatePoint = new Point();
	/**
	 * Finger midpoint y at the previous tilt step; 0 means the next step seeds it from the older
	 * sample pair.
	 */
	private int m_trace_move_starty_bak = 0;

	/**
	 * Tilts the map by the vertical travel of the finger midpoint, adding it to the current pitch
	 * so each step is relative. 90 degrees map to a fifth of the view height. Example: height 1000
	 * gives 200 px and 0.45 per pixel; the midpoint moving from 300 to 340 with pitch 10 gives
	 * (int)18 + 10 = 28, clamped to 0..90.
	 */
	private void processTraceMove()
	{
		Log.i(Tag, "MGM: processTraceMove()");
		
		if (!m_context.getMapOptions().getTiltGesturesEnabled() || (!m_context.getMapOptions().getAllGesturesEnabled()))
			return;
		
		KFloat kvalue = new KFloat(0);
		MapCore.GetConfiguration(MapCore.NE_MapParam_Object.NE_Map_PitchAngle.value(), kvalue);
		float  lastPitchAngle = kvalue.FloatVal();

		int iLastIndex, iStartCenterY, iLastCenterY;
		float fAnglePerPix, fMovePixsRange, iAngle;
		if (m_alMulTouchList.size() < 4)
		{
			return;
		}
		// Newest pair is at iLastIndex and iLastIndex+1, and the pair before it at iLastIndex-2
		// and -1, which is why at least four entries are required.
		iLastIndex = m_alMulTouchList.size() - 2;
		if (m_trace_move_starty_bak == 0)
		{
			iStartCenterY = (m_alMulTouchList.get(iLastIndex - 2).y + m_alMulTouchList.get(iLastIndex - 1).y) / 2;
			m_trace_move_starty_bak = iStartCenterY;
		}

		iLastCenterY = (m_alMulTouchList.get(iLastIndex).y + m_alMulTouchList.get(iLastIndex + 1).y) / 2;
		fMovePixsRange = m_ViewHeight / 5.0f;
		float max_pitch = 90;
		fAnglePerPix = max_pitch / fMovePixsRange;
		iAngle = (int) ((iLastCenterY - m_trace_move_starty_bak) * fAnglePerPix) + lastPitchAngle;
		if (iAngle < 0)
		{
			iAngle = 0;
		}
		else if (iAngle > max_pitch)
		{
			iAngle = max_pitch;
		}
		
		KCameraPosition c = m_map.getCameraPosition();
		c.tilt = iAngle;
		m_surface.setMapTilt(c);
		m_surface.requestRender();

		// Moves the baseline to the newest midpoint, so the next step only adds the fresh travel.
		m_trace_move_starty_bak = iLastCenterY;
	}

	/**
	 * Applies one operation from AnalyseTouchOperate to the renderer and returns true only when
	 * renderer state changed, so the caller knows whether to render.
	 */
	private boolean operateMap2(int iOperate, MotionEvent event)
	{
		if (!m_context.getMapOptions().getAllGesturesEnabled())
			return false;

		if (iOperate == TWO_FINGERS_MUL_ZOOM_IN || iOperate == TWO_FINGERS_MUL_ZOOM_OUT)
		{
			KInt scale = new KInt(0);
			MapCore.GetMapScaleValue(scale);
			KCameraPosition position = m_map.getCameraPosition();

			if (m_context.getMapOptions().getZoomGesturesEnabled())
			{
				int iMulZoomDistance = GetTwoPointsDistance((int)event.getX(0), (int)event.getY(0),
						(int)event.getX(1), (int)event.getY(1));
				// For example, fingers moving from 400 to 440 apart give a rate of 1.1; above 1
				// enlarges the map, below 1 shrinks it.
				m_render.mDoubleFingleScalingRate = (float) iMulZoomDistance / m_MulZoomLastDistance;

				// already at the zoom limit, nothing to do
				if (iOperate == TWO_FINGERS_MUL_ZOOM_IN && Math.abs(position.zoom - MapCore.GetMaxScale()) < 0.001
						&& 1.0f < m_render.mDoubleFingleScalingRate)
				{
					Log.i(Tag, "iOperate == OPERATE_MUL_ZOOM_IN \u5230\u5e95\u4e86");
					return false;
				}

				if (iOperate == TWO_FINGERS_MUL_ZOOM_OUT && Math.abs(position.zoom - MapCore.GetMinScale()) < 0.001
						&& 1.0f > m_render.mDoubleFingleScalingRate)
				{
					Log.i(Tag, "iOperate == OPERATE_MUL_ZOOM_OUT \u5230\u9876\u4e86");
					return false;
				}

				if (iOperate == TWO_FINGERS_MUL_ZOOM_OUT && !m_b_clear_text)
				{
					m_render.clearMapText(event.getEventTime(), false);
					m_b_clear_text = true;
				}

				// Advanced only when the step is accepted; at a zoom limit the old distance stays,
				// so the next rate is measured from the last applied sample.
				m_MulZoomLastDistance = iMulZoomDistance;
				m_render.SetDoubleFingerScaling(true);
				return true;
			}
		}
		else if (iOperate == TWO_FINGERS_MUL_ROTATE)
		{
			Log.i(Tag, "double rotate:" + m_operateRotateAngle);
			if (m_context.getMapOptions().getRotateGesturesEnabled())
			{
				// Uses m_operateRotateAngle as AnalyseTouchOperate left it in the same pass.
				m_render.SetRotateOprate(m_operateRotateAngle);
				return true;
			}
		}
		else if (iOperate == TWO_FINGERS_DRAG_MOVE && m_context.getMapOptions().getScrollGesturesEnabled())
		{
			Log.i(Tag, "MoveToScreenPt x:" + m_operatePoint.x + ",y:" + m_operatePoint.y);
			// m_operatePoint was filled in AnalyseTouchOperate from finger one's displacement.
			m_render.SetMovePoint(m_operatePoint.x, m_operatePoint.y);
			m_render.SimplifyMovePoint(m_render.m_center_point.x,
					(int) (m_context.getViewport().y - m_render.m_center_point.y));
			return true;
		}

		return false;
	}

	/**
	 * Whether the current two-finger gesture is a tilt; it is decided once per gesture, and
	 * handle2PointerDown clears the decided flag.
	 */
	private boolean m_bTrackMove = false;
	private boolean m_bTrackMoveDecided = false;

	/**
	 * Stores the finger midpoint on the renderer, appends the sample, then applies every
	 * classified operation and renders once if any changed something. The timer is restarted on
	 * every call.
	 */
	public void handleMovePoint2(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		Log.i(Tag, "MGM: handleMovePoint2()");
		
		m_render.mDoubleFingleMidX = (int)(e2.getX(0) + e2.getX(1))/2;
		m_render.mDoubleFingleMidY = (int)(e2.getY(0) + e2.getY(1))/2;
		CaptureTouchList(e2);
		Vector<Integer> operates = AnalyseTouchOperate();
		boolean changed = false;
		for (int i = 0; operates != null && i < operates.size(); i++)
		{
			if (operateMap2(operates.get(i), e2))
			{
				changed = true;
			}
		}
		if (changed)
			m_surface.requestRender();
		startTimerRefresh();
	}

	public void handleDown(MotionEvent e)
	{
		Log.i(Tag, "MGM: handleDown() " + e.getPointerCount());

		// Start point for single-finger panning; clearing the list and zeroing m_twoPointDis marks
		// the new touch as single-finger, which lets flings through again.
		m_mov_x_bak = e.getX();
		m_mov_y_bak = e.getY();
		
		MapCore.GetMapCenter(m_center_bak);
		
		m_mov_x_bak = e.getX();
		m_mov_y_bak = e.getY();
		
		m_alMulTouchList.clear();
		m_twoPointDis = 0;
		m_render.setFastRefresh(true);
	}

	/**
	 * Sets every baseline for a two-finger gesture. Example: fingers at (100,200) and (400,600)
	 * give dx 300, dy 400, a distance of 500, an angle of about 53.1 degrees and a centre of
	 * (250,400).
	 */
	public void handle2PointerDown(MotionEvent e)
	{
		Log.i(Tag, "MGM: handle2PointerDown()");

		int x0, y0, x1, y1, x, y;
		m_two_point_down_time_bak = e.getEventTime();
		x0 = (int) e.getX(0);
		y0 = (int) e.getY(0);
		x1 = (int) e.getX(1);
		y1 = (int) e.getY(1);
		// caculate the distance
		x = x1 - x0;
		y = y1 - y0;
		m_twoPointDis = Math.sqrt(x * x + y * y);

		// caculate the angle
		m_twoPointAngle = Math.toDegrees(Math.atan2(y, x));
		m_twoPointAngle_scale = m_twoPointAngle;
		
		m_b_rotate_start = false;
		m_b_scale_start = false;

		m_trace_move_starty_bak = 0;

		KFloat kvalue = new KFloat(0);
		MapCore.GetConfiguration(MapCore.NE_MapParam_Object.NE_Map_RotateAngle.value(), kvalue);
		m_mapRotateAngle = (int) kvalue.FloatVal();

		// This centre stays fixed for the gesture; CalAngleDis measures every later sample against
		// it.
		m_iOX = ((int)e.getX(0) + (int)e.getX(1))/2;
		m_iOY = ((int)e.getY(0) + (int)e.getY(1))/2;
		m_bTrackMoveDecided = false;
		m_MulZoomLastDistance = GetTwoPointsDistance((int)e.getX(0),(int)e.getY(0),(int)e.getX(1),(int)e.getY(1));
		m_alMulTouchList.clear();
		CaptureTouchList(e);
	}

	private float m_mov_x_bak;
	private float m_mov_y_bak;

	public void handle2PointerUp(MotionEvent motionevent)
	{
		// Does nothing unless at least two pointers are still in the event.
		if (motionevent.getPointerCount() < 2)
			return;

		Log.i(Tag, "MGM: handle2PointerUp()");

		stopTimerRefresh();

		// A quick two-finger tap, lifted within 100 of going down with the spread grown by under 5
		// px (shrinking counts), zooms out. It then blocks panning by the remaining finger until
		// the last finger lifts.
		if (m_context.getMapOptions().getZoomGesturesEnabled() && motionevent.getEventTime() - m_two_point_down_time_bak < 100L)
		{
			float dx = motionevent.getX(0) - motionevent.getX(1);
			float dy = motionevent.getY(0) - motionevent.getY(1);
			double fEndDist = Math.sqrt(dx * dx + dy * dy);
			Log.i("xxx", "hhhhhhhh " + (fEndDist - m_twoPointDis));	

			if (fEndDist - m_twoPointDis < 5)
			{
				Log.i(Tag, "MGM: zoomOut()");
				// a quick two-finger tap zooms out
				KCameraUpdate update = KCameraUpdateFactory.zoomOut();
				animate(update, ZOOM_DELAY);
				m_b_is_zoom_out = true;

				return;
			}
		}
		
		// getActionIndex is the finger lifting; the other of pointers 0 and 1 becomes the new pan
		// start so the next single-finger move does not jump.
		int index = 0;
		if(motionevent.getActionIndex() == 0)
		{
			index = 1;
		}

		m_mov_x_bak = motionevent.getX(index);
		m_mov_y_bak = motionevent.getY(index);

		Log.i(Tag, "MGM: handle2PointerUp() refresh");

		if (m_render.isFastRefresh())
		{
			m_render.setFastRefresh(false);
			m_surface.requestRender();
		}
	}

	public void handle1PointerUp(MotionEvent motionevent)
	{
		Log.i(Tag, "MGM: handel1PointerUp()");
		
		stopTimerRefresh();

		// snap the rotation back to north when it is close to it
		KFloat kvalue = new KFloat(0);
		MapCore.GetConfiguration(MapCore.NE_MapParam_Object.NE_Map_RotateAngle.value(), kvalue);
		// Snaps to north when the bearing is within 20 of 0 or of 360: 350 gives 10 and snaps, -15
		// gives 15 and snaps, 45 does not.
		if (kvalue.FloatVal() != 0
				&& (Math.abs(kvalue.FloatVal()) < 20 || Math.abs(360 - kvalue.FloatVal()) < 20))// 回正角度
		{
			animate(KCameraUpdateFactory.changeBearing(0), RESTORE_ZERO_DELAY);
		}

		if (m_render.isFastRefresh())
		{
			m_render.setFastRefresh(false);
			m_surface.requestRender();
		}
		m_b_is_zoom_out = false;
	}

	public void handleTapUp(MotionEvent motionevent)
	{
		Log.i(Tag, "MGM: handleTapUp()");
		m_alMulTouchList.clear();
	}

	/**
	 * One finger sample: integer position, integer angle around the gesture centre, and squared
	 * distances to that centre and to the other finger.
	 */
	class TouchPoint
	{

		public int x;
		public int y;
		public int iCenterAngle;
		public int iCenterDistance;
		public int iPointDistance;

		public TouchPoint(int _x, int _y)
		{
			x = _x;
			y = _y;
		}

		/**
		 * atan2 takes x first here, so the angle is measured from the +y axis. It is converted
		 * with 3.14159 and truncated to whole degrees in about -180..180; iCenterDistance is
		 * squared, not rooted.
		 */
		public void CalAngleDis(int iOX, int iOY)
		{
			int x = this.x - iOX;
			int y = this.y - iOY;
			double sita = 0;
			sita = Math.atan2(x, y);
			iCenterAngle = (int) (sita * 180 / 3.14159);
			iCenterDistance = x * x + y * y;
		}

		/**
		 * Unwraps the angle across the ±180 seam: with last 170 and new -175 the gap is 345, so
		 * the new angle becomes 185 and stays continuous.
		 */
		void AdjustAngle(int iLastAngle)
		{
			if (Math.abs(iCenterAngle - iLastAngle) < 180)
				return;

			if (iCenterAngle > iLastAngle)
				iCenterAngle -= 360;
			else
				iCenterAngle += 360;

		}

		/**
		 * Squared distance between the two fingers of one sample, written to both points.
		 */
		void CalPointDistance(TouchPoint tp)
		{
			int x = this.x - tp.x;
			int y = this.y - tp.y;
			iPointDistance = x * x + y * y;
			tp.iPointDistance = iPointDistance;
		}
	}

	/**
	 * Reads pointer indices 0 and 1, so the event must hold at least two pointers. Each finger's
	 * previous sample is two entries back, which is used for angle unwrapping. For the second
	 * finger, the last entry is the first finger just appended, which always exists.
	 */
	void CaptureTouchList(MotionEvent event)
	{
		int iLastAngle;
		TouchPoint tp;

		for (int i = 0; i < TOUCH_POINT_COUNT; i++)
		{
			tp = new TouchPoint((int)event.getX(i), (int)event.getY(i));
			tp.CalAngleDis(m_iOX, m_iOY);

			int iPrevIndex = m_alMulTouchList.size() - TOUCH_POINT_COUNT;
			if (iPrevIndex >= 0)
			{
				TouchPoint ptp = m_alMulTouchList.get(iPrevIndex);
				iLastAngle = ptp.iCenterAngle;
				tp.AdjustAngle(iLastAngle);
			}

			if (i == TOUCH_POINT_COUNT - 1)
			{
				TouchPoint ptp = m_alMulTouchList.get(m_alMulTouchList.size() - 1);
				ptp.CalPointDistance(tp);
			}
			m_alMulTouchList.add(tp);
		}
	}

	private static final int TWO_FINGERS_MUL_ZOOM_IN = 1;
	private static final int TWO_FINGERS_MUL_ZOOM_OUT = 2;
	private static final int TWO_FINGERS_DRAG_MOVE = 3;
	private static final int TWO_FINGERS_MUL_ROTATE = 4;

	Vector<Integer> AnalyseTouchOperate()
	{

		// Needs three pairs of samples: oldest1/oldest2 are the oldest pair, prev1/prev2 the previous
		// one and last1/last2 the newest. Returns null below that and an empty vector while
		// tilting.
		if (m_alMulTouchList.size() < 3 * TOUCH_POINT_COUNT)
		{
			return null;
		}

		// Each rule below may add its own operation, so a single step can rotate, zoom and drag
		// together.
		Vector<Integer> operates = new Vector<Integer>(5);
		int dx, dy;

		// now need the two fingle's x,y
		TouchPoint last1 = m_alMulTouchList.get(m_alMulTouchList.size() - 2);
		TouchPoint last2 = m_alMulTouchList.get(m_alMulTouchList.size() - 1);

		TouchPoint prev1 = m_alMulTouchList.get(m_alMulTouchList.size() - 4);
		TouchPoint prev2 = m_alMulTouchList.get(m_alMulTouchList.size() - 3);

		TouchPoint oldest1 = m_alMulTouchList.get(m_alMulTouchList.size() - 6);
		TouchPoint oldest2 = m_alMulTouchList.get(m_alMulTouchList.size() - 5);

		// caculate the distance
		dx = last2.x - last1.x;
		dy = last2.y - last1.y;
		double tempDis = Math.sqrt(dx * dx + dy * dy);

		// caculate the angle
		double tempAngle = Math.toDegrees(Math.atan2(dy, dx));
		
		dx = prev2.x - prev1.x;
		dy = prev2.y - prev1.y;
		double tempAngle2 = Math.toDegrees(Math.atan2(dy, dx));

		// The tilt decision waits until both fingers' y differs from the oldest sample. Both must
		// move the same vertical way, and each must be mostly vertical: dy 30 with dx 10 passes
		// because 30 > 6.
		if (!m_bTrackMoveDecided && Math.abs(last2.y - oldest2.y) > 0 && Math.abs(last1.y - oldest1.y) > 0)
		{
			m_bTrackMoveDecided = true;
			boolean isDoubleMove = 	(last2.y - oldest2.y) * (last1.y - oldest1.y) > 0;
			Log.i(Tag, "one: 1-3: " + (Math.abs(last1.y - oldest1.y)) + "," + (Math.abs(last1.x - oldest1.x)) + " 2-4: " + (Math.abs(last2.y - oldest2.y)) + "," + (Math.abs(last2.x - oldest2.x)));
			if (isDoubleMove && Math.abs(last1.y - oldest1.y) > Math.abs(last1.x - oldest1.x) * 0.6 && Math.abs(last2.y - oldest2.y) > Math.abs(last2.x - oldest2.x) * 0.6)
			{
				m_bTrackMove = true;
			}
			else
			{
				m_bTrackMove = false;
			}
		}

		if (m_bTrackMove)
		{
			processTraceMove();
			return operates;
		}

		// caculate rotate
		/***** start rotate operate *****/

		int angle_step = 5;
		// Rotation threshold is 10 degrees while the map is unrotated, 5 otherwise, and 4 once
		// scaling has started; once crossed, rotation stays latched.
		if (m_mapRotateAngle == 0)
		{
			angle_step = 10;
		}

		if (m_b_scale_start)
		{
			angle_step = 4;
		}

		if (Math.abs(tempAngle - m_twoPointAngle_scale) > angle_step || m_b_rotate_start)
		{
			// Example: baseline 53, current 73, bearing 0 gives 360 - 20 + 0 = 340.
			m_operateRotateAngle = 360 - (int) (tempAngle - m_twoPointAngle_scale) + m_mapRotateAngle;
			m_b_rotate_start = true;

			if (m_operateRotateAngle == 0)
			{
				operates.add(TWO_FINGERS_MUL_ROTATE);
				m_saveAngle = m_operateRotateAngle;
			}
			else
			{
				Log.i(Tag, "saveAngle2:" + Math.abs(m_saveAngle - m_operateRotateAngle));
				if (Math.abs(m_saveAngle - m_operateRotateAngle) > 0)
				{
					operates.add(TWO_FINGERS_MUL_ROTATE);
					m_saveAngle = m_operateRotateAngle;
				}
			}
		}

		// Compares each finger's displacement since the previous sample on the dominant axis. Same
		// sign means both slide the same way, a move; opposite signs mean they converge or spread,
		// a zoom. For example, +5 and -6 on x give -30, a zoom.
		dx = last2.x - prev2.x;
		dy = last2.y - prev2.y;

		int ldx = last1.x - prev1.x;
		int ldy = last1.y - prev1.y;

		boolean bIsMove = false;
		boolean bIsZoom = false;

		if (Math.abs(dx * ldx) > Math.abs(dy * ldy))
		{
			if (dx * ldx > 0)
			{
				bIsMove = true;
			}
			else
			// "-"
			{
				bIsZoom = true;
			}
		}
		else
		{
			if (dy * ldy > 0)
			{
				bIsMove = true;

			}
			else
			// "-"
			{
				bIsZoom = true;
			}
		}

		/***** start zoom operate *****/
		GlobalSettings globalSetting = GlobalSettings.getInstance();
		float fDpi = globalSetting.getDensityDpi();
		// The spread must differ from the second-finger-down baseline by more than dpi/20; at 480
		// dpi that is 24 px. Direction comes from the same fixed baseline.
		if (bIsZoom && Math.abs(tempDis - m_twoPointDis) > fDpi / 20)
		{
			m_b_scale_start = true;

			// Keeps the rotation baseline following small angle drift while pinching, so a pinch
			// alone does not cross the rotate threshold.
			if (!m_b_rotate_start && Math.abs(m_twoPointAngle_scale - tempAngle) > 2)
				m_twoPointAngle_scale = tempAngle;

			if (tempDis > m_twoPointDis)
				operates.add(TWO_FINGERS_MUL_ZOOM_IN);
			else if (tempDis < m_twoPointDis)
				operates.add(TWO_FINGERS_MUL_ZOOM_OUT);
		}

		// A drag is only taken when the pair's angle changed by under 1.5 degrees since the
		// previous sample. The target is the centre minus finger one's step, with y flipped.
		if (bIsMove && Math.abs(tempAngle - tempAngle2) < 1.5)
		{
			m_operatePoint.x = m_render.m_center_point.x - (last1.x - prev1.x);
			m_operatePoint.y =(int)(m_context.getViewport().y - (m_render.m_center_point.y - last1.y + prev1.y));
			operates.add(TWO_FINGERS_DRAG_MOVE);

		}
		return operates;
	}

	int GetTwoPointsDistance(int x1, int y1, int x2, int y2)
	{
		// Truncated to whole pixels.
		return (int) Math.sqrt(Square(x1 - x2) + Square(y1 - y2));
	}

	int Square(int x)
	{
		return x * x;
	}	

	private void processClick(int x, int y)
	{
		Point cp = new Point(x, y);
		m_map.onMapClick(cp);
	}

	private void processLongPress(int x, int y)
	{
		// Clears any pending move point, then flips y to count from the viewport bottom before
		// ScreenPointToCoord converts the pressed pixel.
		m_render.ClearMovePoint();
		
		//get the cross's lat lon
		KPoint cPointScreen = new KPoint();
		cPointScreen.iX = x;
		cPointScreen.iY = (int)(m_context.getViewport().y - y);
		KGEOCOORD cPointCoord = new KGEOCOORD();
		MapCore.ScreenPointToCoord(cPointScreen, cPointCoord);
		
		KLatLng location = new KLatLng(MapTool.longToDouble(cPointCoord.lLatitude), MapTool.longToDouble(cPointCoord.lLongitude));
		m_map.onMapLongClick(location);
		
		m_surface.requestRender();
		
	}
	
	public int getViewHeight()
	{
		return m_ViewHeight;
	}
	
	public void setViewHeight(int iHeight)
	{
		m_ViewHeight = iHeight;
	}
	
	public int getViewWidth()
	{
		return m_ViewWidth;
	}
	
	public void setViewWidth(int ViewWidth)
	{
		m_ViewWidth = ViewWidth;
	}

	private KGEOCOORD m_center_bak;
	private boolean m_b_is_animating = false;

	/**
	 * Returns false while animating or after any two-finger contact in this touch sequence. With
	 * gestures disabled it returns true without moving. Otherwise it stops any animation and,
	 * above 500 on either axis, animates to a point projected from the velocity.
	 */
	public boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (m_b_is_animating)
		{
			return false;
		}

		if (m_twoPointDis > 0)
		{
			return false;
		}

		if (m_context.getMapOptions().getAllGesturesEnabled() == false || m_context.getMapOptions().getScrollGesturesEnabled() == false)
			return true;

		// Screen centre with y counted from the bottom; it also scales the throw, so a zero size
		// aborts.
		int w = (m_render.m_center_point.x);
		int h = ((int)m_context.getViewport().y - m_render.m_center_point.y);
		int max_wh = Math.max(w, h);

		int r = 1;

		if (max_wh == 0)
			return false;
		
		m_map.stopAnimation();

		double max_len = Math.max(Math.abs(velocityX), Math.abs(velocityY));
		if (max_len > 500)
		{
			Log.i(Tag, "MGM: onFling()");
			
			KPoint cPointScreen = new KPoint();
			// Example: w 540, h 960, max 960 and velocityX 2000 give 2000*540/3840 = 281.25, so iX
			// = (int)258.75 = 258.
			cPointScreen.iX = (int)(w - velocityX * w / (max_wh * 4));
			cPointScreen.iY = (int)(h + velocityY * h / (max_wh * 4));
			
			//获取地图俯视角
            KFloat kvalue = new KFloat(0);
            MapCore.GetConfiguration(MapCore.NE_MapParam_Object.NE_Map_PitchAngle.value(), kvalue);
            float pitchAngle = kvalue.FloatVal();
            
            // On a pitched map a downward fling pulls the target back by velocity*h/(6*max_wh); an
            // upward one applies the /4 offset a second time.
            if(pitchAngle > 0)
            {
				if (velocityY > 0)
				{
		            cPointScreen.iY = (int)(cPointScreen.iY - velocityY * h / (max_wh * 6));
	            }
	            else
	            {
	            	cPointScreen.iY = (int)(cPointScreen.iY + velocityY * h / (max_wh * 4));
	            }
            }
			
			KGEOCOORD cPointCoord = new KGEOCOORD();
			r = MapCore.ScreenPointToCoord(cPointScreen, cPointCoord);

			KLatLng coord = new KLatLng();
			coord.latitude = cPointCoord.lLatitude / (3600 * 1024d);
			coord.longitude = cPointCoord.lLongitude / (3600 * 1024d);
			m_render.ClearMovePoint();
			
			// A ScreenPointToCoord result of 2 selects the shorter FLING_BEYOND_DELAY.
			if (r == 2)
			{
				animate(KCameraUpdateFactory.changeLatLng(coord), FLING_BEYOND_DELAY);
			}
			else
			{
				animate(KCameraUpdateFactory.changeLatLng(coord), FLING_DELAY);
			}
		}

		return true;
	}
}
