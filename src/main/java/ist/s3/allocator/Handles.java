package ist.s3.allocator;

import iceTea.lang.Array;
import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

import icetea.os.Monitor;

import ist.s3.threads.S3Scheduler;

/**
 * Maps small integer handles to object addresses in an int array. Slot 0 is kept empty, so handle
 * 0 always means no object.
 */
public class Handles extends iceTea.lang.Object
{

   private int free;



   private int pinnedObjects;

   public Handles(int size)
   {
      pinnedObjects =  IceteaRuntimeSupport.allocateArray(size,4);
      
      //Aucun objet à la position zero
      Memories.intMemory[pinnedObjects+0>>2] = 0;
      free = 1;
   }

   @Override
   public void dispose()
   {
      if (pinnedObjects!=0)
    	  IceteaRuntimeSupport.free(pinnedObjects);
   }

   /*
    * On protégé l'objet  pour éviter qu'il soit delocalisé par le GC. 
    * L'objet recoi un identifiant qui peut etre utilisé avec la méthode getPinnedObject pour récupérer l'objet.
    * Attention, cette protection n'induit pas que la VM ne puisse pas effectuer 
    * une copie de l'objet, il faudra donc modifier les pointeurs sur l'objet le cas échéant.
    */
   public int pinObject(int obj)
   {
      if (obj == 0)
         return 0;
      
      Monitor monitor = S3Scheduler.monitorHandles;
      monitor.enter();
      try
      {
         int length = Memories.intMemory[pinnedObjects-4>>2];

         // The array is grown before the store, by doubling it, so its last slot is never filled
         // at the old size. For example, with length 8 and free at 7, the array becomes 16 slots.
         if (free== length-1)
         {
            int oldArray= pinnedObjects;
            int newArray= IceteaRuntimeSupport.allocateArray(length*2,4);
            Array.copy32Bits(oldArray, 0, newArray, 0, length);
            IceteaRuntimeSupport.free(oldArray);
            pinnedObjects=newArray;
         }
         int result = free;

         // After the store, the next zero slot is searched forward from the filled slot, then from
         // 1. For example, free 4 in a length of 8 scans slots 5 to 7, then 1 to 3.
         Memories.intMemory[pinnedObjects+free*4>>2] = obj;

         //On cherche l'emplacement suivant
         for (int i = free+1,stop = Memories.intMemory[pinnedObjects-4>>2]; i < stop; i++)
         {
            if(Memories.intMemory[pinnedObjects+i*4>>2] == 0)
            {
               free = i;
               return result;
            }
         }
         for (int i = 1,stop = free; i < stop; i++)
         {
            if(Memories.intMemory[pinnedObjects+i*4>>2] == 0)
            {
               free = i;
               return result;
            }
         }
         return result;
      }
      finally
      {
         monitor.exit();
      }
   }


   /*
    * L'objet est libéré, la valeur retournée n'est plus valable.
    */
   public void releasePinnedObject(int handle)
   {
      if (handle == 0)
         return;

      Monitor monitor = S3Scheduler.monitorHandles;
      monitor.enter();
      try
      {
         Memories.intMemory[pinnedObjects+handle*4>>2]=0;
         // The released handle is the next one pinObject hands out.
         free=handle;
      }
      finally
      {
         monitor.exit();
      }
   }

   public void releaseAllPinnedObject()
   {
      Monitor monitor = S3Scheduler.monitorHandles;
      monitor.enter();
      try
      {
         int pinnedObjects=this.pinnedObjects;
         // Clears slots from the top down to 1. The array keeps its current size.
         for (int i = Memories.intMemory[pinnedObjects-4>>2]; --i>=1;)
            Memories.intMemory[pinnedObjects+i*4>>2]=0;
         free=1;
      }
      finally
      {
         monitor.exit();
      }
   }

   /*
    * Pour connaitre l'objet associé à un identifiant retourné par la méthode pinObject. 
    * Attention, la  VM peut effectué n'importe quand un GC ce qui aura pour conséquence d'invalider 
    * l'adresse de l'objet.
    */
   public int getPinnedObject(int handle)
   {
      Monitor monitor = S3Scheduler.monitorHandles;
      monitor.enter();
      try
      {
         return Memories.intMemory[pinnedObjects+handle*4>>2];
      }
      finally
      {
         monitor.exit();
      }
   }

   public void freeObject(int obj)
   {
      if (obj == 0)
         return;

      Monitor monitor = S3Scheduler.monitorHandles;
      monitor.enter();
      try
      {
         int pinnedObjects=this.pinnedObjects;
         // Scans from the highest slot down and clears only the first match, so an object pinned
         // twice keeps its lower handle.
         for (int i = Memories.intMemory[pinnedObjects-4>>2]; --i>=1;)
         {
            if (Memories.intMemory[pinnedObjects+i*4>>2] == obj)
            {
               Memories.intMemory[pinnedObjects+i*4>>2]=0;
               free=i;
               return;
            }
         }
      }
      finally
      {
         monitor.exit();
      }
   }


   public void flipPinnedObjects(Allocator gc)
   {
      int pinned=pinnedObjects;
      // Every slot from 1 up, empty ones included, is replaced by the address gc.copy returns, so
      // a handle still reaches its object after a copy.
      for (int i=Memories.intMemory[pinned-4>>2]; --i>=1;)
      {
         int obj = Memories.intMemory[pinned+i*4>>2];
         Memories.intMemory[pinned+i*4>>2]=gc.copy(obj);
      }
   }

}
