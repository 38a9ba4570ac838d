/*
 * Keeps at most one pending MP4 path in a static list. Adding a path replaces any held path, and
 * null is ignored. Taking reads the path without removing it and returns null when the list is
 * empty.
 */
package com.ralretia.gddrone.model;

import java.util.ArrayList;
import java.util.List;

public class Mp4Queue
{
	public static List<String> mp4Queue = new ArrayList<String>();
	
	private final static int MAX = 1;
	
	public static void putToMp4Queue(String path)
	{
		if(path == null)
		{
			return;
		}
		if(mp4Queue.size() == MAX)
		{
			mp4Queue.remove(0);
		}
		mp4Queue.add(path);
	}

	public static String takeFromMp4Queue()
	{
		if(mp4Queue.size() == 0)
		{
			return null;
		}
		// Peek only; the path stays until it is replaced or clear is called.
		return mp4Queue.get(0);
	}
	
	public static int size()
	{
		return mp4Queue.size();
	}
	
	public static void clear()
	{
		mp4Queue.clear();
	}
	
}
