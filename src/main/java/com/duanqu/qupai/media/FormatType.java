/*
 * Lists format kinds, each with an integer code that callers read through value.
 */
package com.duanqu.qupai.media;

public enum FormatType {
    UNSPECIFIED(0x00), 
    MPEG(0x01), 
    JPEG(0x02),
    ;
    
    public final int value;
    
    private FormatType(int value){
        this.value = value;
    }
}
