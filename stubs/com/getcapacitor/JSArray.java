// Stand-in for Capacitor's JSArray: a JSONArray read from JSON text.
package com.getcapacitor;

import org.json.JSONArray;
import org.json.JSONException;

public class JSArray extends JSONArray {
    public JSArray(String json) throws JSONException {
        super(json);
    }
}
