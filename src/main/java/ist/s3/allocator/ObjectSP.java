/*
 * ObjectSP lays a 72-byte header over raw memory at an object address and reads or writes each
 * field through Memories, using the OFFSET_ constants. init fills the header when an object is
 * created, recording its size, class, a running id, creation time, creating thread and owner
 * module. The remaining static methods read or change single fields, such as the immortal and
 * immutable markers, the transaction index, the AOP stub chain, the attach id and the owner.
 * i2j_clinitCall must run before init, since it resets the id counter and sets the start time that
 * creation dates are measured from.
 */
package ist.s3.allocator;

import iceTea.lang.Memories;
import iceTea.lang.Struct;

import icetea.os.OSSupport;

import ist.s3.S3;
import ist.s3.kf.Module;
import ist.s3.load.Type;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

public class ObjectSP extends Struct
{
   public static final int INTERN_STRING_ID=0;
   public static final int INITIAL_IMMUTABLE_BLOCK=0;
   /**
    * Sign bit of immutableUID: setImmutable always ORs it in, so any negative immutableUID means
    * immutable, and the exact value (block 0, uid 0) marks an intern string.
    */
   public static final int SET_IMMUTABLE=Integer.MIN_VALUE;

   /**
    * Field offsets in bytes from the header start; int fields are read through
    * intMemory[address>>2], so those offsets must stay multiples of 4.
    */
   public static final int OFFSET_simulatedSize=68;
   public static final int OFFSET_createThreadName=64;
   /**
    * createMethodIp is a long written with setLong, so it takes bytes 56 to 63.
    */
   public static final int OFFSET_createMethodIp=56;
   public static final int OFFSET_creationDate=52;
   public static long startDate;
   public static final int OFFSET_id=48;
   public static int LastId=0;
   public static final int OFFSET_ownerIndex=44;
   /**
    * osgiAttachId and flags are single bytes at 43 and 42, and immutableBlock is a short at 40,
    * which together fill one 4-byte word.
    */
   public static final int OFFSET_osgiAttachId=43;
   public static final int OFFSET_flags=42;
   public static final int OFFSET_immutableBlock=40;
   public static final int OFFSET_immutableUID=36;
   public static final int OFFSET_indexInTransaction=32;
   public static final int OFFSET_nextAOPStub=28;
   public static final int OFFSET_aopStub=24;
   public static final int OFFSET_immortalUID=20;
   public static final int OFFSET_allocaNext=16;
   public static final int OFFSET_deadException=12;
   public static final int OFFSET_hashcode=8;
   public static final int OFFSET_clazz=4;
   public static final int OFFSET_size=0;
   protected static final int FLAG_RESERVED_A = 1 << 7; //128
   private static final int FLAG_OBJECT_INIT_INVOKED=1; //1

   public static final int DEAD_SERVICE = -1;
   public static final int MARKED_IMMORTAL = 1;
   public static final int NOT_IMMORTAL = 0;

   /**
    * Same values as OFFSET_hashcode, OFFSET_clazz and OFFSET_size.
    */
   public static final int HASHCODE_OFFSET=8;
   public static final int CLASS_OFFSET=4;
   public static final int SIZE_OFFSET=0;
   /**
    * Header size: the last field, simulatedSize, starts at 68 and is 4 bytes wide.
    */
   public static final int STRUCT_sizeOf = 72;

   public ObjectSP(int address)
   {
      super(address);
   }

   /**
    * The hashcode starts as the object's own address, and ids start at 1 because LastId is
    * pre-incremented after being reset to 0. creationDate is the time since startDate cut to an
    * int, and the thread name is stored as its symbol index, which is why the String can be
    * disposed at the end.
    */
   public static void init(int objSP, int size, int clazz)
   {
      Memories.intMemory[objSP+OFFSET_size>>2]=size;
      Memories.intMemory[objSP+OFFSET_clazz>>2]=clazz;
      Memories.intMemory[objSP+OFFSET_hashcode>>2]=objSP;
      Memories.intMemory[objSP+OFFSET_immortalUID>>2]=NOT_IMMORTAL;
      Memories.intMemory[objSP+OFFSET_immutableUID>>2]=0;
      Memories.intMemory[objSP+OFFSET_id>>2]=++LastId;
      Interpretor thread = S3Scheduler.currentThread();
      iceTea.lang.String name = thread.getName();
      Memories.intMemory[objSP+OFFSET_creationDate>>2]=(int)(OSSupport.currentTime()-startDate);
      Memories.intMemory[objSP+OFFSET_createThreadName>>2]=S3.INSTANCE.symbols.getStringIndex(name);
      Memories.setLong(objSP+OFFSET_createMethodIp,thread.ip);
      Memories.intMemory[objSP+OFFSET_ownerIndex>>2]=thread.getCurrentContextOwner().getIndex();
      Memories.intMemory[objSP+OFFSET_simulatedSize>>2]=0;
      name.dispose();
   }

   public static void setObjectInitInvoked(int objSP)
   {
      int flagsAddress;
      // flagsAddress is assigned inside the argument list; the current flags byte is read and bit
      // 0 ORed into it, so other flag bits are kept.
      Memories.setBitwiseOrByte(flagsAddress=objSP+OFFSET_flags, Memories.byteMemory[flagsAddress], (byte) ObjectSP.FLAG_OBJECT_INIT_INVOKED);
   }

   public static boolean isObjectInitInvoked(int objSP)
   {
      return (Memories.byteMemory[objSP+OFFSET_flags] & ObjectSP.FLAG_OBJECT_INIT_INVOKED) != 0;
   }


   public static boolean isImmortal(int object)
   {
      // A zero address counts as not immortal; any value other than NOT_IMMORTAL counts as
      // immortal.
      return object != 0 && Memories.intMemory[object+OFFSET_immortalUID>>2] != ObjectSP.NOT_IMMORTAL;
   }

   public static void setImmortal(int object)
   {

      Memories.intMemory[object+OFFSET_immortalUID>>2] = ObjectSP.MARKED_IMMORTAL;
      if (EventLogger.LogMemoryAllocation)
      {
         EventLogger.markImmortal(object);
      }
   }

   public static int setImmutable(int ptr, int blockId, int uid)
   {
      return setImmutable__List_s3_allocator_ObjectSP_2II(ptr, blockId, uid);
   }

   /**
    * Marks the object immortal first, then packs block and uid. Example: blockId 3, uid 0x12345
    * gives (3<<16) | 0x2345 | SET_IMMUTABLE = 0x80032345; the uid is cut to its low 16 bits.
    */
   public static int setImmutable__List_s3_allocator_ObjectSP_2II(int object, int blockId, int uid)
   {
      //une fois immutable, un object est immortel
      if (!isImmortal(object))
         Memories.intMemory[object+OFFSET_immortalUID>>2] = ObjectSP.MARKED_IMMORTAL;

      final int id = (blockId<<16|(uid&0xFFFF)|SET_IMMUTABLE);
      Memories.intMemory[object+OFFSET_immutableUID>>2]=(id);

      return id;
   }

   public static boolean isImmutable(int ptr)
   {
      return isImmutable__List_s3_allocator_ObjectSP_2(ptr);
   }

   public static boolean isImmutable__List_s3_allocator_ObjectSP_2(int object)
   {
      // Negative means the sign bit set by setImmutable is present; a zero address returns false.
      return object != 0 && Memories.intMemory[object+OFFSET_immutableUID>>2] < 0;
   }

   public static int getImmutableBlockID(int ptr)
   {
      int id = Memories.intMemory[ptr+OFFSET_immutableUID>>2];
      // Clears the sign bit before shifting, so 0x80032345 gives 0x00032345 >> 16 = 3 rather than
      // a negative block.
      return (id&Integer.MAX_VALUE)>>16;
   }

   public static int getImmutableIndexInBlock(int ptr)
   {
      int id = Memories.intMemory[ptr+OFFSET_immutableUID>>2];
      // For 0x80032345 this returns 0x2345.
      return (id&0xFFFF);
   }

   public static int getImmutableUID(int ptr)
   {
      return Memories.intMemory[ptr+OFFSET_immutableUID>>2];
   }

   public static boolean isInternString(int ptr)
   {
      return isInternString__List_s3_allocator_ObjectSP_2(ptr);
   }

   public static boolean isInternString__List_s3_allocator_ObjectSP_2(int obj)
   {
      // True only when block and uid are both 0, matching INITIAL_IMMUTABLE_BLOCK and
      // INTERN_STRING_ID.
      return Memories.intMemory[obj+OFFSET_immutableUID>>2]==SET_IMMUTABLE;
   }



   public static final int getAOPStub(int obj,int typeID)
   {
      // Walks the object's stub list through each stub's nextAOPStub field. For each stub it
      // climbs that stub's type and superclasses, returning the first stub whose type or an
      // ancestor has typeID, or 0 if none matches.
      for(int aopStub=Memories.intMemory[obj+OFFSET_aopStub>>2];aopStub!=0;aopStub=Memories.intMemory[aopStub+OFFSET_nextAOPStub>>2])
      {
         for(Type aopStubType=NativeInterface.getTypeFromIdOrNull(Memories.intMemory[aopStub+OFFSET_clazz>>2]);aopStubType!=null;aopStubType=aopStubType.superclass)
         {
            if (aopStubType.id==typeID)
               return aopStub;
         }
      }
      return 0;
   }


   /**
    * Transaction index encoding: negative for a copy, positive for an original registered at an
    * index, and zero for an original that has no index.
    */
   public static final boolean isCopyObject(int obj)
   {
      return Memories.intMemory[obj+OFFSET_indexInTransaction>>2]<0;
   }

   public static final boolean isCopiedObject(int obj)
   {
      return Memories.intMemory[obj+OFFSET_indexInTransaction>>2]>0;
   }

   public static final boolean isOriginalObject(int obj)
   {
      // Unlike isCopiedObject, this also accepts zero, meaning not part of any transaction.
      return Memories.intMemory[obj+OFFSET_indexInTransaction>>2]>= 0;
   }

   /**
    * Undoes the sign and the +1 offset. Example: setIndexForCopy(obj, 4) stores -5, giving 5 and
    * then 4; a stored 0 returns -1.
    */
   public static final int getIndexInTransactionContext(int obj)
   {
      if (Memories.intMemory[obj+OFFSET_indexInTransaction>>2]==0)
         return -1;

      int index;
      if (Memories.intMemory[obj+OFFSET_indexInTransaction>>2]<0)
         index=0-Memories.intMemory[obj+OFFSET_indexInTransaction>>2];
      else
         index=Memories.intMemory[obj+OFFSET_indexInTransaction>>2];

      return index-1;
   }


   public static final void setIndexForCopy(int obj,int index)
   {
      // The +1 keeps index 0 apart from the zero meaning no index; for example, index 0 is stored
      // as -1 for a copy and as 1 for an original.
      Memories.intMemory[obj+OFFSET_indexInTransaction>>2]=0-(index+1);
   }

   public static final void setIndexForOriginalObject(int obj,int index)
   {
      Memories.intMemory[obj+OFFSET_indexInTransaction>>2]=index+1;
   }

   public static final void resetIndexForOriginalObject(int obj)
   {
      Memories.intMemory[obj+OFFSET_indexInTransaction>>2]=0;
   }

   public static boolean setAttachId(int obj, int attachId)
   {
      // Only 0 to 255 fits the byte field. Example: 300 & 0xFF = 44, which differs from 300, so
      // the call returns false and writes nothing.
      int internId= attachId&0xFF;
      if(internId!=attachId)
         return false;

      Memories.byteMemory[obj+ OFFSET_osgiAttachId]=(byte)internId;

      return true;
   }

   public static int getAttachId(int obj)
   {
      // The mask undoes byte sign extension, so a stored 200 reads back as 200 rather than -56.
      return Memories.byteMemory[obj+ OFFSET_osgiAttachId]&0xFF;
   }

   public static void markDeadService(int object)
   {
      Memories.intMemory[object+OFFSET_deadException>>2] = ObjectSP.DEAD_SERVICE;
   }

   public static boolean isDeadService(int object)
   {
      return Memories.intMemory[object+OFFSET_deadException>>2] == ObjectSP.DEAD_SERVICE;
   }

   /**
    * Compares the layout, identity and transaction fields. It skips deadException, the attach id,
    * owner, id, creation data and simulatedSize.
    */
   public static final boolean sameHeader(int source, int target)
   {
      if (Memories.intMemory[source+OFFSET_size>>2] != Memories.intMemory[target+OFFSET_size>>2])
         return false;

      if (Memories.intMemory[source+OFFSET_clazz>>2]!=Memories.intMemory[target+OFFSET_clazz>>2])
         return false;   

      if (Memories.intMemory[source+OFFSET_hashcode>>2]!=Memories.intMemory[target+OFFSET_hashcode>>2])
         return false;   	  

      if (Memories.intMemory[source+OFFSET_allocaNext>>2]!=Memories.intMemory[target+OFFSET_allocaNext>>2])
         return false;   	  

      if (Memories.intMemory[source+OFFSET_immortalUID>>2]!=Memories.intMemory[target+OFFSET_immortalUID>>2])
         return false;   	  

      if (Memories.intMemory[source+OFFSET_immutableUID>>2]!=Memories.intMemory[target+OFFSET_immutableUID>>2])
         return false;

      if (Memories.getShort(source+ObjectSP.OFFSET_immutableBlock)!=Memories.getShort(target+ObjectSP.OFFSET_immutableBlock))
         return false;

      if (Memories.intMemory[source+ OFFSET_aopStub >>2]!=Memories.intMemory[target+ OFFSET_aopStub >>2])
         return false;
      if (Memories.intMemory[source+ OFFSET_nextAOPStub>>2]!=Memories.intMemory[target+ OFFSET_nextAOPStub>>2])
         return false;
      // Also accepts indexes that are negations of each other, so an original holding 3 matches
      // its copy holding -3.
      if (Memories.intMemory[source+ OFFSET_indexInTransaction>>2]!=Memories.intMemory[target+ OFFSET_indexInTransaction>>2]
                                                                               && (Memories.intMemory[source+ OFFSET_indexInTransaction>>2]!=(0-Memories.intMemory[target+OFFSET_indexInTransaction>>2])))
         return false;
      if (Memories.byteMemory[source + OFFSET_flags] != Memories.byteMemory[target + OFFSET_flags])
         return false;

      return true;
   }


   public static void copyData(int source, int target)
   {
      // Saves the target's transaction index and writes it back after the copy, so the target
      // keeps its own copy or original marker.
      int index = Memories.intMemory[target + ObjectSP.OFFSET_indexInTransaction >> 2];
      Allocator.copyData(source, target, true);
      Memories.intMemory[target + ObjectSP.OFFSET_indexInTransaction >> 2] = index;
   }


   public static Module getOwner(int object)
   {
      int ownerIndex=Memories.intMemory[object + ObjectSP.OFFSET_ownerIndex>>2];
      // A -1 written by setOwner(null) is passed to getModuleByIndex unchanged.
      return S3.INSTANCE.getModuleByIndex(ownerIndex);
   }

   public static void setOwner(int object, Module owner)
   {
      if (owner!=null)
         Memories.intMemory[object + ObjectSP.OFFSET_ownerIndex>>2]=owner.getIndex();
      else
         Memories.intMemory[object+ ObjectSP.OFFSET_ownerIndex>>2]=-1;
   }

   public static boolean instanceOf(int object, Type type)
   {
      // A zero address is never an instance of any type.
      if (object!=0)
      {
         Type objectType=NativeInterface.getTypeFromId(Memories.intMemory[object+ObjectSP.OFFSET_clazz>>2]);
         return objectType.checkcast(type);
      }
      return false;
   }


   /**
    * Must run before any init: it restarts ids at 1 and sets the origin for creationDate.
    */
   public static void i2j_clinitCall()
   {
      LastId=0;
      startDate= OSSupport.currentTime();
   }

   /**
    * Appends every header field in layout order, read from this struct's i2j_startAddress.
    */
   @Override
   public void i2j_toString(StringBuilder sb)
   {
      sb.append("size=");
      sb.append(Memories.intMemory[i2j_startAddress+OFFSET_size>>2]);
      sb.append(",clazz=");
      sb.append(Memories.intMemory[i2j_startAddress+OFFSET_clazz>>2]);
      sb.append(",hashcode=");
      sb.append(Memories.intMemory[i2j_startAddress+OFFSET_hashcode>>2]);
      sb.append(",deadException=");
      sb.append(Memories.intMemory[i2j_startAddress+OFFSET_deadException>>2]);
      sb.append(",allocaNext=");
      sb.append(Memories.intMemory[i2j_startAddress+OFFSET_allocaNext>>2]);
      sb.append(",immortalUID=");
      sb.append(Memories.intMemory[i2j_startAddress+OFFSET_immortalUID>>2]);
      sb.append(",aopStub=");
      sb.append(Memories.intMemory[i2j_startAddress+OFFSET_aopStub>>2]);
      sb.append(",nextAOPStub=");
      sb.append(Memories.intMemory[i2j_startAddress+OFFSET_nextAOPStub>>2]);
      sb.append(",indexInTransaction=");
      sb.append(Memories.intMemory[i2j_startAddress+OFFSET_indexInTransaction>>2]);
      sb.append(",immutableUID=");
      sb.append(Memories.intMemory[i2j_startAddress+OFFSET_immutableUID>>2]);
      sb.append(",immutableBlock=");
      sb.append(Memories.getShort(i2j_startAddress+OFFSET_immutableBlock));
      sb.append(",flags=");
      sb.append(Memories.byteMemory[i2j_startAddress+OFFSET_flags]);
      sb.append(",osgiAttachId=");
      sb.append(Memories.byteMemory[i2j_startAddress+OFFSET_osgiAttachId]);
      sb.append(",ownerIndex=");
      sb.append(Memories.intMemory[i2j_startAddress+OFFSET_ownerIndex>>2]);
      sb.append(",id=");
      sb.append(Memories.intMemory[i2j_startAddress+OFFSET_id>>2]);
      sb.append(",creationDate=");
      sb.append(Memories.intMemory[i2j_startAddress+OFFSET_creationDate>>2]);
      sb.append(",createMethodIp=");
      sb.append(Memories.getLong(i2j_startAddress+OFFSET_createMethodIp));
      sb.append(",createThreadName=");
      sb.append(Memories.intMemory[i2j_startAddress+OFFSET_createThreadName>>2]);
      sb.append(",simulatedSize=");
      sb.append(Memories.intMemory[i2j_startAddress+OFFSET_simulatedSize>>2]);
   }


}
