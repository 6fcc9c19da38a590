/*
 * Mutable holder with no checks: unset fields keep Java defaults (null, or 0 for index). setData
 * keeps the given array rather than a copy, so later changes to that array change the chunk's
 * data.
 */
package com.telmebex.upload;

/**
 * One block of the file being uploaded: its bytes, its index in the file, a name
 * ("file.index") and the MD5 of its bytes.
 */
public class Chunk
{
    private byte[] data;
    private int index;
    private String name;
    private String hash;

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getHash()
    {
        return hash;
    }

    public void setHash(String hash)
    {
        this.hash = hash;
    }
}
