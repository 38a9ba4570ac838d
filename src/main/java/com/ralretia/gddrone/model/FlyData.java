/*
 * Holds stick, trim and flag state in static fields and packs it into an 11-byte serial frame: a
 * 0xcc header, eight payload bytes, a checksum and a 0x33 trailer. Listeners write rudderData
 * slots 1 to 4, and the flag methods toggle bits of rudderData[0]. getFlyCtrlData copies all of it
 * into the shared mSerialData array and returns that same array on every call. It writes neither
 * byte 0 nor byte 10, so init must run first, directly or through the constructor.
 */
package com.ralretia.gddrone.model;

import android.util.Log;

/**
 * 转换为串口数据类
 */
public class FlyData
{

	public static int yawTrim_Landscape = 64;

	public static int rollTrim_Landscape = 64;

	public static int MAX = 256;

	public static int MIDDLE = FlyData.MAX / 2;

	/**
	 * Slot 0 is the flag byte; slots 1 to 4 are stick channels centred on MIDDLE (128).
	 */
	public static int[] rudderData = new int[ 5 ];
	public static byte[] mSerialData = new byte[ 11 ];

	public static int pitchTrim_Portrait = 64;

	/**
	 * 判断是否在触屏按下状态
	 */
	public static boolean isTouched = false;

	public FlyData()
	{
		init();
	};

	public static void init()
	{
		rudderData[ 1 ] = MIDDLE;
		rudderData[ 2 ] = MIDDLE;
		rudderData[ 3 ] = MIDDLE;
		rudderData[ 4 ] = MIDDLE;
		yawTrim_Landscape = 64;
		rollTrim_Landscape = 64;
		pitchTrim_Portrait = 64;

		mSerialData[ 0 ] = (byte) 0xcc;
		mSerialData[ 1 ] = (byte) 0x00;
		mSerialData[ 2 ] = (byte) 0X00;
		mSerialData[ 3 ] = (byte) 0x00;
		mSerialData[ 4 ] = (byte) 0x00;
		mSerialData[ 5 ] = (byte) 0x00;
		mSerialData[ 6 ] = (byte) 0x00;
		mSerialData[ 7 ] = (byte) 0x00;
		mSerialData[ 8 ] = (byte) 0x00;

		mSerialData[ 9 ] = checkSum( mSerialData );

		mSerialData[ 10 ] = (byte) 0x33;
	}

	private static byte checkSum( byte[] data )
	{
		int checkSum = 0;
		// Sums bytes 1..8, skipping the header, the checksum slot and the trailer. Signed bytes
		// add as negatives, but the low 8 bits match an unsigned sum; an all-zero payload gives ~0
		// & 0xff = 0xff.
		for( int i = 1; i < data.length - 2; i++ )
		{
			checkSum += data[ i ];
		}

		return (byte) ( ~checkSum & 0xff );
	}

	/**
	 * 发送新的指令
	 */
	public static byte[] getFlyCtrlData()
	{
		// Slot 3 values under 25 are sent as 0.
		if( rudderData[ 3 ] < 25 )
		{
			mSerialData[ 1 ] = 0;
		}
		else
		{
			mSerialData[ 1 ] = (byte) rudderData[ 3 ];
		}
		mSerialData[ 2 ] = (byte) rudderData[ 4 ];
		mSerialData[ 3 ] = (byte) yawTrim_Landscape;
		mSerialData[ 4 ] = (byte) rudderData[ 2 ];
		mSerialData[ 5 ] = (byte) rudderData[ 1 ];
		mSerialData[ 6 ] = (byte) pitchTrim_Portrait;
		mSerialData[ 7 ] = (byte) rollTrim_Landscape;
		mSerialData[ 8 ] = (byte) rudderData[ 0 ];
		mSerialData[ 9 ] = checkSum( mSerialData );
		Log.e( "send: ", byteToHex( mSerialData ) );
		return mSerialData;
	}

	/**
	 * Overwrites the whole flag byte, clearing every other bit as well; cancelFixedHeightMode
	 * likewise replaces it with 4 (bit 2 only).
	 */
	public void setFixedHeightMode()
	{
		rudderData[ 0 ] = 0;
	}

	public void cancelFixedHeightMode()
	{
		rudderData[ 0 ] = 4;
	}

	public void setFlyScram()
	{
		setFlyBit( 4 );
	}

	public void clearFlyScram()
	{
		clearFlyBit( 4 );
	};

	public static void setLandingOrTakeoff()
	{
		setFlyBit( 3 );
	}

	public static void clearLandingOrTakeoff()
	{
		clearFlyBit( 3 );
	}

	public static void setHeadless()
	{
		setFlyBit( 5 );
	}

	public static void clearHeadless()
	{
		clearFlyBit( 5 );
	}

	/**
	 * Uses bit 4, the same bit as setFlyScram, so each of the two sets and clears the other.
	 */
	public static void setTurnback()
	{
		setFlyBit( 4 );
	}

	public static void clearTurnback()
	{
		clearFlyBit( 4 );
	}

	public static void calibration()
	{
		setFlyBit( 0 );
	}

	public static void clearCalibration()
	{
		clearFlyBit( 0 );
	}

	/**
	 * Bits 7..6 encode speed: 00 low, 01 middle, 10 high.
	 */
	public static void setSpeedLow()
	{
		clearFlyBit( 6 );
		clearFlyBit( 7 );
	}

	public static void setSpeedMiddle()
	{
		setFlyBit( 6 );
		clearFlyBit( 7 );
	}

	public static void setSpeedHigh()
	{
		clearFlyBit( 6 );
		setFlyBit( 7 );
	}

	public static void setFlyBit( int bit )
	{
		rudderData[ 0 ] |= 1 << bit;
	}

	public static void clearFlyBit( int bit )
	{
		rudderData[ 0 ] &= ~( 1 << bit );
	}

	public static String byteToHex( byte[] b )
	{
		StringBuffer sb = new StringBuffer();
		for( byte temp : b )
		{
			// Masking with 0xFF prints negative bytes as two hex digits, for example 0xcc as "cc"
			// rather than a sign-extended value.
			sb.append( String.format( "%02x", temp & 0xFF ) + " " );
		}
		return sb.toString();

	}
}
