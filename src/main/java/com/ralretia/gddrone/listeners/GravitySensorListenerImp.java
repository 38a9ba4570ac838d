/*
 * Turns tilt readings into stick input while rocker control is on. Each event writes
 * FlyData.rudderData slots 1 and 2, the same slots RudderListenerImp's right rocker writes. It
 * also moves the drawn knob of one Rudder stick, keeping that knob inside a circle around the
 * stick's centre.
 */
package com.ralretia.gddrone.listeners;

import com.ralretia.gddrone.MainActivity;
import com.ralretia.gddrone.TachApplication;
import com.ralretia.gddrone.common.GravitySensor;
import com.ralretia.gddrone.common.utils.MathUtils;
import com.ralretia.gddrone.model.FlyData;
import com.ralretia.gddrone.views.Rudder;

public class GravitySensorListenerImp implements GravitySensor.GravitySensorListener
{
	private static final String TAG = "GravitySensorListenerImp";
	int screenHeight;
	int screenWidth;
	private TachApplication tachApp;

	public GravitySensorListenerImp( int screenWidth, int screenHeight )
	{
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		tachApp = TachApplication.getInstance();
	}

	@Override
	public void onSensorEvent( int x, int y )
	{
		if( MainActivity.isRockerCtrlOn )
		{
			// A reading of 60 maps to a full 128-step deflection, and integer division truncates
			// toward zero; for example, x = 30 gives 64, so rockerX = 128 + 64 = 192.
			int scaledX = 128 * x / 60;
			int scaledY = 128 * y / 60;

			int rockerX = FlyData.MIDDLE + scaledX;
			// The Y reading is subtracted, so a positive y lowers the value; readings past ±60
			// overshoot and are clamped below.
			int rockerY = FlyData.MIDDLE - scaledY;

			// Clamped to 0..255 so the later byte cast in FlyData.getFlyCtrlData keeps the value
			// intact.
			if( rockerX < 0 )
			{
				rockerX = 0;
			}
			if( rockerX > 255 )
			{
				rockerX = 255;
			}
			if( rockerY < 0 )
			{
				rockerY = 0;
			}
			if( rockerY > 255 )
			{
				rockerY = 255;
			}

			FlyData.rudderData[ 1 ] = rockerX;
			FlyData.rudderData[ 2 ] = rockerY;

			// The data slots are the same either way; only which knob is drawn moving depends on
			// isRight(): true moves the left knob, false the right.
			if( tachApp.isRight() )
			{
				// The offset is 125 px per 60 units on a 960 px-wide reference, scaled to the real
				// width; for width 1920 and x = 30: 125*30*1920/960/60 = 125 px. Y is scaled by
				// width too, and is added here while the data value above subtracts it.
				x = Rudder.sLeftCenterPosition.x + 125 * x * screenWidth / 960 / 60;
				y = Rudder.sLeftCenterPosition.y + 125 * y * screenWidth / 960 / 60;

				float length = MathUtils.getLength( Rudder.sLeftCenterPosition.x,
					Rudder.sLeftCenterPosition.y,
					x,
					y );

				// Beyond a radius of 115 px per 960 of width, the knob is placed at the border
				// point that getBorderPoint returns; inside the radius, the existing point is
				// updated in place.
				if( length > 115 * screenWidth / 960 )
				{
					Rudder.sLeftRockerPosition = MathUtils.getBorderPoint( x,
						y,
						Rudder.sLeftCenterPosition.x,
						Rudder.sLeftCenterPosition.y,
						115 * screenWidth / 960 );
				}
				else
				{
					Rudder.sLeftRockerPosition.x = x;
					Rudder.sLeftRockerPosition.y = y;
				}
			}
			else
			{
				x = Rudder.sRightCenterPosition.x + 125 * x * screenWidth / 960 / 60;
				y = Rudder.sRightCenterPosition.y + 125 * y * screenWidth / 960 / 60;

				float length = MathUtils.getLength( Rudder.sRightCenterPosition.x,
					Rudder.sRightCenterPosition.y,
					x,
					y );

				if( length > 115 * screenWidth / 960 )
				{
					Rudder.sRightRockerPosition = MathUtils.getBorderPoint( x,
						y,
						Rudder.sRightCenterPosition.x,
						Rudder.sRightCenterPosition.y,
						115 * screenWidth / 960 );
				}
				else
				{
					Rudder.sRightRockerPosition.x = x;
					Rudder.sRightRockerPosition.y = y;
				}
			}
		}
	}

}
