/*
 * Text reader variant that treats file bytes as GBK-encoded.
 */
package com.netease.bookparser.parser;

import java.io.UnsupportedEncodingException;

class AscIITxtReader extends TxtReader {
    public AscIITxtReader(String path,int minlength) {
        super(path,minlength);
    }

    @Override
    protected long findLineEnd(byte[] bytes, long maxlength) {
        long linebreak=-1;
        for(int i=0;i<maxlength;i++){
            if(bytes[i]==0x0D||bytes[i]==0x0A){
                linebreak=i;
                break;
            }
        }
        return linebreak;
    }

    @Override
    protected String decodeBytes(byte[] bytes) {
        String s=null;
        try {
            if(bytes!=null)
                s=new String(bytes, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }
}
