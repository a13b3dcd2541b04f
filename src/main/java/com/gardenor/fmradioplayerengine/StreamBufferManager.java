package com.gardenor.fmradioplayerengine;

import java.util.ArrayList;

/**
 * Holds up to five copies of captured buffers. When full, everything queued after the head is
 * dropped and only the head, which a consumer may be writing, and the newest are kept. The
 * capture thread and a consumer share it, so each method holds its lock.
 */
class StreamBufferManager{

final CWFMRadioPlayerService service;
final String TAG;

private ArrayList queue;
private byte[] buffer;

private PlayerLock lock = new PlayerLock();
private final int maxSize;

public StreamBufferManager(CWFMRadioPlayerService service)
{
  this.service = service;
    TAG         = "CWFMRadioPlayerService::CStreamBufferManager";
    maxSize = 5;
    queue = new ArrayList();
    
}

public synchronized int enqueue(byte[] src)
{
	if (queue.size() < maxSize)
	{
		// Copied so the capture thread can refill its one buffer while the copy waits here.
		buffer = src.clone();
		queue .add(buffer);
	}
	else
	{//replace old with new
		queue.subList(1, queue.size()).clear();
		buffer = src.clone();
		queue .add(buffer);
	}
	return 0; 
}


/**
 * Returns the head without removing it. The consumer calls dequeue after using it.
 */
public synchronized byte[] getBuffer()
{
	if (queue.size() > 0)
	{
		return (byte[]) queue.get(0);
	}        
	
	return null;//if null, then check again later.
}

public synchronized int getSize()
{
    if(queue == null) return 0;
    
    return queue.size();
}

public synchronized void dequeue() 
    {    	
	if (queue.size() > 0)
	{
		queue.remove(0);
	}
    }
}
