/*
 * Serves the runtime's resource streams. openResourceNative opens a named entry from a jar, or a
 * file under a directory, and returns an int handle; the other methods read, mark, reset, query or
 * close the stream behind such a handle. A handle packs the loader id in its top 8 bits and a
 * loader-local number from 1 to 0xFFFFFF in the low 24. Each method first checks the top byte
 * against this loader and otherwise returns -1, false or nothing. Streams live in a per-loader
 * map, but every access to it is serialized on one monitor shared by all loaders.
 */
package ist.s3.load;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaStringSupport;

import ist.s3.proc.NativeInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Resource management natives.
 */
public class LoaderI2jNatives
{
    /**
     * Static, so map access in every instance is serialized on the same lock.
     */
    private static final Object resourceMonitor = new Object();
    
    private final Loader loader;
    private final int loaderId;

    /**
     * Last handle handed out; getNewHandle searches forward from it.
     */
    private int currentHandle;
    /**
     * Key 0 stays mapped to null, so 0 is never stored as a live stream, and a handle whose low
     * part is 0 counts as owned yet reads as -1.
     */
    private final Map<Integer, ResourceInputStream> resourceStreams;
    
    // Use this subclass for marking
    private static class ResourceInputStream extends BufferedInputStream
    {
        /**
         * Total byte count of the resource, used for the mark limit.
         */
        private long length;
        
        public ResourceInputStream(InputStream in, long length)
        {
            super(in);
            
            this.length = length;
            
            // Marking at once, with the buffer position still 0, lets reset return to the start of
            // the resource as long as no more than length bytes have been read.
            markFull();
        }
        
        /**
         * pos is the buffer position inherited from BufferedInputStream; length - pos, cast to
         * int, is how many bytes may be read before the mark may be dropped.
         */
        public void markFull()
        {
            super.mark((int) (length - pos));
        }
    }
    
    public LoaderI2jNatives(Loader loader)
    {
        this.loader = loader;
        this.loaderId = loader.loaderId;
        
        resourceStreams = new HashMap<Integer, ResourceInputStream>();
        resourceStreams.put(0, null); // null handle
    }
    
    /**
     * Returns 0 when the entry is missing or cannot be opened. A jar entry's size comes from
     * JarEntry.getSize, a file's from File.length.
     */
    public int openResourceNative(ClasspathEntry entry, int resourceNameAddress)
    {
        String path = IceteaStringSupport.toStringFromBytes(entry.path);
        String name = IceteaStringSupport.toStringFromBytes(resourceNameAddress);
        
        long size = 0L;
        InputStream is;
        
        if(entry.isJar())
        {
            try
            {
                final JarFile jar = new JarFile(path);
                JarEntry jarEntry = jar.getJarEntry(name);
                if(jarEntry == null)
                {
                    jar.close();
                    return 0;
                }
                
                size = jarEntry.getSize();
                try
                {
                    // closing the resource closes its archive
                    is = new FilterInputStream(jar.getInputStream(jarEntry))
                    {
                        @Override
                        public void close() throws IOException
                        {
                            try { super.close(); } finally { jar.close(); }
                        }
                    };
                }
                catch(IOException e)
                {
                    // Closes the archive before rethrowing, so a failed open leaves it closed; the
                    // outer catch turns the error into 0.
                    jar.close();
                    throw e;
                }
            }
            catch(IOException e)
            {
                return 0;
            }
        }
        else
        {
            // The name is joined to the directory with the platform separator.
            String fullName = path + File.separator + name;
            
            try
            {
                File file = new File(fullName);
                is = new FileInputStream(file);
                size = file.length();
            }
            catch(FileNotFoundException e)
            {
                return 0;
            }
        }
        
        int handle;
        synchronized(resourceMonitor)
        {
            handle = getNewHandle();
            resourceStreams.put(handle, new ResourceInputStream(is, size));
        }
        
        // loader id in the high byte, loader-local handle in the low 24 bits
        return (loaderId << 24) | handle;
    }
    
    public int availableResource(int handle)
    {
        // The unsigned shift keeps the top byte positive, so a loader id above 127 still matches.
        // Every method below opens with the same decode: 0x02000005 is loader 2, local handle 5.
        int handleLoaderId = handle >>> 24;
        if(handleLoaderId != loaderId)
            return -1;
        
        int loaderHandle = handle & ~0xFF000000;
        
        synchronized(resourceMonitor)
        {
            InputStream resourceStream = resourceStreams.get(loaderHandle);
            
            try
            {
                // -1 stands both for an unknown handle and for a failed call.
                return resourceStream == null ? -1 : resourceStream.available();
            }
            catch(IOException e)
            {
                return -1;
            }
        }
    }
    
    public boolean ownsResourceHandle(int handle)
    {
        int handleLoaderId = handle >>> 24;
        if(handleLoaderId != loaderId)
            return false;
        
        int loaderHandle = handle & ~0xFF000000;
        
        synchronized(resourceMonitor)
        {
            return resourceStreams.containsKey(loaderHandle);
        }
    }
    
    public int readResource(int handle)
    {
        int handleLoaderId = handle >>> 24;
        if(handleLoaderId != loaderId)
            return -1;
        
        int loaderHandle = handle & ~0xFF000000;
        
        synchronized(resourceMonitor)
        {
            InputStream resourceStream = resourceStreams.get(loaderHandle);
            
            try
            {
                return resourceStream == null ? -1 : resourceStream.read();
            }
            catch(IOException e)
            {
                return -1;
            }
        }
    }
    
    public int readResourceBuffer(int handle, int buffer, int length)
    {
        int handleLoaderId = handle >>> 24;
        if(handleLoaderId != loaderId)
            return -1;
        
        int loaderHandle = handle & ~0xFF000000;
        
        synchronized(resourceMonitor)
        {
            InputStream resourceStream = resourceStreams.get(loaderHandle);
            
            try
            {
                // Reads straight into the shared byte memory starting at offset buffer. The result
                // is the byte count, or -1 at end of stream as InputStream.read defines, or -1 for
                // an unknown handle or an I/O error.
                return resourceStream == null ? -1 : resourceStream.read(Memories.byteMemory, buffer, length);
            }
            catch(IOException e)
            {
                return -1;
            }
        }
    }
    
    public void closeResource(int handle)
    {
        int handleLoaderId = handle >>> 24;
        if(handleLoaderId != loaderId)
            return;
        
        int loaderHandle = handle & ~0xFF000000;
        
        synchronized(resourceMonitor)
        {
            InputStream resourceStream = resourceStreams.get(loaderHandle);
            
            if(resourceStream != null)
            {
                try
                {
                    // A failing close is ignored and the handle is removed anyway, so it can be
                    // handed out again.
                    resourceStream.close();
                }
                catch(IOException e)
                {
                    // Nothing
                }
               
                resourceStreams.remove(loaderHandle);
            }
        }
    }
    
    public void markResource(int handle, int readLimit)
    {
        int handleLoaderId = handle >>> 24;
        if(handleLoaderId != loaderId)
            return;
        
        int loaderHandle = handle & ~0xFF000000;
        
        synchronized(resourceMonitor)
        {
            // markFull recomputes the mark limit from the resource length and the current buffer
            // position.
            ResourceInputStream resourceStream = resourceStreams.get(loaderHandle);
            
            if(resourceStream != null)
                resourceStream.markFull();
        }
    }
    
    public int resetResource(int handle)
    {
        int handleLoaderId = handle >>> 24;
        if(handleLoaderId != loaderId)
            return -1;
        
        int loaderHandle = handle & ~0xFF000000;
        
        synchronized(resourceMonitor)
        {
            InputStream resourceStream = resourceStreams.get(loaderHandle);
            
            if(resourceStream != null)
            {
                try
                {
                    // 0 signals success; a reset with no valid mark throws and falls through to
                    // -1.
                    resourceStream.reset();
                    return 0;
                }
                catch(IOException e)
                {
                    // Nothing
                }
            }
        }
        
        return -1;
    }
    
    public void disposeResources()
    {
        synchronized(resourceMonitor)
        {
            for(InputStream is: resourceStreams.values())
            {
                if(is == null)
                    continue;
                try
                {
                    is.close();
                }
                catch(IOException e)
                {
                    // Nothing
                }
            }
            
            // After clearing, the 0 key is put back and currentHandle reset, so new handles start
            // again at 1.
            resourceStreams.clear();
            resourceStreams.put(0, null);
            currentHandle = 0;
        }
    }
    
    /**
     * Scans forward from currentHandle + 1, wrapping from 0xFFFFFF to 1 so 0 is skipped, until it
     * finds a key not in the map or comes back to currentHandle; if that one is taken too, it
     * raises a fatal error and returns 0. From currentHandle 0xFFFFFF with 1 free, it yields 1.
     * Its only caller holds resourceMonitor.
     */
    private int getNewHandle()
    {
        int handle = currentHandle;
        if(handle == 0xFFFFFF)
            handle = 1;
        else
            handle++;
        
        for(; resourceStreams.containsKey(handle) && handle != currentHandle; handle = handle == 0xFFFFFF ? 1 : handle + 1);

        if(resourceStreams.containsKey(handle))
        {
            NativeInterface.fatalError(IceteaStringSupport.internString("No more resource handle available."));
            return 0;
        }
        
        currentHandle = handle;
        return handle;
    }
}
