package com.MineRio.softInput;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogTouchListener implements View.OnTouchListener
{
	static final int MAX_DURATION = 500;
	Map<Integer, Touch> mapTouch = new HashMap<Integer, Touch>();

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		List<Touch> touchList = new ArrayList<Touch>();
		Touch touch = null;
		int pointerCount = event.getPointerCount();

		for ( int i = 0; i < pointerCount; i++ ) {
			int fingerId = event.getPointerId(i );

			// A finger's touch is kept between events, for its start time, taps and last position.
			touch = mapTouch.containsKey( fingerId ) ? mapTouch.get( fingerId ) : new Touch();
			touch.pointerIndex = i;
			touch.fingerId = fingerId;

			// Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
			// match their cases. Only the pointer at the action index went down or up; the others
			// are taken as moves.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			if ( ( action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP ) && i != event.getActionIndex() )
				action = MotionEvent.ACTION_MOVE;
			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					touch.position.x = event.getX( i );
					touch.position.y = event.getY( i );
					touch.phase = TouchPhase.Began;
					touch.startTime = System.currentTimeMillis();
					touch.clickCount += 1;
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					long endTime = System.currentTimeMillis();
					long duration = endTime - touch.startTime;
					touch.duration += duration;
					touch.position.x = event.getX( i );
					touch.position.y = event.getY( i );
					touch.phase = TouchPhase.Ended;

					// in case the duration was longer than half a second we
					// will reset it
					if ( touch.duration > MAX_DURATION ) {
						touch.clickCount = 1;
						// since we've reset it we want to make sure this frame
						// shows that it happened
						touch.duration = duration;
					}

					break;

				case MotionEvent.ACTION_MOVE:
					PointF pointerLocation = new PointF( event.getX( i ), event.getY( i ) );
					if ( touch.position.equals( pointerLocation ) ) {
						touch.phase = TouchPhase.Stationary;
					} else {
						touch.phase = TouchPhase.Moved;
						touch.position = pointerLocation;
					}

					break;

				case MotionEvent.ACTION_CANCEL:
					touch.phase = TouchPhase.Canceled;
					touch.position.x = event.getX( i );
					touch.position.y = event.getY( i );
					break;
			}

			touchList.add( touch );
			mapTouch.put( fingerId, touch );
		}

		// Every pointer in the event is sent together as one string.
		KeyboardActivity.instance().onTouch( ListToString( touchList ));
		// Returning true consumes the DOWN, so the MOVE, UP and CANCEL events that follow are
		// delivered here.
		return true;
	}

	/**
	 * Each touch is written as "pointerIndex,fingerId,clickCount,phase,x,y|". For example, one
	 * finger going down at (10.5, 20.0) gives "0,0,1,0,10.5,20.0|".
	 */
	String ListToString(List<Touch> touchList) {
		StringBuilder value = new StringBuilder();
		for (Touch item : touchList) {
			value.append(item.pointerIndex + ",");
			value.append(item.fingerId + ",");
			value.append(item.clickCount + ",");
			value.append(item.phase.getValue() + ",");
			value.append(item.position.x + ",");
			value.append(item.position.y);

			value.append("|");
		}
		return value.toString();
	}

	/**
	 * These numbers go out in the touch string, so the receiver depends on them. Don't renumber
	 * them.
	 */
	public enum TouchPhase {
		Began( 0 ),
		Moved( 1 ),
		Stationary( 2 ),
		Ended( 3 ),
		Canceled( 4 );

		private final int value;

		TouchPhase(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	class Touch {
		int pointerIndex    = 0;
		int fingerId        = 0;

		int clickCount      = 0;
		long startTime;
		long duration;
		TouchPhase phase    = TouchPhase.Began;
		PointF position     = new PointF(-999, -999);


	}
}
