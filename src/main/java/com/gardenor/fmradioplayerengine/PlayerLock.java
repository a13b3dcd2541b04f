/*
 * Empty class; the service synchronizes on a shared static instance of it.
 */
package com.gardenor.fmradioplayerengine;

class PlayerLock 
{
}
