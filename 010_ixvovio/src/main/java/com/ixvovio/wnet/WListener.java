/*
 * Callbacks that hand WData results, notifications and timer events to a client.
 */
package com.ixvovio.wnet;

public
interface WListener
{
   void wAction(WData data);
   void wNotify(WData data,int id);
   void wTimer(int id,Object obj);
}
