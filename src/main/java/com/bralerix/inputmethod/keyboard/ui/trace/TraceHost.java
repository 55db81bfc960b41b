/*
 * Holds one attribute map that every trace created for this host reads and writes. When the
 * subclass supplies a listener, each access is wrapped by start and end callbacks around the map
 * operation; otherwise the map is used directly.
 */
package com.bralerix.inputmethod.keyboard.ui.trace;

import java.util.HashMap;
import java.util.Map;

public abstract class TraceHost {
    protected String name;
    private Map<String, Object> attributes;
    public TraceHost(String name) {
        this.name = name;
        attributes = new HashMap<>();
    }

    public abstract TraceListener getListener();

    protected Object readAttribute(Trace trace,String key) {
        if(getListener()!=null){
            getListener().onReadStart(trace,key);
            // A missing key and a key stored with a null value both read as null.
            Object obj = attributes.get(key);
            getListener().onReadEnd(trace,key);
            return obj;
        }

        return attributes.get(key);
    }

    protected void writeAttribute(Trace trace,String key,Object value){
        if(getListener()!=null){
            getListener().onWriteStart(trace,key);
            attributes.put(key,value);
            getListener().onWriteEnd(trace,key);
        }else{
            attributes.put(key,value);
        }

    }
}
