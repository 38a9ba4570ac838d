/*
 * Converts stick offsets from the Rudder view into 0..255 channel values in FlyData.rudderData,
 * centred on 128. The right stick fills slots 1 and 2 linearly. The left stick fills slots 3 and
 * 4, with a dead zone on its horizontal axis.
 */
package com.ralretia.gddrone.listeners;

import android.util.Log;

import com.ralretia.gddrone.model.FlyData;
import com.ralretia.gddrone.views.Rudder;

public class RudderListenerImp implements Rudder.RudderListener
{
	private static final String TAG = "RudderListenerImp";
	
	/**
	 * 超出margin开始执行
	 */
	private int margin = 28;
	/**
	 * Span left after the dead zone, 128 - 28 = 100, used to stretch the remaining travel back to
	 * a full 128.
	 */
	private float validRange = 128 - margin;

	@Override
	public void onRightRocker( int stickDx, int stickDy, int stickRadius )
	{
		// Deflection is the offset as a fraction of the radius times 128; full deflection gives
		// 256, clamped to 255. A zero stickRadius throws ArithmeticException from the integer
		// division.
		int x = FlyData.MIDDLE + getMaxSpeed() * stickDx / stickRadius;
		int y = FlyData.MIDDLE - getMaxSpeed() * stickDy / stickRadius;
		if( x < 0 )
		{
			x = 0;
		}
		if( x > 255 )
		{
			x = 255;
		}
		if( y < 0 )
		{
			y = 0;
		}
		if( y > 255 )
		{
			y = 255;
		}
		FlyData.rudderData[ 1 ] = x;
		FlyData.rudderData[ 2 ] = y;
	}

	@Override
	public void onLeftRocker( int stickDx, int stickDy, int stickRadius )
	{

		int x = getMaxSpeed() * stickDx / stickRadius;
		int mX = 0;
		// Offsets within ±28 count as centred. Beyond that, (x - 28) * 128 / 100 rescales them;
		// for example, x = 78 gives 50*128/100 = 64, so realX = 192, and x = 128 gives 128.
		if( x <= margin && x >= -margin )
		{
			mX = 0;
		}
		else if( x > margin )
		{
			mX = (int) ( ( x - margin ) * 128 / validRange );
		}
		else
		{
			mX = (int) ( ( x + margin ) * 128 / validRange );
		}

		int realX = FlyData.MIDDLE + mX;
		// The vertical axis has no dead zone and is inverted, so pushing up (negative dy) raises
		// the value.
		int realY = FlyData.MIDDLE - FlyData.MIDDLE * stickDy / stickRadius;
		if( realX < 0 )
		{
			realX = 0;
		}
		if( realX > 255 )
		{
			realX = 255;
		}
		if( realY < 0 )
		{
			realY = 0;
		}
		if( realY > 255 )
		{
			realY = 255;
		}
		Log.e( TAG, "onLeftRocker: " + " x=" + realX + " y=" + realY );
		FlyData.rudderData[ 3 ] = realY >= 255 ? 255 : realY;
		FlyData.rudderData[ 4 ] = realX;
	}

	private int getMaxSpeed()
	{
		return 128;
	}

}
