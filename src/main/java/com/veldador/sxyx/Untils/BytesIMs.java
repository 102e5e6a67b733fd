/*
 * Packs several same-shaped images back to back into one byte array as a batch. The first image
 * ever added fixes height, width, channel, per-image size and type, and later images that differ
 * are skipped. append adds one image and extend adds a list. Both build a new, larger array
 * holding the old bytes followed by the new ones, and getBytes returns that array.
 */
package com.veldador.sxyx.Untils;

import java.util.ArrayList;
import java.util.List;

public class BytesIMs {

    private byte[] bytes;
    private int height = 0;
    private int width = 0;
    private int channel = 0;
    private int size = 0;
    private String type = null;
    private int batch_size =0;
    public BytesIMs()
    {

    }
    public void append(BytesIM mat)
    {
        if(height == 0) height=mat.getHeight();
        if(width==0) width = mat.getWidth();
        if(channel==0) channel = mat.getChannel();
        // Per-image byte count, e.g. 2 high by 3 wide with 3 channels gives 18, so image k of the
        // batch starts at offset 18*k.
        if(size==0) size = width*height*channel;
        if(type==null) type = mat.getType();

        // An image whose height, width, channel or type (compared case-insensitively) differs is
        // silently dropped.
        if(height != mat.getHeight() || width != mat.getWidth() || channel != mat.getChannel() ||  !type.equalsIgnoreCase(mat.getType())){
            return;
        }
        if(bytes==null) bytes = new byte[0];
        batch_size++;
        // Each append reallocates and recopies the whole batch, so adding images one at a time
        // copies ever more bytes; extend grows the array once per call instead.
        byte[] tempbytes = new byte[size*batch_size];
        System.arraycopy(bytes,0,tempbytes,0,bytes.length);
        // The new image goes right after the old contents, e.g. the third 18-byte image lands at
        // offset 36.
        System.arraycopy(mat.getBytes(),0,tempbytes,bytes.length,mat.getSize());
        bytes = tempbytes;
    }
    public void extend(List<BytesIM> mats){
        List<BytesIM> mats_temp = new ArrayList<>();
        for(BytesIM mat : mats){

            if(height == 0) height=mat.getHeight();
            if(width==0) width = mat.getWidth();
            if(channel==0) channel = mat.getChannel();
            if(size==0) size = width*height*channel;
            if(type==null) type = mat.getType();

            if(height != mat.getHeight() || width != mat.getWidth() || channel != mat.getChannel() ||  !type.equalsIgnoreCase(mat.getType())){
                continue;
            }
            mats_temp.add(mat);

        }

        // Adds the kept images after any earlier contents, keeping the dimensions already fixed.
        // batch_size counts only the kept images.
        byte[] tempbytes = new byte[size*(batch_size+mats_temp.size())];
        // With nothing stored yet, bytes is null and nothing is copied; an empty first list then
        // leaves bytes as an empty array rather than null.
        if(bytes!=null) System.arraycopy(bytes,0,tempbytes,0,bytes.length);
        for(int i=0;i<mats_temp.size();i++){
            BytesIM mat = mats_temp.get(i);
            // Kept image i starts at size*(batch_size+i), e.g. with two 18-byte images stored, the
            // first kept one lands at 36.
            System.arraycopy(mat.getBytes(),0,tempbytes,size*(batch_size+i),mat.getSize());
        }

        bytes = tempbytes;
        batch_size +=mats_temp.size();
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getChannel() {
        return channel;
    }

    public int getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public int getBatch_size() {
        return batch_size;
    }
}
